/*
 * Drives the cart tab, order confirmation, the order success page, my orders, favourites and
 * purchased goods through Robolectric, and checks the results both in the views and on the test
 * server through api. Most tests log a user in and fill the cart with addCart, which calls
 * Cart_Common.AddCart and waits for its success toast, then read the cart tab through cart, the
 * view of the Fra3_CartList fragment. Pages a screen starts are caught with assertOpens or
 * waitOpens and then built from that intent. Some tests keep MainActivity's controller so they can
 * pause and resume it around those pages. Totals follow from the shown unit prices: 苹果 6.50, 西红柿
 * 4.50 and 车厘子 49.90.
 */
package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Cart tab, order confirmation and submission, my orders, favourites, purchased goods. */
public class CartOrderTest extends AppTest {

	@Test
	public void cartTabShowsTheLinesChangesQuantitiesDeletesAndChecksOut() {
		// The controller is kept so main can be paused and resumed as if another page had covered
		// it.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// Logged out, both the tab header and the checkout button open Login instead of the cart.
		click(head(main, "购物车"));
		assertOpens(main, Login.class);
		click(cart(main).findViewWithTag("去结算"));
		assertOpens(main, Login.class);

		logIn(main, PHONE);
		addCart(main, "1001", 2);
		addCart(main, "1006", 1);
		mc.pause().resume(); // back from the login page
		GridView grid = (GridView) cart(main).findViewById(R.id.gridView1);
		waitRows(grid, 2);
		TextView total = (TextView) cart(main).findViewById(R.id.zonge);
		// 62.90 is 苹果 2 × 6.50 = 13.00 plus one 车厘子 at 49.90; both lines start ticked, so both
		// count.
		waitText(total, "62.90");
		assertEquals("苹果", text(row(grid, 0), "品名"));
		assertEquals("6.50", text(row(grid, 0), "本站价"));
		assertEquals("2", text(row(grid, 0), "数量"));

		// Plus raises 苹果 to 3, and the total updates at once: 19.50 + 49.90 = 69.40.
		click(row(grid, 0).findViewById(R.id.shopup));
		assertEquals("69.40", total.getText().toString());
		// Three minus taps from 3 go to 2, then 1, then stay at 1, leaving 6.50 + 49.90 = 56.40.
		click(row(grid, 0).findViewById(R.id.shopdown));
		click(row(grid, 0).findViewById(R.id.shopdown));
		click(row(grid, 0).findViewById(R.id.shopdown)); // never below 1
		assertEquals("1", text(row(grid, 0), "数量"));
		assertEquals("56.40", total.getText().toString());
		// A typed quantity also recounts the total: 6.50 + 3 × 49.90 = 156.20.
		type(row(grid, 1).findViewById(R.id.shopnum), "3");
		assertEquals("156.20", total.getText().toString());

		// The bin asks first; cancelling closes the dialog and keeps both lines.
		click(row(grid, 1).findViewById(R.id.lajitong));
		click(dialog().findViewById(R.id.btn_dialog_delete_cal));
		assertFalse(dialog().isShowing());
		assertEquals(2, grid.getAdapter().getCount());
		// Confirming deletes 苹果 on the server too, as the CartList total of 1 shows.
		click(row(grid, 0).findViewById(R.id.lajitong));
		click(dialog().findViewById(R.id.btn_dialog_delete_ens));
		waitRows(grid, 1);
		assertEquals("车厘子", text(row(grid, 0), "品名"));
		assertTrue(api("CartList?phone=" + PHONE).contains("\"total\":1"));

		// Checkout stores the edited quantity on the server before Order_True opens, and the
		// confirmation page lists the line with that quantity.
		type(row(grid, 0).findViewById(R.id.shopnum), "2");
		click(cart(main).findViewWithTag("去结算"));
		Intent order = waitOpens(main, Order_True.class);
		assertTrue(api("CartList?phone=" + PHONE).contains("\"数量\\\":2"));
		GridView lines = (GridView) open(Order_True.class, order).findViewById(R.id.gridview2);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("2", text(row(lines, 0), "数量"));

		// A tap on a cart line opens its goods page, passing the goods as a serialized model.
		clickRow(grid, 0);
		Intent show = assertOpens(main, Goods_Show.class);
		assertEquals("1006", ((Model.IndexGoods.Info) show.getSerializableExtra("model")).编号);
	}

