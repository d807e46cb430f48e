/*
 * Drives the account screens under Robolectric against the shop server. Each test opens a screen,
 * types and taps as a user would, and checks toasts, started screens, the stored login and,
 * through direct API calls, what the server kept. Set-up either seeds the server with api or
 * stores a login locally with logIn, so a screen sees a logged-in user without going through
 * Login. Checks that depend on a server answer wait for it; checks of local validation read the
 * toast at once.
 */
package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Login, register, forgotten and changed password, the My tab, profile and avatar, points. */
public class AccountTest extends AppTest {
	/**
	 * A phone with no account on the freshly reset server, so registering it succeeds once; PHONE
	 * is the seeded user.
	 */
	private static final String NEW_PHONE = "13912345678";

	/**
	 * A right login finishes Login, starts MainActivity, and stores both the profile the server
	 * returned, with its nickname 小明, and the phone and password in UserVerify.
	 */
	@Test
	public void loginStoresTheUserAndOpensTheMainScreen() {
		Login login = open(Login.class);
		type(login.findViewById(R.id.e1), PHONE);
		type(login.findViewById(R.id.e2), PASSWORD);
		click(tagged(login, "登录"));
		waitOpens(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(PHONE, User_Common.getInfo(login).手机号);
		assertEquals("小明", User_Common.getInfo(login).wx昵称);
		assertEquals(PHONE, Fast.DAL.UserVerify.getVerify(login).username);
		assertEquals(PASSWORD, Fast.DAL.UserVerify.getVerify(login).password);
	}

	/**
	 * Validation runs before any request. An empty phone is reported first, then the code button
	 * refuses without a phone, then an empty password is reported. A wrong password reaches the
	 * server, and its refusal starts no screen and stores nothing.
	 */
	@Test
	public void loginChecksItsFieldsAndLinks() {
		Login login = open(Login.class);
		tap(tagged(login, "登录"), "手机号码不能为空~");
		tap(login.findViewById(R.id.getYZ), "请输入手机号码");
		type(login.findViewById(R.id.e1), PHONE);
		tap(tagged(login, "登录"), "密码不能为空~");
		type(login.findViewById(R.id.e2), "999999");
		click(tagged(login, "登录"));
		waitToast("手机号码错误,请重新输入");
		assertNull(next(login));
		assertNull(User_Common.getInfo(login).手机号);
		click(login.findViewById(R.id.register));
		assertOpens(login, RegisterActivity.class);
		click(login.findViewById(R.id.getpas));
		assertOpens(login, Upadate_Activity.class);
	}

	/**
	 * The remember-me toggle starts selected, and after a login with it on, the next Login is
	 * prefilled. Three clicks go selected, unselected, selected, unselected, so the second login
	 * runs with it off and the third Login opens empty.
	 */
	@Test
	public void rememberMeKeepsOrForgetsTheLogin() {
		Login first = open(Login.class);
		assertEquals(R.drawable.jiz_sel, imageRes(first.findViewById(R.id.jiz)));
		logInThrough(first, PASSWORD);
		Login second = open(Login.class);
		assertEquals(PHONE, text(second.findViewById(R.id.e1)));
		assertEquals(PASSWORD, text(second.findViewById(R.id.e2)));
		click(second.findViewById(R.id.jiz));
		assertEquals(R.drawable.jiz_nor, imageRes(second.findViewById(R.id.jiz)));
		click(second.findViewById(R.id.jiz));
		assertEquals(R.drawable.jiz_sel, imageRes(second.findViewById(R.id.jiz)));
		click(second.findViewById(R.id.jiz));
		logInThrough(second, PASSWORD);
		Login third = open(Login.class);
		assertEquals("", text(third.findViewById(R.id.e1)));
		assertEquals("", text(third.findViewById(R.id.e2)));
	}

	/**
	 * performClick, unlike click, does not idle the looper, so the label is read before any
	 * countdown tick has run. It shows 重新发送(60) at once, then 重新获取 with a falling count, while the
	 * button stays disabled; the server records a four-digit code.
	 */
	@Test
	public void codeButtonSendsACodeAndCountsDown() {
		Login login = open(Login.class);
		type(login.findViewById(R.id.e1), PHONE);
		View button = login.findViewById(R.id.getYZ);
		button.performClick();
		assertEquals("重新发送(60)", text(button));
		assertFalse(button.isClickable());
		waitText(button, "重新获取(59)");
		waitText(button, "重新获取(58)");
		assertFalse(button.isClickable());
		assertTrue(waitCode(PHONE).matches("\\d{4}"));
	}

	/**
	 * The password contains an ampersand; logging in with it encoded as %26 straight against the
	 * API shows the server stored abc&123 whole.
	 */
	@Test
	public void registerSendsTheCodeAndRegisters() {
		RegisterActivity page = open(RegisterActivity.class);
		type(page.findViewById(R.id.accountEdit), NEW_PHONE);
		String code = sendCode(page, NEW_PHONE);
		assertFalse(page.findViewById(R.id.getYZ).isClickable());
		type(page.findViewById(R.id.yzEdit), code);
		type(page.findViewById(R.id.passwordEdit), "abc&123");
		type(page.findViewById(R.id.truepasswordEdit), "abc&123");
		click(page.findViewById(R.id.registerBtn));
		waitToast("注册成功");
		assertTrue(page.isFinishing());
		assertTrue(api("Login?phone=" + NEW_PHONE + "&password=abc%26123").contains("\"state\":0"));
	}

	/**
	 * Each tap fixes one field and reveals the next check, so the asserts pin the order: phone
	 * empty, length, password, confirmation, code empty, code wrong, and only then the password
	 * match. A code holds only for the phone it was sent to, so switching back to PHONE makes it
	 * wrong again.
	 */
	@Test
	public void registerChecksInTheCodesOrder() {
		RegisterActivity page = open(RegisterActivity.class);
		View send = page.findViewById(R.id.getYZ), ok = page.findViewById(R.id.registerBtn);
		tap(send, "请输入手机号码");
		type(page.findViewById(R.id.accountEdit), PHONE);
		click(send);
		waitToast("该手机号已注册");
		assertEquals("获取验证码", text(send));
		type(page.findViewById(R.id.accountEdit), "");
		tap(ok, "手机号码不能为空~");
		type(page.findViewById(R.id.accountEdit), "1391234567");
		tap(ok, "手机号必须11位~");
		type(page.findViewById(R.id.accountEdit), NEW_PHONE);
		tap(ok, "密码不能为空~");
		type(page.findViewById(R.id.passwordEdit), "abc123");
		tap(ok, "确认密码不能为空~");
		type(page.findViewById(R.id.truepasswordEdit), "abc124");
		tap(ok, "验证码不能为空~");
		type(page.findViewById(R.id.yzEdit), "1");
		tap(ok, "验证码不不正确~");
		type(page.findViewById(R.id.yzEdit), sendCode(page, NEW_PHONE));
		tap(ok, "新密码与确认密码不一致~");
		type(page.findViewById(R.id.truepasswordEdit), "abc123");
		type(page.findViewById(R.id.accountEdit), PHONE);
		tap(ok, "验证码不不正确~");
		// Registering NEW_PHONE straight on the server makes the final submit get the
		// already-registered answer, so the page stays open.
		api("Register?phone=" + NEW_PHONE + "&password=x");
		type(page.findViewById(R.id.accountEdit), NEW_PHONE);
		click(ok);
		waitToast("该手机号已注册");
		assertFalse(page.isFinishing());
	}

	/**
	 * The reset goes through the server: the new password works both on the API and through the
	 * Login screen.
	 */
	@Test
	public void forgottenPasswordIsResetThroughTheCode() {
		Upadate_Activity page = open(Upadate_Activity.class);
		type(page.findViewById(R.id.accountEdit), PHONE);
		View send = page.findViewById(R.id.getYZ);
		send.performClick();
		assertEquals("重新发送(60)", text(send));
		type(page.findViewById(R.id.yzEdit), waitCode(PHONE));
		type(page.findViewById(R.id.passwordEdit), "654&321");
		type(page.findViewById(R.id.truepasswordEdit), "654&321");
		click(page.findViewById(R.id.registerBtn));
		waitToast("修改成功");
		assertTrue(page.isFinishing());
		assertTrue(api("Login?phone=" + PHONE + "&password=654%26321").contains("\"state\":0"));
		logInThrough(open(Login.class), "654&321");
	}

	/**
	 * Here, unlike registration, the password match is checked before the code. 13700000000 gets a
	 * code, but the server refuses the change, so 修改失败 shows and the page stays.
	 */
	@Test
	public void forgottenPasswordChecksItsFields() {
		Upadate_Activity page = open(Upadate_Activity.class);
		View ok = page.findViewById(R.id.registerBtn);
		assertEquals(View.GONE, page.findViewById(R.id.text1).getVisibility());
		tap(page.findViewById(R.id.getYZ), "请输入手机号码");
		tap(ok, "手机号码不能为空~");
		type(page.findViewById(R.id.accountEdit), "1370000000");
		tap(ok, "手机号必须11位~");
		type(page.findViewById(R.id.accountEdit), "13700000000");
		tap(ok, "新密码不能为空~");
		type(page.findViewById(R.id.passwordEdit), "654321");
		tap(ok, "确认密码不能为空~");
		type(page.findViewById(R.id.truepasswordEdit), "654320");
		tap(ok, "新密码与确认密码不一致~");
		type(page.findViewById(R.id.truepasswordEdit), "654321");
		tap(ok, "验证码不能为空~");
		type(page.findViewById(R.id.yzEdit), "1");
		tap(ok, "验证码不一致~");
		click(page.findViewById(R.id.getYZ));
		type(page.findViewById(R.id.yzEdit), waitCode("13700000000"));
		type(page.findViewById(R.id.accountEdit), PHONE);
		tap(ok, "验证码不一致~");
		type(page.findViewById(R.id.accountEdit), "13700000000");
		click(ok);
		waitToast("修改失败");
		assertFalse(page.isFinishing());
	}

	/**
	 * The change-password screen prefills the logged-in phone; moving the phone away from the one
	 * the code went to makes the code invalid.
	 */
	@Test
	public void changedPasswordStartsFromTheStoredPhone() {
		logIn(open(MainActivity.class), PHONE);
		Upadate_Activity1 page = open(Upadate_Activity1.class);
		assertEquals(PHONE, text(page.findViewById(R.id.accountEdit)));
		click(page.findViewById(R.id.getYZ));
		type(page.findViewById(R.id.yzEdit), waitCode(PHONE));
		type(page.findViewById(R.id.passwordEdit), "777777");
		type(page.findViewById(R.id.truepasswordEdit), "777777");
		type(page.findViewById(R.id.accountEdit), NEW_PHONE);
		tap(page.findViewById(R.id.registerBtn), "验证码不一致~");
		type(page.findViewById(R.id.accountEdit), PHONE);
		click(page.findViewById(R.id.registerBtn));
		waitToast("修改成功");
		assertTrue(page.isFinishing());
		assertTrue(api("Login?phone=" + PHONE + "&password=777777").contains("\"state\":0"));
	}

	/**
	 * Logged out, the user block is hidden, the login prompt and default avatar show, and every
	 * entry of the tab leads to Login instead of its page.
	 */
	@Test
	public void myTabLoggedOutAsksForTheLogin() {
		MainActivity main = open(MainActivity.class);
		View my = myTab(main);
		assertEquals(View.GONE, my.findViewById(R.id.lin1).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.lin4).getVisibility());
		assertEquals(R.drawable.default_img, imageRes(my.findViewById(R.id.image_tou)));
		assertEquals(View.GONE, my.findViewWithTag("退出登录").getVisibility());
		// Drops screens started while the tab was set up, so each assertOpens sees only the screen
		// its own click started.
		shadowOf(main).clearNextStartedActivities();
		click(my.findViewById(R.id.lin4));
		assertOpens(main, Login.class);
		for (View entry : new View[] { my.findViewWithTag("已采购商品"), my.findViewWithTag("我的订单"), my.findViewWithTag("查看收藏"),
				my.findViewById(R.id.llout1), my.findViewById(R.id.llout2), my.findViewById(R.id.update_password) }) {
			click(entry);
			assertOpens(main, Login.class);
		}
	}

