/*
 * A base fragment that subclasses fill in by overriding the empty hooks. inflateView sets rootView
 * from a layout and then calls initViews and initListeners, in that order. The view helpers and
 * the click registration all read rootView. The handler passes each message to the overridable
 * handleMessage on the main thread.
 */
package com.alvivan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A fragment with a layout, a handler whose messages go to handleMessage, and click registration.
 * onBackPressed returns true when the fragment used the back press itself.
 */
public class TNormalFragment extends TFragment implements View.OnClickListener {

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even when a message is sent
	 * from a background thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			TNormalFragment.this.handleMessage(msg);
		}
	};

	protected void handleMessage(Message message) {
	}

	protected View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int layout) {
		// false means the view is not added to container yet; the container only supplies the
		// layout params.
		rootView = inflater.inflate(layout, container, false);
		// rootView must be set first, since hooks that call findView read it.
		initViews();
		initListeners();
		return rootView;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * Before inflateView runs, rootView is null and this throws NullPointerException.
	 */
	protected View findView(int id) {
		return rootView.findViewById(id);
	}

	protected TextView findTextView(int id) {
		return (TextView) findView(id);
	}

	/**
	 * Clicks on the view go to this fragment's onClick, which subclasses override. An id that is
	 * not in the layout throws NullPointerException here.
	 */
	protected View registerClickView(int id) {
		final View view = findView(id);
		view.setOnClickListener(this);
		return view;
	}

	protected Button registerClickButton(int id) {
		return (Button) registerClickView(id);
	}

	@Override
	public void onClick(View v) {
	}

	public boolean onBackPressed() {
		return false;
	}
}
