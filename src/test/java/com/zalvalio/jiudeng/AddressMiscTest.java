/*
 * Tests the address list and form, the city picker, feedback, the about page and the WeChat pay
 * result screen. The address tests keep the list's ActivityController, so the list can be paused
 * while a page it opened is shown and resumed afterwards, which reloads it. Results from
 * City_Activity are carried back to the form by hand. Server state is seeded with api, and each
 * list is used only after both of its loads have answered.
 */
package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the addresses with the city picker, feedback, about, the pay result. */
public class AddressMiscTest extends AppTest {

	/** The address list's controller, to leave the list for another page and come back to it. */
	private ActivityController<Address_List> list;

	/**
	 * Opens the list, which loads once when created and again when resumed; waits for both answers, so that a
	 * late answer can't overwrite a later reload.
	 */
	private GridView openList(String phone) {
		// Built but not created, so the login is stored before onCreate sends the first request.
		list = Robolectric.buildActivity(Address_List.class);
		logIn(list.get(), phone);
		list.create();
		GridView grid = (GridView) list.get().findViewById(R.id.gridview1);
		View notice = root(list.get()).findViewWithTag("地址");
		// The first load ends either with rows or, for a user without addresses, with the notice
		// shown.
		waitFor("the first answer", () -> grid.getAdapter().getCount() > 0 || notice.getVisibility() == View.VISIBLE);
		boolean[] answered = { false };
		// Registered after the first answer, so it flips only when the load made on resume changes
		// the data.
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				answered[0] = true;
			}
		};
		grid.getAdapter().registerDataSetObserver(observer);
		list.start().postCreate(null).resume().visible();
		waitFor("the second answer", () -> answered[0]);
		grid.getAdapter().unregisterDataSetObserver(observer);
		return grid;
	}

	/** Back on the list after the page it opened has closed. */
	private void backToList() {
		// Resuming runs the list's reload; idle lets its request start.
		list.pause().resume();
		idle();
	}

	private static String address(View row) {
		// The shape the assertions compare: receiver, phone, then province, city, district and
		// street with no spaces between them.
		return text(row, "收货人") + " " + text(row, "手机号") + " " + text(row, "省") + text(row, "市") + text(row, "区") + text(row, "详细地址");
	}

	private static int tick(View row) {
		// oktrue marks the default address, notrue the others.
		return imageRes(row.findViewWithTag("默认"));
	}

	/** 选择省市区, then in City_Activity either co (the picker's shown pick) or back; the answer goes back to the form. */
	private static void pickCity(Address_Add form, boolean confirm) {
		click(root(form).findViewWithTag("选择省市区"));
		Intent asked = assertOpens(form, City_Activity.class);
		// Opened with the intent the form started, so City_Activity sees what the form asked for.
		City_Activity city = open(City_Activity.class, asked);
		if (confirm)
			click(city.findViewById(R.id.co));
		else
			city.onBackPressed();
		assertTrue(city.isFinishing());
		// Robolectric only records started activities, so the picker's result code and intent are
		// handed to the form by hand.
		shadowOf(form).receiveResult(asked, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		idle();
	}

	/** An address added for the user straight on the server, as set-up. */
	private static void serverAddAddress(String phone, String name) {
		// Posts straight to Addaddress with a fixed address, leaving the list to find it on its
		// next load.
		api("Addaddress", "phone", phone, "AddressTOJson", "{\"省\":\"浙江省\",\"市\":\"杭州市\",\"区\":\"西湖区\",\"详细地址\":\"文三路9号\",\"手机号\":\""
				+ phone + "\",\"收货人\":\"" + name + "\"}");
	}

	/**
	 * The seeded user starts with one default address; a new one made through the form and picker
	 * lands second and is not the default.
	 */
	@Test
	public void addressListAddsANewAddressPickedWithTheCityPicker() {
		GridView grid = openList(PHONE);
		Address_List page = list.get();
		waitRows(grid, 1);
		assertEquals("小明 13800000000 广东省深圳市南山区科技园路1号", address(row(grid, 0)));
		assertEquals(R.drawable.oktrue, tick(row(grid, 0)));
		assertEquals(View.GONE, root(page).findViewWithTag("地址").getVisibility());

		click(page.findViewById(R.id.xinzenganniu));
		Address_Add form = follow(page, Address_Add.class);
		// Paused as when the form covers the list, so the resume in backToList is what reloads it.
		list.pause();
		View root = root(form);
		assertEquals("  选择省", address(root)); // empty, 省 still 选择省
		// address_id 0 marks a new address, so saving adds one and toasts 添加成功.
		assertEquals(0, form.address_id);
		type(root.findViewWithTag("收货人"), "小刚");
		type(root.findViewWithTag("手机号"), "13700000000");
		pickCity(form, true);
		assertEquals("北京市 北京市 东城区", text(root, "省") + " " + text(root, "市") + " " + text(root, "区"));
		type(root.findViewWithTag("详细地址"), "长安街8号");
		tap(form.findViewById(R.id.xgaibut12));
		waitToast("添加成功");
		assertTrue(form.isFinishing());

		backToList();
		waitRows(grid, 2);
		assertEquals("小刚 13700000000 北京市北京市东城区长安街8号", address(row(grid, 1)));
		assertEquals(R.drawable.notrue, tick(row(grid, 1)));
	}

	/**
	 * The form opened from a row's edit button is filled from that row and keeps its id 1, so
	 * saving changes that address in place: there is still one row, and it is still the default.
	 */
	@Test
	public void editingSendsEditAddressForTheAddressPassedIn() {
		GridView grid = openList(PHONE);
		waitRows(grid, 1);
		click(row(grid, 0).findViewById(R.id.bianji));
		Address_Add form = follow(list.get(), Address_Add.class);
		list.pause();
		View root = root(form);
		assertEquals("小明 13800000000 广东省深圳市南山区科技园路1号", address(root));
		assertEquals(1, form.address_id);
		type(root.findViewWithTag("详细地址"), "科技园路2号");
		pickCity(form, true);
		tap(form.findViewById(R.id.xgaibut12));
		waitToast("修改成功");
		assertTrue(form.isFinishing());

		backToList();
		waitFor("the edited address", () -> address(row(grid, 0)).equals("小明 13800000000 北京市北京市东城区科技园路2号"));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(R.drawable.oktrue, tick(row(grid, 0)));
	}

	/**
	 * Setting the default moves the tick, and cancelling the delete dialog keeps both rows.
	 * Deleting the default leaves the other row as the default, and deleting the last row toasts
	 * and shows the notice.
	 */
	@Test
	public void theDefaultMovesAndDeletingAsksFirstDownToTheNotice() {
		serverAddAddress(PHONE, "小刚");
		GridView grid = openList(PHONE);
		waitRows(grid, 2);
		assertEquals(R.drawable.oktrue, tick(row(grid, 0)));
		assertEquals(R.drawable.notrue, tick(row(grid, 1)));

		click(row(grid, 1).findViewWithTag("默认"));
		waitToast("设置成功");
		waitFor("the tick to move", () -> tick(row(grid, 1)) == R.drawable.oktrue);
		assertEquals(R.drawable.notrue, tick(row(grid, 0)));

		click(row(grid, 0).findViewWithTag("删除"));
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals("您确认要删除该收货地址?", shadowOf(ask).getMessage().toString());
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		idle();
		assertEquals(2, grid.getAdapter().getCount());

		click(row(grid, 0).findViewWithTag("删除"));
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		waitToast("删除成功");
		waitRows(grid, 1);
		assertTrue(address(row(grid, 0)).startsWith("小刚 "));
		assertEquals(R.drawable.oktrue, tick(row(grid, 0)));

		click(row(grid, 0).findViewWithTag("删除"));
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		waitToast("暂无收货地址");
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, root(list.get()).findViewWithTag("地址").getVisibility());
	}

	/**
	 * 13900000000 has no addresses after reset; one added on the server while the list is paused
	 * appears on resume and hides the notice.
	 */
	@Test
	public void noAddressesShowTheNoticeUntilOneIsAdded() {
		GridView grid = openList("13900000000");
		assertEquals("暂无收货地址", ShadowToast.getTextOfLatestToast());
		View notice = root(list.get()).findViewWithTag("地址");
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(0, grid.getAdapter().getCount());

		list.pause();
		serverAddAddress("13900000000", "小红");
		backToList();
		waitRows(grid, 1);
		assertEquals(View.GONE, notice.getVisibility());
	}

	/**
	 * The form checks receiver, phone, region and street in that order. Backing out of the picker
	 * changes nothing: with no region yet the 选择省 placeholder stays, and after a pick the region
	 * stays.
	 */
	@Test
	public void theFormChecksEachFieldInTurnAndACancelledPickLeavesTheRegion() {
		Address_Add form = open(Address_Add.class);
		View save = form.findViewById(R.id.xgaibut12);
		tap(save);
		assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
		type(root(form).findViewWithTag("收货人"), "小刚");
		tap(save);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(root(form).findViewWithTag("手机号"), "13700000000");
		tap(save);
		assertEquals("选择省市区", ShadowToast.getTextOfLatestToast());
		pickCity(form, false);
		assertEquals("选择省", text(root(form), "省") + text(root(form), "市") + text(root(form), "区"));
		pickCity(form, true);
		tap(save);
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		pickCity(form, false);
		assertEquals("北京市北京市东城区", text(root(form), "省") + text(root(form), "市") + text(root(form), "区"));
		assertFalse(form.isFinishing());
	}

	@Test
	public void feedbackIsSentAndThePageCloses() {
		Feedback_Add page = open(Feedback_Add.class);
		View root = root(page);
		type(root.findViewWithTag("反馈内容"), "送货很快");
		type(root.findViewWithTag("联系方式"), "13800000000");
		tap(page.findViewById(R.id.xgaibut12));
		waitToast("提交成功");
		assertTrue(page.isFinishing());
	}

	@Test
	public void feedbackNeedsContentThenContact() {
		Feedback_Add page = open(Feedback_Add.class);
		View root = root(page);
		tap(page.findViewById(R.id.xgaibut12));
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		type(root.findViewWithTag("反馈内容"), "送货很快");
		// A contact of only spaces counts as empty.
		type(root.findViewWithTag("联系方式"), "  ");
		tap(page.findViewById(R.id.xgaibut12));
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	/**
	 * The version label shows the package's versionName; both fanhui2 and xgaibut12 finish the
	 * page.
	 */
	@Test
	public void aboutShowsTheVersionAndBothButtonsClose() throws Exception {
		About_Us page = open(About_Us.class);
		String version = page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName;
		assertEquals("1.0", version);
		assertEquals(version, text(root(page), "版本"));
		click(page.findViewById(R.id.fanhui2));
		assertTrue(page.isFinishing());
		About_Us again = open(About_Us.class);
		click(again.findViewById(R.id.xgaibut12));
		assertTrue(again.isFinishing());
	}

	/**
	 * WeChat's errCode 0, -1 and -2 map to success, failure and cancel.
	 */
	@Test
	public void thePayResultShowsWhatThePayAnswerSays() {
		int[] codes = { 0, -1, -2 };
		String[] shown = { "支付成功", "支付失败", "支付取消" };
		for (int i = 0; i < codes.length; i++) {
			Intent fromWeChat = new Intent().putExtra(WXAPIFactory.ERRCODE, codes[i]);
			open(com.beltadex.wxapi.WXPayEntryActivity.class, fromWeChat);
			assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
		}
		// Clears the last toast, so the check below reads only what the page shows with no errCode
		// at all.
		ShadowToast.reset();
		open(com.beltadex.wxapi.WXPayEntryActivity.class);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}
}