	/**
	 * The orders and the collection are made on the server before the login, so the tab's first
	 * requests already count them.
	 */
	@Test
	public void myTabShowsTheUserAndLogsOut() {
		order("1001", 2);
		order("1008", 1);
		api("Collect?phone=" + PHONE + "&goods_no=1003");
		logIn(open(MainActivity.class), PHONE);
		MainActivity main = open(MainActivity.class);
		View my = myTab(main);
		waitText(my.findViewById(R.id.username), "小明");
		assertEquals(PHONE, text(my.findViewById(R.id.phone)));
		assertEquals(R.drawable.default_img, imageRes(my.findViewById(R.id.image_tou)));
		// 141 is the 128 points of the 1008 order plus the 13 of the 1001 order, the per-order
		// values the points test reads.
		waitText(my.findViewWithTag("积分"), "141");
		waitText(my.findViewWithTag("订单"), "2");
		assertEquals("2", text(my, "商品"));
		assertEquals("查看已收藏的商品（1）", text(my, "查看收藏"));
		assertEquals(View.VISIBLE, my.findViewWithTag("退出登录").getVisibility());
		shadowOf(main).clearNextStartedActivities();
		Object[][] entries = { { R.id.jifen, JiFen_Activity.class }, { "已采购商品", MyYicaigou.class },
				{ "我的订单", MyOrderList.class }, { "查看收藏", MyShoucang.class }, { R.id.llout1, MyEditInfo.class },
				{ R.id.llout2, Address_List.class }, { R.id.update_password, Upadate_Activity1.class },
				{ "意见反馈", Feedback_Add.class }, { "关于我们", About_Us.class } };
		// An entry is found by tag when its key is a String and by id when it is an Integer; each
		// click must start the screen paired with it.
		for (Object[] e : entries) {
			click(e[0] instanceof String ? my.findViewWithTag(e[0]) : my.findViewById((Integer) e[0]));
			assertOpens(main, (Class<?>) e[1]);
		}
		waitAnswers(); // the counts asked for while logged in, which would overwrite those after the logout
		View logout = my.findViewWithTag("退出登录");
		click(logout);
		assertEquals("退出登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(my.findViewById(R.id.username)));
		assertEquals(View.VISIBLE, my.findViewById(R.id.lin4).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.lin1).getVisibility());
		assertNull(User_Common.getInfo(main).手机号);
		assertTrue(Fast.DAL.UserVerify.isVerifyEmpty(main));
		waitFor("退出登录 hidden", () -> logout.getVisibility() == View.GONE);
		assertEquals("0", text(my, "订单"));
	}

