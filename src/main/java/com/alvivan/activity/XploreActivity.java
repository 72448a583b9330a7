package com.alvivan.activity;

import com.alvivan.tools.activitytools.XploreFragmentActivity;

/**
 * A screen that builds its views in initViews and wires them in bindListeners.
 */
public abstract class XploreActivity extends XploreFragmentActivity {

    protected void initViews() {
    }

    protected void bindListeners() {
    }
}
