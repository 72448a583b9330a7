package com.alvivan.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xplore.alvivan.R;

import java.util.List;

/**
 * Pages of pictures in a ViewPager, with a row of dots below them that marks the shown page.
 * Subclasses fill viewPager and pagerAdapter from the layout they inflate, which holds
 * R.id.welcome_indicator_layout.
 */
public class WelcomeFragment extends TNormalFragment {
	protected ViewPager viewPager = null;
	protected ViewPagerAdapter pagerAdapter = null;

	/**
	 * A page showing image, cropped to fill the page when fillPage is set, else fitted inside it.
	 * A buttonText adds a button at the top or the bottom of the page that calls listener; a null
	 * buttonBackground gives it the blue one.
	 */
	protected View createPage(String buttonText, boolean buttonAtTop,
			View.OnClickListener listener, Bitmap image, Drawable buttonBackground,
			boolean fillPage) {
		final FrameLayout page = new FrameLayout(getContext());
		final ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(fillPage ? ImageView.ScaleType.CENTER_CROP
				: ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(image);
		page.addView(imageView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (buttonText != null) {
			final Button button = new Button(getContext());
			button.setText(buttonText);
			button.setTextColor(Color.WHITE);
			button.setBackground(buttonBackground != null ? buttonBackground
					: getResources().getDrawable(R.drawable.blue_radius));
			button.setOnClickListener(listener);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | (buttonAtTop ? Gravity.TOP : Gravity.BOTTOM));
			params.topMargin = params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_40);
			page.addView(button, params);
		}
		return page;
	}

	/**
	 * One dot per page; the dot of position is drawn selected.
	 */
	protected void updateIndicator(int position) {
		final LinearLayout indicator = (LinearLayout) findView(R.id.welcome_indicator_layout);
		indicator.removeAllViews();
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			final ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.welcome_indicator_dot);
			dot.setPadding(8, 8, 8, 8);
			dot.setSelected(i == position);
			indicator.addView(dot);
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private final List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
