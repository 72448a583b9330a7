/*
 * A fragment whose view is built in code rather than inflated: onCreateView makes a full-size
 * ImageView, stores it as rootView, and only then runs initViews, which shows the chosen drawable
 * stretched to fill the view.
 */
package com.alvivan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows drawables[index] filling its container. The images come only through the constructor,
 * hence the suppressed warning.
 */
@SuppressLint("ValidFragment")
public class AdvertisementFragment extends TFragment {
	private final int[] drawables;
	private final int index;

	public AdvertisementFragment(int[] drawables, int index) {
		this.drawables = drawables;
		this.index = index;
	}

	@Override
	protected void initViews() {
		// The cast holds because onCreateView always sets rootView to an ImageView before this
		// runs.
		final ImageView imageView = (ImageView) rootView;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// index must be a valid position in drawables, or this throws
		// ArrayIndexOutOfBoundsException.
		imageView.setImageResource(drawables[index]);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = new ImageView(getContext());
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Runs after rootView is set, because initViews reads rootView.
		initViews();
		initListeners();
		return rootView;
	}
}
