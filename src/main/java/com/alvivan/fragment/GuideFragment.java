/*
 * Runs the first-launch guide on the pager inherited from WelcomeFragment: three full-image pages,
 * the last with a button, and a zoom-out transition between them. The guide ends either through
 * that button or by dragging on the last page without moving. Either way it starts MainActivity,
 * stores first_insert as false in Preferences and finishes the host activity. Page selections
 * update the inherited indicator.
 */
package com.alvivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvivan.activity.MainActivity;
import com.alvivan.core.Preferences;
import com.alvivan.tools.tools.ImageUtils;
import com.xplore.alvivan.R;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends WelcomeFragment {
	public GuideFragment() {
	}
	
	@Override
	protected void initListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// False after a drag starts and true once the pager settles. It stays false on IDLE
			// only when a drag ended without moving to another page.
			boolean settling = false;

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					settling = false;
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					// leaving the last page by swiping opens the main screen
					if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1
							&& !settling) {
						// Example: swiping from the second page to the last goes DRAGGING,
						// SETTLING, IDLE, so settling is true on arrival and nothing fires. A
						// later drag on the last page that returns to IDLE without SETTLING opens
						// the main screen.
						final Intent intent = new Intent(getContext(),
								MainActivity.class);
						getActivity().startActivity(intent);
						Preferences.getInstance(getContext()).putBoolean(
								"first_insert", false);
						getActivity().finish();
					}
					break;

				case ViewPager.SCROLL_STATE_SETTLING:
					settling = true;
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	/**
	 * Builds the three pages from drawable resources; only the third gets a label and a click
	 * handler. updateIndicator(0) marks the first page directly instead of waiting for a page
	 * selection.
	 */
	@Override
	protected void initViews() {
		viewPager = (ViewPager) findView(R.id.fragment_guide_viewpager);
		final List<View> views = new ArrayList<View>();

		views.add(createPage(null, false, null, ImageUtils
				.decodeResource(getResources(), R.drawable.guide1), null, true));

		views.add(createPage(null, false, null,
				ImageUtils.decodeResource(getResources(), R.drawable.guide2), null, true));
		views.add(createPage(getString(R.string.start_experiencing), false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getContext(), MainActivity.class);
				getActivity().startActivity(intent);
				Preferences.getInstance(getContext()).putBoolean(
						"first_insert", false);
				getActivity().finish();
			}
		}, ImageUtils.decodeResource(getResources(), R.drawable.guide3), null, true));
		
		pagerAdapter = new ViewPagerAdapter(views);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		updateIndicator(0);
		// Passing true makes the pager draw its pages from last to first while applying the
		// transformer.
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.inflateView(inflater, container, savedInstanceState, R.layout.fragment_guide_layout);
	}
	
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	    private static final float MIN_SCALE = 0.85f;
	    private static final float MIN_ALPHA = 0.5f;

	    @Override
	    public void transformPage(View page, float position) {

	        int pageWidth = page.getWidth();
	        int pageHeight = page.getHeight();

	        if (position < -1f) { // [-Infinity,-1)
	            page.setAlpha(0f);

	        } else if (position <= 1f) { // [-1,1]
	            // Modify the default slide transition to shrink the page as well
	            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	            // Example: at position 0.1 the scale is 0.9 and alpha is 0.5 + 0.05 / 0.15 × 0.5 ≈
	            // 0.67. From 0.15 outward the scale stays at 0.85 and alpha at 0.5, until the page
	            // leaves [-1, 1] and becomes fully transparent.
	            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	            // Shifts the shrunk page toward the centre by half its lost width, less a quarter
	            // of its lost height, with the sign mirrored for pages left and right of centre.
	            if (position < 0) {
	                page.setTranslationX(horzMargin - vertMargin / 2);
	            } else {
	                page.setTranslationX(-horzMargin + vertMargin / 2);
	            }

	            // Scale the page down (between MIN_SCALE and 1)
	            page.setScaleX(scaleFactor);
	            page.setScaleY(scaleFactor);

	            // Fade the page relative to its size.
	            page.setAlpha(MIN_ALPHA +
	                    (scaleFactor - MIN_SCALE) /
	                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            page.setAlpha(0f);
	        }
	    }	    
	}
}
