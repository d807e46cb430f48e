package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		System.setProperty("host", server.host());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void resetState() {
		server.reset();
		MainActivity.tabIndex = 0;
		MainActivity.Order = 0;
	}

	/** Stores the login as Login does on a right answer. */
	protected static void logIn(Activity any, String phone) {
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

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as the app's HTTP answers arrive. */
	protected static void waitFor(String what, BooleanSupplier condition) {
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

	protected static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitText(View view, String text) {
		waitFor(text, () -> text.equals(((TextView) view).getText().toString()));
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static void type(View view, String text) {
		((EditText) view).setText(text);
		idle();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void assertOpens(Activity activity, Class<?> type) {
		Intent intent = next(activity);
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void waitRows(GridView grid, int count) {
		waitFor(count + " rows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
	}

	/** A row of a grid as the grid shows it. */
	protected static View row(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	protected static void clickRow(GridView grid, int position) {
		grid.performItemClick(row(grid, position), position, position);
		idle();
	}

	/** Drags a finger up over a pull-to-refresh view: the next page loads. */
	protected static void pullUp(View view) {
		drag(view, 300, 50);
	}

	protected static void pullDown(View view) {
		drag(view, 50, 300);
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
		idle();
	}
}
