/*
 * Reads "first_insert", which defaults to true. Once it is false, the home screen starts and this
 * activity finishes. Otherwise GuideFragment fills the content view; it is added only on a fresh
 * start, because a restored one is already there.
 */
package com.alvivan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alvivan.core.Preferences;
import com.alvivan.fragment.GuideFragment;
import com.alvivan.tools.activitytools.XploreFragmentActivity;

/**
 * The launcher: the guide on the first run, the home screen after it.
 */
public class WelcomeActivity extends XploreFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Preferences.getInstance(this).getBoolean("first_insert", true)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            addFragment(android.R.id.content, new GuideFragment(), null);
        }
    }
}