	@Test
	public void theTotalCountsTickedLinesOnlyAndNothingTickedCannotBeCheckedOut() {
		MainActivity main = open(MainActivity.class);
		GridView grid = cartOfTwoLines(main);
		TextView total = (TextView) cart(main).findViewById(R.id.zonge);
		ImageView all = (ImageView) cart(main).findViewById(R.id.quanxuan);
		// 17.50 is 苹果 2 × 6.50 = 13.00 plus one 西红柿, so 西红柿 costs 4.50.
		waitText(total, "17.50");

		// Unticking 西红柿 drops it from the total and clears the select-all icon, which stays ticked
		// only while every line is.
		click(row(grid, 1).findViewById(R.id.danteng));
		waitText(total, "13.00");
		assertEquals(R.drawable.oktrue, imageRes(row(grid, 0).findViewById(R.id.danteng)));
		assertEquals(R.drawable.notrue, imageRes(row(grid, 1).findViewById(R.id.danteng)));
		assertEquals(R.drawable.notrue, imageRes(all));
		click(row(grid, 1).findViewById(R.id.danteng));
		waitText(total, "17.50");
		assertEquals(R.drawable.oktrue, imageRes(all));

		// Select-all with every line ticked unticks them all, bringing the total to 0.00.
		click(all);
		waitText(total, "0.00");
		assertEquals(R.drawable.notrue, imageRes(all));
		assertEquals(R.drawable.notrue, imageRes(row(grid, 0).findViewById(R.id.danteng)));
		// Toasts are cleared so the wait can only match the empty-cart warning from this checkout,
		// and no page may open.
		ShadowToast.reset();
		click(cart(main).findViewWithTag("去结算"));
		waitToast("亲,购物车饿扁了");
		assertEquals(null, next(main));

		// A second tap ticks every line again and restores 17.50.
		click(all);
		waitText(total, "17.50");
		assertEquals(R.drawable.oktrue, imageRes(row(grid, 1).findViewById(R.id.danteng)));
	}

	@Test
	public void aClearedCartQuantityCountsFromOneOnMinusAndPlus() {
		MainActivity main = open(MainActivity.class);
		logIn(main, PHONE);
		addCart(main, "1001", 3);
		click(head(main, "购物车"));
		GridView grid = (GridView) cart(main).findViewById(R.id.gridView1);
		waitRows(grid, 1);
		View line = row(grid, 0);
		// With the field emptied, minus counts from 1 and stays there and plus then gives 2, so
		// the total is 2 × 6.50 = 13.00.
		type(line.findViewById(R.id.shopnum), "");
		click(line.findViewById(R.id.shopdown));
		click(line.findViewById(R.id.shopup));
		assertEquals("2", text(line.findViewById(R.id.shopnum)));
		assertEquals("13.00", text(cart(main).findViewById(R.id.zonge)));
	}

	@Test
	public void aRefreshKeepsEachLineItsOwnTickWhenTheServerListsTheLinesInAnotherOrder() {
		MainActivity main = open(MainActivity.class);
		GridView grid = cartOfTwoLines(main);
		waitText(cart(main).findViewById(R.id.zonge), "17.50");
		// 苹果 is taken out and put back elsewhere (another device): the server now lists 西红柿 first
		api("DeleteCart?phone=" + PHONE + "&goods_no=1001&type=1");
		api("AddCart?phone=" + PHONE + "&goods_no=1001&num=2");

		click(row(grid, 1).findViewById(R.id.danteng)); // untick 西红柿: the cart is fetched again
		waitAnswers();
		// The tick must follow the goods and not the row position: 13.00 is 苹果 alone, so 西红柿 kept
		// its untick through the refetch.
		assertEquals("13.00", text(cart(main).findViewById(R.id.zonge)));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("苹果", text(row(grid, 0), "品名"));
		assertEquals(R.drawable.oktrue, imageRes(row(grid, 0).findViewById(R.id.danteng)));
		assertEquals("西红柿", text(row(grid, 1), "品名"));
		assertEquals(R.drawable.notrue, imageRes(row(grid, 1).findViewById(R.id.danteng)));
	}

