/*
 * Base of the app tests: it runs them under Robolectric against one shop server, shared by all
 * classes and reset before each test, and gives them a user's gestures and waits. The app reaches
 * the server through the host property and an HTTP proxy pointing at it. Answers come on real
 * threads, so the helpers idle the main looper in a loop until the expected toast, text, rows or
 * started screen appears. After each test every request must finish, so no answer lands in the
 * next test.
 */
package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/** Shared set-up of the app tests: the stub shop server, the app pointed at it, and a user's gestures. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";
	protected static ShopServer server;

	@BeforeClass
	public static void startServer() {
		server = ShopServer.shared();
		// Points the app at the server both by host and, through the proxy settings, for any HTTP
		// connection the JVM opens.
		System.setProperty("host", server.host());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void resetState() {
		server.reset();
		// Static fields survive between tests in one JVM, so the tab and order selections are put
		// back to 0.
		MainActivity.tabIndex = 0;
		MainActivity.Order = 0;
		// the double-tap guard keeps its last tap across tests, while each test's clock starts anew
		CommonUtily.isFastDoubleClick();
		// Moving the looper clock 600 ms past that call lets the test's first tap through the 500
		// ms guard.
		later();
	}

	/** No answer of this test's requests may reach the next test (it would land before the app exists). */
	@After
	public void finishRequests() {
		waitAnswers();
	}

	/** Stores the login as Login does on a right answer. */
	protected static void logIn(Activity any, String phone) {
		// Writes the same two stores Login fills, so screens see a logged-in user without a
		// request; the nickname 小明 matches the server's seed user.
		User_Model.Info i = new User_Model.Info();
		i.id = phone;
		i.手机号 = phone;
		i.password = PASSWORD;
		i.wx昵称 = "小明";
		new DAL_User_Info(any).save(i);
		Fast.DAL.UserVerify.saveVerify(any, phone, PASSWORD);
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	/** Opens the screen as the host does and waits for the answers to its first requests. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so requests sent in onCreate
		// or onResume are already in flight.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitAnswers();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as the app's HTTP answers arrive. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Uses real time, not looper time: the answers come from other threads, so the loop sleeps
		// 10 ms between idles and fails after 10 s.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Idles until no request (a thread of Fast's Connect or ImageHelper) is in flight and the answers have been handled. */
	protected static void waitAnswers() {
		waitFor("the answers", () -> {
			idle();
			// Any thread with a frame of a class in package Fast counts as a request in flight;
			// the looper must also be idle, so the callbacks for its answer have run.
			return Thread.getAllStackTraces().keySet().stream().noneMatch(AppTest::request) && shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	private static boolean request(Thread t) {
		for (StackTraceElement e : t.getStackTrace())
			if (e.getClassName().startsWith("Fast."))
				return true;
		return false;
	}

	protected static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitText(View view, String text) {
		waitFor(text, () -> text.equals(text(view)));
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	/** A tap well after the last one, so that CommonUtily.isFastDoubleClick lets it through. */
	protected static void tap(View view) {
		// Advances the looper clock, which SystemClock.uptimeMillis follows under Robolectric,
		// beyond the guard's window.
		later();
		click(view);
	}

	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	protected static void type(View view, String text) {
		((EditText) view).setText(text);
		idle();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Checks that the activity has started a screen of that type; returns its intent. */
	protected static Intent assertOpens(Activity activity, Class<?> type) {
		Intent intent = next(activity);
		// Comparing class names puts both names in the failure message; a missing intent compares
		// as null.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** As assertOpens, once the activity has started a screen (on an answer of the server). */
	protected static Intent waitOpens(Activity activity, Class<?> type) {
		// peek leaves the intent queued for assertOpens to take.
		waitFor(type.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		return assertOpens(activity, type);
	}

	/** Opens the screen of that type that the activity has started. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		return open(type, waitOpens(from, type));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void waitRows(GridView grid, int count) {
		waitFor(count + " rows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
	}

	/** A row of a grid as the grid shows it. */
	protected static View row(GridView grid, int position) {
		// A null convertView makes the adapter build a new row from its current data, so this
		// reflects the data even before the grid lays out again.
		return grid.getAdapter().getView(position, null, grid);
	}

	protected static void clickRow(GridView grid, int position) {
		later();
		// The position doubles as the item id.
		grid.performItemClick(row(grid, position), position, position);
		idle();
	}

	/** Scrolls the paged grid to its last row and drags a finger up over its pull-to-refresh holder: the next page. */
	protected static void pullUpAtEnd(GridView grid) {
		// The selection and a 50 ms idle bring the last row on screen before the drag; the finger
		// then moves on the grid's parent from y 300 to y 50 in five steps of 50 pixels.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View view = (View) grid.getParent();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 300 - 50 * i, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 50, 0));
		idle();
	}

	protected static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of the view tagged tag under root. */
	protected static String text(View root, String tag) {
		return text(root.findViewWithTag(tag));
	}

	/** The resource an image view's picture was made from. */
	protected static int imageRes(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The clickable head of the tab with that title in tabView1 (MainActivity, GoodsList). */
	protected static View head(Activity activity, String title) {
		return head(activity.findViewById(R.id.tabView1), title, null);
	}

	/** The nearest clickable holder of a TextView showing the title. */
	private static View head(View v, String title, View holder) {
		// holder tracks the nearest clickable view at or above v on the current path. A match
		// therefore returns that clickable view, not the TextView, and a TextView with no
		// clickable view above it is passed over.
		if (v.isClickable())
			holder = v;
		if (holder != null && v instanceof TextView && title.equals(text(v)))
			return holder;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = head(((ViewGroup) v).getChildAt(i), title, holder);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The view of the activity's fragment of that type (a MainActivity tab's page). */
	protected static View frag(Activity activity, Class<? extends Fragment> type) {
		// Returns null when no fragment of that type is in the manager.
		for (Fragment f : activity.getFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		return null;
	}

	/** A request straight to the shop server's /User/ API (GET, or POST of the name/value pairs), to set up or read its state. */
	protected static String api(String path, String... form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "/User/" + path).openConnection();
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				// form holds name, value pairs, and only the values are encoded; an odd count
				// throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < form.length; i += 2)
					body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			// An HTTP error status makes getInputStream throw, which surfaces as
			// UncheckedIOException and fails the test.
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
