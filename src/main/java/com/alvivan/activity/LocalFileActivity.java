/*
 * Adds the drafts fragment under the tag "drafts" on first creation and looks it up by that tag
 * after a recreate.
 */
package com.alvivan.activity;

import android.os.Bundle;

import com.alvivan.fragment.DraftsFragment;
import com.alvivan.tools.activitytools.XploreFragmentActivity;
import com.xplore.alvivan.R;

/**
 * Hosts the drafts grid. Back goes to the fragment first, which uses it to leave edit mode.
 */
public class LocalFileActivity extends XploreFragmentActivity {
    private DraftsFragment draftsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_layout);
        // After a recreate, the fragment manager restores the fragment itself. Adding it here
        // would stack a second copy.
        if (savedInstanceState == null) {
            draftsFragment = new DraftsFragment();
            addFragment(R.id.activity_local_file_container_layout, draftsFragment, "drafts");
        } else {
            draftsFragment = (DraftsFragment) getSupportFragmentManager().findFragmentByTag("drafts");
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it used the press. Only otherwise does the default
        // handling run, which finishes the activity.
        if (!draftsFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
