/*
 * Drives the shopping screens through Robolectric against the test server: app start and the push
 * alias, the home tab's banner and lists, categories, the goods list with its sort tabs and
 * search, the goods page, the add-to-cart popup and Search_Activity. The helpers at the end find
 * grids in the view tree, send raw touches and read goods names. waitNames polls until a grid
 * shows exactly the expected names in order. Totals follow from the shown prices: 苹果 6.50, 香蕉 3.20
 * and 车厘子 49.90. The badge MainActivity.viewNum reads 3 after three of one goods are added and 4
 * after four single adds.
 */
package com.zalvalio.jiudeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import cn.jpush.android.api.JPushInterface;

/** Start, home, categories, goods list and search, goods page, add-to-cart popup, Search_Activity. */
public class ShoppingTest extends AppTest {

	// ---- 1. start

	@Test
	public void startShowsTheStoredUsersCartCountAndMakesTheirPhoneThePushAlias() {
		// Clears any alias set earlier, using a callback that does nothing, so the alias checked
		// later is the one set at start.
		JPushInterface.setAlias(RuntimeEnvironment.getApplication(), null, (c, a, t) -> { });
		logIn(open(Search_Activity.class), PHONE); // any screen stores the login as Login does
		// Three 香蕉 go straight into the server cart, so the badge must read 3.
		api("AddCart?phone=" + PHONE + "&goods_no=1002&num=3");
		// The app's launch intent must point at MainActivity.
		assertEquals(MainActivity.class.getName(), launcher().getComponent().getClassName());
		MainActivity main = open(MainActivity.class, launcher());
		for (String title : new String[] { "首页", "分类", "购物车", "我的" })
			assertTrue(title, head(main, title).isShown());
		assertTrue(main.findViewById(R.id.scrollView).isShown());
		assertEquals(PHONE, JPushInterface.getAlias());
		waitText(MainActivity.viewNum, "3");
		assertEquals(View.VISIBLE, MainActivity.viewNum.getVisibility());
		// the count is fetched again on every tab switch; at 0 the badge hides
		server.reset();
		tap(head(main, "分类"));
		waitFor("badge hidden", () -> MainActivity.viewNum.getVisibility() == View.GONE);
		// Logged in, the cart tab shows in place with its total and opens no other page.
		tap(head(main, "购物车"));
		assertTrue(main.findViewById(R.id.zonge).isShown());
		assertNull(next(main));
	}

	@Test
	public void loggedOutStartHasNoBadgeNoAliasAndTheCartTabAsksForLogin() {
		JPushInterface.setAlias(RuntimeEnvironment.getApplication(), null, (c, a, t) -> { });
		MainActivity main = open(MainActivity.class, launcher());
		// Waiting for the five home rows makes sure the start-up loads have run before the alias
		// and badge are checked.
		waitRows(grid(main), 5);
		assertNull(JPushInterface.getAlias());
		assertEquals(View.GONE, MainActivity.viewNum.getVisibility());
		tap(head(main, "购物车"));
		assertOpens(main, Login.class);
	}

	// ---- 2. home

