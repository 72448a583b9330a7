package com.alvivan.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the app's fragments. A full-screen fragment hides the status bar while it is shown, an
 * immersive one the navigation bar too.
 */
public abstract class TFragment extends Fragment {
	protected View rootView = null;

	protected abstract void initViews();

	protected abstract void initListeners();

	protected boolean isFullScreen() {
		return false;
	}

	protected boolean isImmersive() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFullScreen()) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (isImmersive()) {
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
}
