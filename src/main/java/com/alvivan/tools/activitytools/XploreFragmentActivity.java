/*
 * A base activity that subclasses fill in by overriding the empty hooks. The find helpers cast the
 * result of findViewById to whatever type the caller expects. The findClickable variants also make
 * this activity the view's click listener, so every registered view reports to the one onClick.
 * The handler passes messages to handleMessage on the main thread.
 */
package com.alvivan.tools.activitytools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the app's screens: a handler whose messages go to handleMessage, view lookups that can
 * register this screen as the click listener, and fragment hosting.
 */
public abstract class XploreFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread wherever a message is
     * posted from.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            XploreFragmentActivity.this.handleMessage(msg);
        }
    };

    protected void handleMessage(Message message) {
    }

    protected void setupViews() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The cast to T is unchecked. If the id belongs to another view type, ClassCastException is
     * thrown where the caller stores the result.
     */
    protected <T extends View> T find(int id) {
        return findViewById(id);
    }

    /**
     * Throws NullPointerException when the id is not in the current layout.
     */
    protected <T extends View> T findClickable(int id) {
        T view = find(id);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Used only to register the click listener; the view itself is dropped.
     */
    protected void setClickListener(int id) {
        findClickable(id);
    }

    protected RelativeLayout findLayout(int id) {
        return find(id);
    }

    /**
     * The view must really be a RelativeLayout, or the caller gets ClassCastException.
     */
    protected RelativeLayout findClickableLayout(int id) {
        return findClickable(id);
    }

    protected Button findButton(int id) {
        return find(id);
    }

    protected Button findClickableButton(int id) {
        return findClickable(id);
    }

    protected TextView findTextView(int id) {
        return find(id);
    }

    protected TextView findClickableTextView(int id) {
        return findClickable(id);
    }

    protected ImageView findImageView(int id) {
        return find(id);
    }

    protected void addFragment(int containerId, Fragment fragment, String tag) {
        // commit schedules the transaction rather than running it, so the fragment is not attached
        // when this returns. Calling it after the activity has saved its state throws
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }
}