	@Test
	public void homeShowsBannerListsAndOpensGoodsPopupSearchAndFeedback() {
		MainActivity main = open(MainActivity.class);
		GridView grid = grid(main);
		// The hot list is the home grid's default, and the pinned hot tab later brings it back.
		waitNames(() -> grid, "苹果", "香蕉", "车厘子", "西红柿", "红枣");
		assertEquals("6.50", text(row(grid, 0), "本站价"));
		assertEquals("斤", text(row(grid, 0), "单位"));
		// the banner: a tap opens the goods shown, 苹果, then (after the slide moves on) 橙子
		ViewGroup slider = (ViewGroup) main.findViewById(R.id.slider1);
		// The banner holds three slides; idling for 4 s moves it to the second slide, whose tap
		// opens 橙子.
		waitFor("banner", () -> slider.getChildCount() == 3);
		tap(slider.getChildAt(0));
		assertEquals("苹果", text(root(follow(main, Goods_Show.class)), "品名"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(slider.getChildAt(1).isShown());
		tap(slider.getChildAt(1));
		assertEquals("橙子", text(root(follow(main, Goods_Show.class)), "品名"));
		// the three lists
		touch(main.findViewById(R.id.newshop));
		// newshop and bybk switch the home grid to the other two lists, and they are driven with
		// raw touches rather than clicks.
		waitNames(() -> grid, "香蕉", "橙子", "葡萄", "猕猴桃", "黄瓜");
		touch(main.findViewById(R.id.bybk));
		waitNames(() -> grid, "葡萄", "西瓜", "车厘子", "榴莲", "核桃");
		// past the banner the pinned header row shows and does the same
		View pinned = main.findViewById(R.id.page1);
		assertEquals(View.GONE, pinned.getVisibility());
		// Scrolling 300 dp, converted by dp, passes the banner, and idle runs the pending work
		// before the check.
		main.findViewById(R.id.scrollView).scrollTo(0, dp(main, 300));
		idle();
		assertEquals(View.VISIBLE, pinned.getVisibility());
		// Touching the pinned hot tab hides the pinned row again, colours the hot tab #339900 and
		// reloads the hot list.
		touch(main.findViewById(R.id.hootshop1));
		assertEquals(View.GONE, pinned.getVisibility());
		assertEquals(Color.parseColor("#339900"), ((TextView) main.findViewById(R.id.hootshop)).getCurrentTextColor());
		waitNames(() -> grid, "苹果", "香蕉", "车厘子", "西红柿", "红枣");
		// a row opens its page, its 购物车 the popup
		clickRow(grid, 2);
		assertEquals("车厘子", text(root(follow(main, Goods_Show.class)), "品名"));
		// A row's 购物车 opens the popup for that row's goods, titled with its name.
		tap(row(grid, 3).findViewWithTag("购物车"));
		assertEquals("西红柿", textOf(dialog(), R.id.top));
		dialog().dismiss();
		tap(root(main).findViewWithTag("搜索"));
		// 搜索 opens GoodsList with an empty category code.
		assertEquals("", assertOpens(main, GoodsList.class).getStringExtra("type_bianhao"));
		tap(main.findViewById(R.id.yjfk));
		assertOpens(main, Feedback_Add.class);
	}

	@Test
	public void homeShortcutsAskForLoginUntilLoggedIn() {
		MainActivity main = open(MainActivity.class);
		// Each shortcut needs a login; once logged in, they open purchased goods, my orders and
		// favourites.
		for (int id : new int[] { R.id.ygsp, R.id.myshop, R.id.look }) {
			tap(main.findViewById(id));
			assertOpens(main, Login.class);
		}
		logIn(main, PHONE);
		tap(main.findViewById(R.id.ygsp));
		assertOpens(main, MyYicaigou.class);
		tap(main.findViewById(R.id.myshop));
		assertOpens(main, MyOrderList.class);
		tap(main.findViewById(R.id.look));
		assertOpens(main, MyShoucang.class);
	}

	@Test
	public void pagingPastTheLastPageSaysThereIsNoMore() {
		MainActivity main = open(MainActivity.class);
		waitRows(grid(main), 5);
		// The home list holds only five goods, so pulling up at its end adds none and shows the
		// no-more toast.
		pullUpAtEnd(grid(main));
		waitToast("亲,没数据啦");
		assertEquals(5, grid(main).getAdapter().getCount());

		GoodsList list = open(GoodsList.class, new Intent().putExtra("type_bianhao", "").putExtra("type_name", ""));
		GridView grid = shownGrid(list);
		// With no category, GoodsList pages all twelve goods ten at a time, and the next pull
		// finds nothing more.
		waitRows(grid, 10);
		pullUpAtEnd(grid);
		waitRows(grid, 12);
		assertEquals(Arrays.asList("核桃", "红枣"), names(grid).subList(10, 12));
		// Cleared so that only a toast from the next pull can match.
		ShadowToast.reset();
		pullUpAtEnd(grid);
		waitToast("亲,没数据啦");
		assertEquals(12, grid.getAdapter().getCount());
	}

	// ---- 3. categories

	@Test
	public void categoryTapStoresItAndListsItsGoods() {
		MainActivity main = open(MainActivity.class);
		tap(head(main, "分类"));
		GridView grid = shownGrid(main);
		waitRows(grid, 4);
		// Row 1 is 进口水果 with code 02; tapping it stores the code in the user info and passes the
		// code and name to GoodsList, which lists its three goods.
		assertEquals("进口水果", text(row(grid, 1), "类别名"));
		clickRow(grid, 1);
		assertEquals("02", User_Common.getInfo1(main).类别编号);
		Intent intent = next(main);
		assertEquals("02", intent.getStringExtra("type_bianhao"));
		assertEquals("进口水果", intent.getStringExtra("type_name"));
		GoodsList list = open(GoodsList.class, intent);
		GridView goods = shownGrid(list);
		waitNames(() -> goods, "车厘子", "猕猴桃", "榴莲");
	}

	// ---- 4. goods list and search

	@Test
	public void goodsListTabsSortAndSearchFindsKeyword() {
		GoodsList list = open(GoodsList.class, new Intent().putExtra("type_bianhao", "01").putExtra("type_name", "时令鲜果"));
		waitNames(() -> shownGrid(list), "苹果", "香蕉", "橙子", "葡萄", "西瓜");
		// every tab made its first load at the start; a tab tapped before that load lands would get both
		waitFor("every tab loaded", () -> grids(list).stream().allMatch(g -> g.getAdapter().getCount() == 5));
		// 销量 and 上架时间 each reorder the same five goods.
		tap(head(list, "销量"));
		waitNames(() -> shownGrid(list), "香蕉", "苹果", "橙子", "葡萄", "西瓜");
		tap(head(list, "上架时间"));
		waitNames(() -> shownGrid(list), "西瓜", "葡萄", "橙子", "苹果", "香蕉");
		View content = root(list);
		// An empty keyword only warns, while 瓜 matches 西瓜 and 黄瓜.
		tap(content.findViewWithTag("搜索"));
		waitToast("请输入关键词");
		type(content.findViewWithTag("关键词"), "瓜");
		tap(content.findViewWithTag("搜索"));
		waitNames(() -> shownGrid(list), "西瓜", "黄瓜");
		GridView grid = shownGrid(list);
		assertEquals("3.80", text(row(grid, 1), "本站价"));
		assertEquals("3.30", text(row(grid, 1), "三团价"));
		clickRow(grid, 1);
		assertEquals("黄瓜", text(root(follow(list, Goods_Show.class)), "品名"));
		tap(row(grid, 0).findViewWithTag("购物车"));
		assertEquals("西瓜", textOf(dialog(), R.id.top));
	}

	@Test
	public void aKeywordWithAnAmpersandIsSearchedWhole() {
		GoodsList list = open(GoodsList.class, new Intent().putExtra("type_bianhao", "").putExtra("type_name", ""));
		waitRows(shownGrid(list), 10);
		type(root(list).findViewWithTag("关键词"), "苹果&香蕉");
		tap(root(list).findViewWithTag("搜索"));
		// waitAnswers lets the search reply land before the names are read.
		waitAnswers();
		// no goods is named so: the term must not be cut at the & into a search for 苹果
		assertEquals(Arrays.asList(), names(shownGrid(list)));
	}

	// ---- 5. goods page

	@Test
	public void goodsPageShowsTheGoodsTogglesFavouriteAndAddsTheQuantity() {
		MainActivity main = open(MainActivity.class);
		logIn(main, PHONE);
		GridView grid = grid(main);
		waitRows(grid, 5);
		clickRow(grid, 1);
		Intent intent = assertOpens(main, Goods_Show.class);
		Goods_Show page = open(Goods_Show.class, intent);
		View content = root(page);
		// 香蕉 is row 1 on home; its page shows 3.20 with 2.90 in text_p, and the WebView loads the
		// server's goods page for number 1002.
		assertEquals("香蕉", text(content, "品名"));
		assertEquals("斤", text(content, "单位"));
		assertEquals("3.20", text(content, "本站价"));
		assertEquals("2.90", ((TextView) page.findViewById(R.id.text_p)).getText().toString());
		assertEquals(server.host() + "/goods/1002.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		ImageView picture = (ImageView) content.findViewWithTag("图片路径");
		// Waits for the picture download, whose drawable is 200 px wide.
		waitFor("picture", () -> picture.getDrawable().getIntrinsicWidth() == 200);
		// favourite
		ImageView mark = (ImageView) content.findViewWithTag("是否收藏");
		assertEquals(R.drawable.notrue1, imageRes(mark));
		// Marking saves the favourite on the server, so a second page for the same goods starts
		// marked; tapping again removes it.
		tap(mark);
		waitToast("收藏成功");
		assertEquals(R.drawable.oktrue1, imageRes(mark));
		Goods_Show again = open(Goods_Show.class, intent);
		ImageView mark2 = (ImageView) root(again).findViewWithTag("是否收藏");
		waitFor("iscollect", () -> imageRes(mark2) == R.drawable.oktrue1);
		tap(mark);
		waitToast("取消收藏成功");
		assertEquals(R.drawable.notrue1, imageRes(mark));
		// quantity
		TextView num = (TextView) page.findViewById(R.id.shopnum), total = (TextView) page.findViewById(R.id.text_he);
		// Minus from 1 stays at 1, then plus, plus, minus ends at 2, and typing 3 gives 3 × 3.20 =
		// 9.60.
		tap(page.findViewById(R.id.shopdown));
		assertEquals("1", num.getText().toString());
		tap(page.findViewById(R.id.shopup));
		tap(page.findViewById(R.id.shopup));
		tap(page.findViewById(R.id.shopdown));
		assertEquals("2", num.getText().toString());
		tap(num);
		type(num, "3");
		assertEquals("9.60", total.getText().toString());
		// Adding closes the page and raises the badge to 3.
		tap(content.findViewWithTag("购物车"));
		waitToast("添加到购物车成功");
		waitText(MainActivity.viewNum, "3");
		waitFor("page closed", page::isFinishing);
	}

	@Test
	public void goodsPageFavouriteAsksForLoginWhenLoggedOut() {
		MainActivity main = open(MainActivity.class);
		waitRows(grid(main), 5);
		clickRow(grid(main), 0);
		Goods_Show page = follow(main, Goods_Show.class);
		// Logged out, the favourite mark opens Login.
		tap(root(page).findViewWithTag("是否收藏"));
		assertOpens(page, Login.class);
	}

	// ---- 6. add-to-cart popup

	@Test
	public void popupCountsTheTotalAndAddsTheQuantity() {
		MainActivity main = open(MainActivity.class);
		logIn(main, PHONE);
		GridView grid = grid(main);
		waitRows(grid, 5);
		tap(row(grid, 2).findViewWithTag("购物车"));
		Dialog pop = dialog();
		assertEquals("车厘子", textOf(pop, R.id.top));
		assertEquals("斤", textOf(pop, R.id.t3));
		// 车厘子 shows 49.90 and 45.00, and the total starts at one unit, 49.90.
		assertEquals("49.90", textOf(pop, R.id.t4));
		assertEquals("45.00", textOf(pop, R.id.t5));
		assertEquals("49.90", textOf(pop, R.id.text_he));
		tap(pop.findViewById(R.id.shopdown));
		assertEquals("1", textOf(pop, R.id.shopnum));
		// 2 × 49.90 = 99.80; typing 3 later gives 3 × 49.90 = 149.70.
		tap(pop.findViewById(R.id.shopup));
		assertEquals("99.80", textOf(pop, R.id.text_he));
		tap(pop.findViewById(R.id.shopup));
		tap(pop.findViewById(R.id.shopdown));
		assertEquals("2", textOf(pop, R.id.shopnum));
		tap(pop.findViewById(R.id.shopnum));
		type(pop.findViewById(R.id.shopnum), "3");
		assertEquals("149.70", textOf(pop, R.id.text_he));
		// Confirming closes the popup, adds three and sets the badge to 3.
		tap(pop.findViewById(R.id.b_true));
		assertFalse(pop.isShowing());
		waitToast("添加到购物车成功");
		waitText(MainActivity.viewNum, "3");
	}

	@Test
	public void anEmptyOrZeroQuantityAddsOneFromThePopupAndTheGoodsPage() {
		MainActivity main = open(MainActivity.class);
		logIn(main, PHONE);
		GridView grid = grid(main);
		waitRows(grid, 5);
		clickRow(grid, 0);
		Intent goods = assertOpens(main, Goods_Show.class);
		// Both an empty and a zero quantity still add one, from the popup and from the goods page,
		// so the four adds leave the badge at 4.
		for (String typed : new String[] { "", "0" }) {
			tap(row(grid, 0).findViewWithTag("购物车"));
			Dialog pop = dialog();
			tap(pop.findViewById(R.id.shopnum));
			type(pop.findViewById(R.id.shopnum), typed);
			ShadowToast.reset();
			tap(pop.findViewById(R.id.b_true));
			waitToast("添加到购物车成功");

			Goods_Show page = open(Goods_Show.class, goods);
			tap(page.findViewById(R.id.shopnum));
			type(page.findViewById(R.id.shopnum), typed);
			ShadowToast.reset();
			tap(root(page).findViewWithTag("购物车"));
			waitToast("添加到购物车成功");
			waitFor("page closed", page::isFinishing);
		}
		waitText(MainActivity.viewNum, "4");
	}

	@Test
	public void aClearedQuantityCountsFromOneOnMinusAndPlusInThePopupAndTheGoodsPage() {
		MainActivity main = open(MainActivity.class);
		GridView grid = grid(main);
		waitRows(grid, 5);
		tap(row(grid, 2).findViewWithTag("购物车"));
		Dialog pop = dialog();
		tap(pop.findViewById(R.id.shopnum));
		type(pop.findViewById(R.id.shopnum), "");
		// From an emptied field, minus counts from 1 and stays there and plus gives 2, so 2 ×
		// 49.90 = 99.80; the goods page below does the same.
		tap(pop.findViewById(R.id.shopdown));
		tap(pop.findViewById(R.id.shopup));
		assertEquals("2", textOf(pop, R.id.shopnum));
		assertEquals("99.80", textOf(pop, R.id.text_he));
		pop.dismiss();

		clickRow(grid, 2);
		Goods_Show page = follow(main, Goods_Show.class);
		tap(page.findViewById(R.id.shopnum));
		type(page.findViewById(R.id.shopnum), "");
		tap(page.findViewById(R.id.shopdown));
		tap(page.findViewById(R.id.shopup));
		assertEquals("2", text(page.findViewById(R.id.shopnum)));
	}

	@Test
	public void popupSendsAnUnknownUserWithNoStoredLoginToLogin() {
		MainActivity main = open(MainActivity.class);
		GridView grid = grid(main);
		waitRows(grid, 5);
		tap(row(grid, 0).findViewWithTag("购物车"));
		// With no stored login, confirming opens Login.
		tap(dialog().findViewById(R.id.b_true));
		waitOpens(main, Login.class);
		// a stored login the server does not know: nothing opens
		logIn(main, "13700000000");
		tap(row(grid, 0).findViewWithTag("购物车"));
		tap(dialog().findViewById(R.id.b_true));
		// waitAnswers lets the add reply land before the check that nothing opened.
		waitAnswers();
		assertNull(next(main));
	}

	// ---- 7. Search_Activity

	@Test
	public void searchActivityOpensOnItsLayout() {
		Search_Activity search = open(Search_Activity.class);
		// The first child of the content layout carries the 搜索 title.
		ViewGroup layout = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("搜索", ((TextView) layout.getChildAt(0)).getText().toString());
	}

	// ---- helpers

	private static Intent launcher() {
		// The launch intent that the package manager gives for the app's own package.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** A finger put down on the view and lifted. */
	private static void touch(View view) {
		// Down and up share a start time, with the up 50 ms later at the same point, 5, 5; idle
		// then runs whatever the touch posted.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private static GridView grid(Activity activity) {
		// The first view with id gridView1 in the activity.
		return (GridView) activity.findViewById(R.id.gridView1);
	}

	/** The grid on screen (of the tab shown). */
	private static GridView shownGrid(Activity activity) {
		// The first grid that is shown, in depth-first order, or null when none is, which
		// waitNames and names tolerate.
		return grids(activity).stream().filter(View::isShown).findFirst().orElse(null);
	}

	private static List<GridView> grids(Activity activity) {
		List<GridView> grids = new ArrayList<>();
		grids(activity.getWindow().getDecorView(), grids);
		return grids;
	}

	/**
	 * Walks depth-first, taking a grid before its children, so grids come in layout order.
	 */
	private static void grids(View v, List<GridView> grids) {
		if (v instanceof GridView)
			grids.add((GridView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				grids(((ViewGroup) v).getChildAt(i), grids);
	}

	/** Waits until the grid shows the goods named, in that order. */
	private static void waitNames(Supplier<GridView> grid, String... names) {
		List<String> expected = Arrays.asList(names);
		waitFor(expected.toString(), () -> {
			GridView g = grid.get();
			// a row binds afresh on each look (loading its picture): look only once the count is right
			return g != null && g.getAdapter() != null && g.getAdapter().getCount() == names.length
					&& names(g).equals(expected);
		});
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		// A missing grid or adapter gives an empty list instead of an exception.
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			names.add(text(row(grid, i), "品名"));
		return names;
	}

	private static String textOf(Dialog d, int id) {
		return text(d.findViewById(id));
	}

	private static int dp(Activity a, int dp) {
		// Converts density-independent pixels to pixels, truncated: 300 dp at density 2.0 is 600
		// px.
		return (int) (dp * a.getResources().getDisplayMetrics().density);
	}
}