	@Test
	public void anOrderIsConfirmedWithTheDefaultAddressAndSubmitted() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// A second address, 阿强, is added beside the user's default 小明 address so the default can
		// be switched later.
		api("Addaddress", "phone", PHONE, "AddressTOJson",
				"{\"省\":\"广东省\",\"市\":\"广州市\",\"区\":\"天河区\",\"详细地址\":\"体育西路2号\",\"手机号\":\"13700000000\",\"收货人\":\"阿强\"}");
		GridView cartGrid = cartOfTwoLines(main);
		// Only 苹果 stays ticked, so only it is ordered: 2 × 6.50 = 13.00.
		click(row(cartGrid, 1).findViewById(R.id.danteng));
		waitText(cart(main).findViewById(R.id.zonge), "13.00");
		click(cart(main).findViewWithTag("去结算"));
		Intent intent = waitOpens(main, Order_True.class);
		// Main is paused as it would be behind the confirmation page, and resumed later when the
		// test goes back to it.
		mc.pause();

		ActivityController<Order_True> oc = Robolectric.buildActivity(Order_True.class, intent).setup();
		Order_True order = oc.get();
		GridView address = (GridView) order.findViewById(R.id.gridview1);
		waitRows(address, 1);
		assertEquals("小明", text(row(address, 0), "收货人"));
		assertEquals("科技园路1号", text(row(address, 0), "详细地址"));
		GridView lines = (GridView) order.findViewById(R.id.gridview2);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("苹果", text(row(lines, 0), "品名"));
		assertEquals("2", text(row(lines, 0), "数量"));
		assertEquals("13.00", text(root(order), "总金额"));

		// Making row 1 of Address_List the default and going back makes the resumed confirmation
		// page show 阿强.
		click(root(order).findViewWithTag("修改地址"));
		Intent list = assertOpens(order, Address_List.class);
		oc.pause();
		Address_List addresses = open(Address_List.class, list);
		GridView rows = (GridView) addresses.findViewById(R.id.gridview1);
		waitRows(rows, 2);
		click(row(rows, 1).findViewWithTag("默认"));
		waitToast("设置成功");
		click(addresses.findViewById(R.id.fanhui));
		oc.resume();
		waitFor("the new default", () -> address.getAdapter().getCount() == 1 && "阿强".equals(text(row(address, 0), "收货人")));

		type(root(order).findViewWithTag("备注"), "放门口");
		// Submitting shows a toast, opens Order_True_Succ and finishes the confirmation page; the
		// server order then holds the total, the remark, the new address and one kind of goods.
		tap(root(order).findViewWithTag("确定"));
		waitToast("提交成功");
		Intent succ = assertOpens(order, Order_True_Succ.class);
		assertTrue(order.isFinishing());
		// Backslashes are stripped so the nested order fields can be matched unescaped.
		String orders = api("OrderList?phone=" + PHONE).replace("\\", "");
		assertTrue(orders, orders.contains("\"总金额\":\"13.0\"") && orders.contains("\"备注\":\"放门口\"")
				&& orders.contains("体育西路2号") && orders.contains("\"商品种类数\":\"1\""));

		Order_True_Succ done = open(Order_True_Succ.class, succ);
		// 我的订单 finishes the success page; once resumed, main opens MyOrderList and shows the home
		// tab.
		click(root(done).findViewWithTag("我的订单"));
		assertTrue(done.isFinishing());
		mc.resume();
		assertOpens(main, MyOrderList.class);
		assertTrue(frag(main, Fra1_Homepage.class).isShown());

