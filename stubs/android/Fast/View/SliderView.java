/*
 * Stand-in for the Fast framework's picture slider (served by no registry): one ImageView per url,
 * one shown at a time, moving on to the next by itself every few seconds while on screen. The
 * SliderEvent fills each image (Item_View), hears each move (Item_Changed) and taps (Item_Click).
 */
package Fast.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SliderView extends LinearLayout {

	public interface SliderEvent {
		void Item_Click(View view, int position);

		void Item_View(View view, Object value, int position);

		void Item_Changed(View view, Object value, int position);
	}

	private static final int DELAY = 4000;
	private final List<String> urls = new ArrayList<String>();
	private final List<ImageView> images = new ArrayList<ImageView>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SliderEvent event;
	private int index;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			show((index + 1) % images.size());
			if (event != null)
				event.Item_Changed(images.get(index), urls.get(index), index);
			handler.postDelayed(this, DELAY);
		}
	};

	public SliderView(Context context) {
		this(context, null);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addSliderImageUrls(String[] imageUrls) {
		for (String url : imageUrls) {
			final int position = images.size();
			ImageView image = new ImageView(getContext());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (event != null)
						event.Item_Click(v, position);
				}
			});
			urls.add(url);
			images.add(image);
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (event != null)
				event.Item_View(image, url, position);
		}
		show(index);
		start();
	}

	/** Sets the event and calls its Item_View for the images already added. */
	public void setSliderEvent(SliderEvent event) {
		this.event = event;
		for (int i = 0; i < images.size(); i++)
			event.Item_View(images.get(i), urls.get(i), i);
	}

	private void show(int position) {
		index = position;
		for (int i = 0; i < images.size(); i++)
			images.get(i).setVisibility(i == position ? VISIBLE : GONE);
	}

	private void start() {
		handler.removeCallbacks(next);
		if (images.size() > 1 && isAttachedToWindow())
			handler.postDelayed(next, DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
