/*
 * Stand-in for the Fast framework's tab view (served by no registry): a row of heads (icon, title,
 * a badge "headNum", a cursor line) and one page per tab, a FrameLayout holding that tab's Fragment.
 * One page is shown at a time; tapping a head selects its tab.
 */
package Fast.View;

import Fast.Activity.BaseFragmentV1;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabFramentViewV1 extends LinearLayout {

	/** T123: the head row above the pages; T321: the pages above the head row (bottom tabs). */
	public enum Direction { T123, T321 }

	public interface OnTabListener {
		void onPageSelected(View head, View page, int index);

		void onBindItem(View head, View headNum, View page, int index);
	}

	private static class Tab {
		String title;
		int icon, iconSelected;
		Fragment fragment;
		View head, page, cursor;
		TextView text, num;
		ImageView image;
	}

	private final List<Tab> tabs = new ArrayList<Tab>();
	private OnTabListener listener;
	private Direction direction = Direction.T123;
	private int index, headWidth, headNumRes, headHeight = 45, iconHeight = 25, cursorHeight = 2;
	private String textColor = "#666666", textColorSelected = "#000000", cursorColor;

	public TabFramentViewV1(Context context) {
		this(context, null);
	}

	public TabFramentViewV1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addTab(String title, int iconNormal, int iconSelected, Fragment fragment) {
		Tab t = new Tab();
		t.title = title;
		t.icon = iconNormal;
		t.iconSelected = iconSelected;
		t.fragment = fragment;
		tabs.add(t);
	}

	public void addTab(String title, Fragment fragment) {
		addTab(title, 0, 0, fragment);
	}

	/** Width of each head in dp (the row scrolls when wider than the view); 0 shares the width. */
	public void setHeadScrollWitdh(int dp) { headWidth = dp; }

	public void setHeadNumRes(int drawable) { headNumRes = drawable; }

	public void setHeadHeight(int dp) { headHeight = dp; }

	public void setHeadTextColor(String normal, String selected) {
		textColor = normal;
		textColorSelected = selected;
	}

	public void setHeadIconHeight(int dp) { iconHeight = dp; }

	public void setCursorHeight(int dp) { cursorHeight = dp; }

	public void setCursorColor(String color) { cursorColor = color; }

	public void setDirection(Direction direction) { this.direction = direction; }

	/** Builds the heads and pages, adds every fragment, calls onBindItem for each tab, then selects tab 0. */
	public void Bind(OnTabListener listener) {
		this.listener = listener;
		Context c = getContext();
		LinearLayout row = new LinearLayout(c);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		HorizontalScrollView scroll = new HorizontalScrollView(c);
		scroll.setFillViewport(true);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.addView(row, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		FrameLayout body = new FrameLayout(c);
		FragmentTransaction ft = ((Activity) c).getFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.size(); i++) {
			final int at = i;
			Tab t = tabs.get(i);
			FrameLayout head = new FrameLayout(c);
			LinearLayout box = new LinearLayout(c);
			box.setOrientation(VERTICAL);
			box.setGravity(Gravity.CENTER);
			if (t.icon != 0) {
				t.image = new ImageView(c);
				box.addView(t.image, new LayoutParams(dp(iconHeight), dp(iconHeight)));
			}
			t.text = new TextView(c);
			t.text.setText(t.title);
			t.text.setTextSize(t.icon != 0 ? 12 : 15);
			box.addView(t.text);
			head.addView(box, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			t.cursor = new View(c);
			t.cursor.setBackgroundColor(Color.parseColor(cursorColor != null ? cursorColor : textColorSelected));
			head.addView(t.cursor, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(cursorHeight), Gravity.BOTTOM));
			t.num = new TextView(c);
			t.num.setTextSize(10);
			t.num.setTextColor(Color.WHITE);
			t.num.setGravity(Gravity.CENTER);
			t.num.setMinWidth(dp(16));
			if (headNumRes != 0)
				t.num.setBackgroundResource(headNumRes);
			t.num.setVisibility(GONE);
			FrameLayout.LayoutParams np = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			np.leftMargin = dp(22);
			head.addView(t.num, np);
			head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabIndex(at);
				}
			});
			row.addView(head, headWidth > 0 ? new LayoutParams(dp(headWidth), LayoutParams.MATCH_PARENT)
					: new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			t.head = head;
			t.page = new FrameLayout(c);
			t.page.setId(View.generateViewId());
			t.page.setVisibility(GONE);
			body.addView(t.page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ft.add(t.page.getId(), t.fragment);
		}
		LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(headHeight));
		LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		if (direction == Direction.T321) {
			addView(body, bodyParams);
			addView(scroll, headParams);
		} else {
			addView(scroll, headParams);
			addView(body, bodyParams);
		}
		ft.commitNow();
		for (int i = 0; i < tabs.size(); i++) {
			Tab t = tabs.get(i);
			listener.onBindItem(t.head, t.num, t.page, i);
		}
		setTabIndex(0);
	}

	/** Shows tab i: its head in the selected colour and icon, its page, then onPageSelected. */
	public void setTabIndex(int i) {
		index = i;
		for (int k = 0; k < tabs.size(); k++) {
			Tab t = tabs.get(k);
			boolean on = k == i;
			t.text.setTextColor(Color.parseColor(on ? textColorSelected : textColor));
			if (t.image != null)
				t.image.setImageResource(on ? t.iconSelected : t.icon);
			t.cursor.setVisibility(on ? VISIBLE : INVISIBLE);
			t.page.setVisibility(on ? VISIBLE : GONE);
		}
		Tab t = tabs.get(i);
		listener.onPageSelected(t.head, t.page, i);
	}

	public int getTabIndex() {
		return index;
	}

	/** Runs the shown fragment's _OnRefresh, once its _OnInit has run. */
	public void setTabOnRefresh() {
		Fragment f = tabs.get(index).fragment;
		if (f instanceof BaseFragmentV1 && ((BaseFragmentV1) f).isInit())
			((BaseFragmentV1) f)._OnRefresh();
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
