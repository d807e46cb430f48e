/*
 * Opens MainActivity, waits until the home grid's adapter holds at least one item, then prints
 * which of the four tab labels appear anywhere on screen and one line per grid row built from the
 * inherited row and text helpers. Finally it draws the whole window into a bitmap and writes it as
 * a PNG.
 */
package com.zalvalio.jiudeng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric against the stub shop server, prints what the home screen
 * shows and saves a picture of it as target/start.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity main = open(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// The null check must come first because the grid has no adapter until one is set, and
		// printing before items arrive would list no goods.
		waitFor("the home page's goods", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		System.out.println("== Screen: " + main.getClass().getSimpleName() + " (stub shop at " + server.host() + ")");
		System.out.println("Tabs:");
		// A tab is printed only if some TextView's text equals its label exactly; labels that are
		// not found are skipped without notice.
		for (String tab : new String[] { "首页", "分类", "购物车", "我的" })
			if (hasText(main.getWindow().getDecorView(), tab))
				System.out.println("  " + tab);
		System.out.println("Goods:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = row(grid, i);
			System.out.println("  " + text(row, "品名") + "  " + text(row, "本站价") + " 元/" + text(row, "单位"));
		}
		View root = main.getWindow().getDecorView();
		// The window must already be laid out, because createBitmap throws when the width or
		// height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The buildDir system property picks the folder, otherwise target relative to the working
		// directory; that folder must already exist or FileOutputStream throws.
		File out = new File(System.getProperty("buildDir", "target"), "start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Picture of the screen: " + out.getAbsolutePath());
	}

	/**
	 * Searches depth-first and stops at the first match; contentEquals compares the CharSequence
	 * directly, so styled text also matches.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