		// The ordered 苹果 line has left the cart, while 西红柿, which was never ticked, remains.
		click(head(main, "购物车"));
		waitRows(cartGrid, 1);
		assertEquals("西红柿", text(row(cartGrid, 0), "品名"));
		mc.pause();
		// On a second success page, 逛逛首页 returns to home with the cart hidden and nothing else
		// opened.
		done = open(Order_True_Succ.class);
		click(root(done).findViewWithTag("逛逛首页"));
		assertTrue(done.isFinishing());
		mc.resume();
		assertTrue(frag(main, Fra1_Homepage.class).isShown());
		assertFalse(cart(main).isShown());
		assertEquals(null, next(main));
	}

	@Test
	public void withoutAnAddressTheOrderCannotBeConfirmed() {
		// Logs in a phone that has no address, storing the login through a bare activity.
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13900000000");
		ShadowToast.reset();
		Order_True order = open(Order_True.class);
		waitToast("暂无收货地址");
		assertEquals(0, ((GridView) order.findViewById(R.id.gridview1)).getAdapter().getCount());
		// Confirming without an address only warns: no page opens and the confirmation page stays
		// open.
		tap(root(order).findViewWithTag("确定"));
		waitToast("请选择收货地址");
		assertEquals(null, next(order));
		assertFalse(order.isFinishing());
	}

	@Test
	public void myOrdersArePagedAndShowTheirDetail() {
		// Eleven orders, where order i holds i × 苹果; 总金额 is sent as 0, so the amounts shown come
		// from the lines.
		for (int i = 1; i <= 11; i++)
			order("第" + i + "单", "[{\"商品编号\":\"1001\",\"数量\":" + i + "}]");
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
		MyOrderList orders = open(MyOrderList.class);
		GridView grid = (GridView) orders.findViewById(R.id.gridView1);
		waitRows(grid, 10);
		// Newest first: order 11 is 11 × 6.50 = 71.50, and the first page holds 10 rows.
		assertEquals("71.50", text(row(grid, 0), "总金额"));
		assertEquals("1", text(row(grid, 0), "商品种类数"));
		assertEquals("未支付", text(row(grid, 0), "是否支付"));
		pullUpAtEnd(grid);
		waitRows(grid, 11);
		// Pulling up adds the eleventh row, order 1, at 1 × 6.50 = 6.50.
		assertEquals("6.50", text(row(grid, 10), "总金额"));

		String number = text(row(grid, 0), "订单编号");
		String time = text(row(grid, 0), "下单时间");
		// The detail page gets the list row's model, so its number, time, remark, address and
		// lines match that row.
		clickRow(grid, 0);
		Intent intent = assertOpens(orders, MyOrderList_Show.class);
		MyOrderList_Show show = open(MyOrderList_Show.class, intent);
		View page = root(show);
		assertEquals(number, text(page, "订单编号"));
		assertEquals(time, text(page, "下单时间"));
		assertEquals("第11单", text(page, "备注"));
		View address = row((GridView) show.findViewById(R.id.gridview1), 0);
		assertEquals("小明", text(address, "收货人"));
		assertEquals("广东省深圳市南山区科技园路1号", text(address, "详细地址"));
		View line = row((GridView) show.findViewById(R.id.gridview2), 0);
		assertEquals("苹果", text(line, "品名"));
		assertEquals("11", text(line, "数量"));
		assertEquals("71.50", text(page, "总金额"));
		assertEquals("71.50", text(page, "总金额1"));
		// An unpaid order shows the continue-payment panel.
		assertEquals(View.VISIBLE, page.findViewWithTag("继续支付界面").getVisibility());

		// Reopening with the same model marked 已支付 hides that panel.
		Model.OrderList.Info paid = (Model.OrderList.Info) intent.getSerializableExtra("model");
		paid.是否支付 = "已支付";
		page = root(open(MyOrderList_Show.class, new Intent().putExtra("model", paid)));
		assertEquals(View.GONE, page.findViewWithTag("继续支付界面").getVisibility());
	}

	@Test
	public void favouritesArePagedRemovedAfterAskingAndOpenTheCartPopupAndTheGoods() {
		// Favourites are goods 1001 to 1012, and all twelve arrive in the first load, so pulling
		// up only reports that there is no more data.
		for (int i = 1; i <= 12; i++)
			api("Collect?phone=" + PHONE + "&goods_no=" + (1000 + i));
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
		MyShoucang page = open(MyShoucang.class);
		GridView grid = (GridView) page.findViewById(R.id.gridView1);
		waitRows(grid, 12);
		assertEquals("苹果", text(row(grid, 0), "品名"));
		ShadowToast.reset();
		pullUpAtEnd(grid);
		waitToast("亲,没数据啦");
		assertEquals(12, grid.getAdapter().getCount());

		click(row(grid, 0).findViewWithTag("删除"));
		AlertDialog ask = (AlertDialog) dialog();
		// The negative button keeps the favourite, both in the grid and on the server.
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(12, grid.getAdapter().getCount());
		assertTrue(api("CollectList?phone=" + PHONE).contains("\"total\":12"));
		click(row(grid, 0).findViewWithTag("删除"));
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		waitToast("取消收藏成功");
		// The grid is looked up again after the delete reloads the list; with 苹果 gone, 香蕉 leads.
		GridView reloaded = (GridView) page.findViewById(R.id.gridView1);
		waitRows(reloaded, 11);
		assertEquals("香蕉", text(row(reloaded, 0), "品名"));

		popupAndGoods(page, reloaded, "香蕉", "1002");
	}

	@Test
	public void purchasedGoodsArePagedDeletedAfterAskingAndOpenTheCartPopupAndTheGoods() {
		// One order of eleven lines, goods 1001 to 1011 at quantity 1 each, built as a JSON array.
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i <= 11; i++)
			lines.append(i > 1 ? "," : "[").append("{\"商品编号\":\"").append(1000 + i).append("\",\"数量\":1}");
		order("", lines + "]");
		logIn(Robolectric.buildActivity(Activity.class).setup().get(), PHONE);
		MyYicaigou page = open(MyYicaigou.class);
		GridView grid = (GridView) page.findViewById(R.id.gridView1);
		// The list shows ten rows per page, and pulling up adds the eleventh, 核桃, goods 1011.
		waitRows(grid, 10);
		assertEquals("苹果", text(row(grid, 0), "品名"));
		assertEquals("6.50", text(row(grid, 0), "本站价"));
		pullUpAtEnd(grid);
		waitRows(grid, 11);
		assertEquals("核桃", text(row(grid, 10), "品名"));

		click(row(grid, 0).findViewWithTag("删除"));
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(11, grid.getAdapter().getCount());
		assertTrue(api("yicaigou_goods?phone=" + PHONE).contains("\"total\":11"));
		click(row(grid, 0).findViewWithTag("删除"));
		click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		waitToast("删除成功");
		GridView reloaded = (GridView) page.findViewById(R.id.gridView1);
		// Waits until the reload shows ten rows led by 香蕉, which matches the server total checked
		// next.
		waitFor("the reloaded list", () -> reloaded.getAdapter().getCount() == 10 && "香蕉".equals(text(row(reloaded, 0), "品名")));
		assertTrue(api("yicaigou_goods?phone=" + PHONE).contains("\"total\":10"));

		popupAndGoods(page, reloaded, "香蕉", "1002");
	}

	/** The row's 购物车 opens the add-to-cart popup for its goods; a tap on the row opens the goods page. */
	private static void popupAndGoods(Activity page, GridView grid, String name, String no) {
		tap(row(grid, 0).findViewWithTag("购物车"));
		Dialog popup = dialog();
		assertTrue(popup.isShowing());
		assertEquals(name, text(popup.findViewById(R.id.top)));
		popup.dismiss();
		clickRow(grid, 0);
		Intent intent = assertOpens(page, Goods_Show.class);
		assertEquals(no, ((Model.IndexGoods.Info) intent.getSerializableExtra("model")).编号);
	}

	private static void addCart(Activity any, String no, int num) {
		// Toasts are cleared first so only this add's success toast can end the wait.
		ShadowToast.reset();
		Cart_Common.AddCart(any, no, String.valueOf(num));
		waitToast("添加到购物车成功");
	}

	/** An order of the user's default address (id 1), as the confirmation page sends it. */
	private static void order(String remark, String lines) {
		// InfoTOJson and OrderTOJson go as form fields, and the remark is put into the JSON as
		// given.
		api("SubmitOrder", "phone", PHONE, "InfoTOJson", "{\"address_id\":1,\"总金额\":\"0\",\"备注\":\"" + remark + "\"}",
				"OrderTOJson", lines);
	}

	/** Logs the user in, puts 苹果 ×2 and 西红柿 ×1 in the cart and opens the cart tab; returns its lines. */
	private static GridView cartOfTwoLines(MainActivity main) {
		logIn(main, PHONE);
		addCart(main, "1001", 2);
		// 1009 is 西红柿.
		addCart(main, "1009", 1);
		click(head(main, "购物车"));
		GridView grid = (GridView) cart(main).findViewById(R.id.gridView1);
		waitRows(grid, 2);
		return grid;
	}

	private static View cart(MainActivity main) {
		// The cart tab's view inside MainActivity.
		return frag(main, Fra3_CartList.class);
	}
}