	/**
	 * The password holds % and &, set on the server as %25 and %26, so logging in through the
	 * screen passes only if the app encodes both.
	 */
	@Test
	public void myTabShowsTheUserOnceLoggedIn() {
		String password = "6%d&54";
		api("EditPwd?phone=" + PHONE + "&newpwd=6%25d%2654");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View my = myTab(main.get());
		assertEquals(View.GONE, my.findViewById(R.id.lin1).getVisibility());
		logInThrough(open(Login.class), password);
		// Pausing and resuming the MainActivity built before the login makes the My tab show the
		// stored user without recreating the screen.
		main.pause().resume();
		waitText(my.findViewById(R.id.username), "小明");
		assertEquals(View.VISIBLE, my.findViewById(R.id.lin1).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.lin4).getVisibility());
	}

	/**
	 * An empty nickname is refused locally and the page stays; one containing & is saved and shows
	 * on a freshly opened My tab.
	 */
	@Test
	public void profileSavesTheNickname() {
		logIn(open(MainActivity.class), PHONE);
		MyEditInfo page = open(MyEditInfo.class);
		waitText(tagged(page, "手机号"), PHONE);
		assertEquals("小明", text(tagged(page, "wx昵称")));
		type(tagged(page, "wx昵称"), "");
		tap(page.findViewById(R.id.xgaibut), "请填写昵称");
		assertFalse(page.isFinishing());
		type(tagged(page, "wx昵称"), "大明&小明");
		click(page.findViewById(R.id.xgaibut));
		waitToast("修改成功");
		assertTrue(page.isFinishing());
		waitText(myTab(open(MainActivity.class)).findViewById(R.id.username), "大明&小明");
	}

	/**
	 * A 7 by 5 picture is used so that a width of 7 tells the uploaded avatar apart from the
	 * default image, first on the profile page and then on the My tab.
	 */
	@Test
	public void avatarPickedFromTheGalleryIsUploadedAndShown() throws IOException {
		logIn(open(MainActivity.class), PHONE);
		MyEditInfo page = open(MyEditInfo.class);
		pickFromGallery(page, png(page, 7, 5));
		waitFor("the new avatar", () -> width(((ImageView) page.findViewById(R.id.image_toux)).getDrawable()) == 7);
		ImageView tou = myTab(open(MainActivity.class)).findViewById(R.id.image_tou);
		waitFor("the avatar on the My tab", () -> width(tou.getDrawable()) == 7);
	}

	/**
	 * For 13700000000 the server refuses the upload, so the failure toast shows and the profile
	 * keeps the default avatar.
	 */
	@Test
	public void avatarUploadRefusedShowsFailure() throws IOException {
		logIn(open(MainActivity.class), "13700000000");
		MyEditInfo page = open(MyEditInfo.class);
		pickFromGallery(page, png(page, 7, 5));
		waitToast("上传失败");
		assertEquals(R.drawable.default_img, imageRes(page.findViewById(R.id.image_toux)));
	}

	/**
	 * Eleven orders make two pages of ten. The list is newest first, so the 1008 order's 128
	 * points lead and the tenth row is a 1001 order's 13. Pulling up loads the eleventh row, and
	 * pulling again finds nothing and leaves the count at 11.
	 */
	@Test
	public void pointsListsTheOrdersPointsPageByPage() {
		for (int i = 0; i < 10; i++)
			order("1001", 2);
		order("1008", 1);
		logIn(open(MainActivity.class), PHONE);
		JiFen_Activity page = open(JiFen_Activity.class);
		GridView grid = page.findViewById(R.id.gridView1);
		waitRows(grid, 10);
		View first = row(grid, 0);
		assertEquals("128", text(first, "get_jifen"));
		assertEquals("小明", text(first, "wx昵称"));
		assertEquals(PHONE, text(first, "手机号"));
		assertTrue(text(first, "add_time").matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertEquals("13", text(row(grid, 9), "get_jifen"));
		pullUpAtEnd(grid);
		waitRows(grid, 11);
		pullUpAtEnd(grid);
		waitToast("亲,没数据啦");
		assertEquals(11, grid.getAdapter().getCount());
	}

	// --- the user's gestures and what the screens show

	private static View tagged(Activity activity, String tag) {
		// Searches the window's decor view, so tagged views are found anywhere in the window, not
		// only in the content layout.
		return root(activity).findViewWithTag(tag);
	}

	/** Taps and expects that message at once. */
	private static void tap(View view, String message) {
		// The toast is read without waiting, so this fits only checks the screen makes before any
		// request.
		tap(view);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static int width(Drawable d) {
		// Gives -1 for anything but a bitmap, such as a drawable made from a resource, so a wait
		// on the width keeps polling until a decoded picture is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/**
	 * Always types the seed phone; it waits for MainActivity because Login starts it only on the
	 * server's answer.
	 */
	private static void logInThrough(Login login, String password) {
		type(login.findViewById(R.id.e1), PHONE);
		type(login.findViewById(R.id.e2), password);
		click(tagged(login, "登录"));
		waitOpens(login, MainActivity.class);
	}

	/** Switches to the 我的 tab and returns its page. */
	private static View myTab(MainActivity main) {
		// Clicks the tab head first, since frag returns null until the tab's fragment is in the
		// manager.
		click(head(main, "我的"));
		return frag(main, Fra4_My.class);
	}

	/** Taps 获取验证码 on a free phone and reads the code the phone receives. */
	private static String sendCode(Activity page, String phone) {
		// The countdown label shows only once the server has accepted the phone; for a registered
		// phone a toast shows and the label stays 获取验证码, so this would time out.
		click(page.findViewById(R.id.getYZ));
		waitText(page.findViewById(R.id.getYZ), "重新获取(60)");
		return waitCode(phone);
	}

	/** The code the phone receives, once the page has the gateway's answer. */
	private static String waitCode(String phone) {
		// The server records the code when the app asks for it to be sent; the toast is awaited
		// too, so the page has handled the reply before the code is typed.
		waitFor("the code sent to " + phone, () -> server.smsCode(phone) != null);
		waitToast("请稍等...");
		return server.smsCode(phone);
	}

	/** Picks 相册 in PhotoHelper's dialog and returns the picture as the gallery would. */
	private static void pickFromGallery(MyEditInfo page, File picture) {
		click(page.findViewById(R.id.toux));
		AlertDialog choice = (AlertDialog) dialog();
		// Item 1 of the chooser must be the gallery entry; the pick result is then fed back by
		// hand, since Robolectric only records the started activity.
		assertEquals("相册", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		idle();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
	}

	private static File png(Activity activity, int width, int height) throws IOException {
		File file = new File(activity.getCacheDir(), "pick.png");
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", file);
		return file;
	}

	// --- set-up through the shop's API

	/** An order of goods for the seed user at its default address. */
	private static void order(String goods, int num) {
		// Posts a form to SubmitOrder; address_id 1 is the seeded user's first address, the one
		// the address tests see as the default.
		api("SubmitOrder", "phone", PHONE, "InfoTOJson", "{\"address_id\":1}",
				"OrderTOJson", "[{\"商品编号\":\"" + goods + "\",\"数量\":" + num + "}]");
	}
}
