/*
 * Copies each file's select field into a flags array and shows one ImageShowFragment per file in
 * the pager. The checkbox is kept in step with the flag of the shown page. Checkbox clicks write
 * into the array and never into the file nodes, so edits reach the caller only through the
 * returned result.
 */
package com.alvivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.alvivan.adapter.node.LocalFileNode;
import com.alvivan.fragment.ImageShowFragment;
import com.alvivan.tools.tools.NameUtil;
import com.xplore.alvivan.R;

import java.util.List;

/**
 * Pages through "app_file_show_photo_list" from position "integer", with a select toggle for the
 * shown file. It always returns RESULT_OK with the select flags in list order ("booleanArray")
 * and "BOOLEAN": true from the done button, false on back.
 */
public class PhotoPreviewSelectActivity extends XploreActivity {

    private ViewPager viewPager = null;
    private CheckBox selectBox = null;
    private List<LocalFileNode> files = null;
    private boolean[] flags = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_select_layout);
        files = getIntent().getParcelableArrayListExtra("app_file_show_photo_list");
        // There is one flag per file at the same index, so the pager position indexes both the
        // flags and the files.
        flags = new boolean[files.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = files.get(i).select;
        }
        initViews();
        bindListeners();
        viewPager.setCurrentItem(getIntent().getIntExtra("integer", 0));
        // When the start position is already the current item, no page change is reported, so the
        // box is set here rather than left to onPageSelected.
        selectBox.setChecked(flags[viewPager.getCurrentItem()]);
    }

    @Override
    protected void initViews() {
        viewPager = find(R.id.photo_preview_viewpager);
        selectBox = findClickable(R.id.photo_preview_select_checkbox);
        setClickListener(R.id.back_button);
        setClickListener(R.id.photo_preview_done_button);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String path = files.get(position).file.filePath;
                return new ImageShowFragment(path, NameUtil.getFileName(path));
            }

            @Override
            public int getCount() {
                return files.size();
            }
        });
    }

    @Override
    protected void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // setChecked does not fire the click listener, so showing a page's flag leaves the
                // array unchanged.
                selectBox.setChecked(flags[position]);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_preview_select_checkbox:
                // The checkbox has already toggled itself when its click listener runs, so
                // isChecked gives the new state.
                flags[viewPager.getCurrentItem()] = selectBox.isChecked();
                break;
            case R.id.photo_preview_done_button:
                returnResult(true);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Even a back press hands the edited flags to the caller. The caller tells the two cases
        // apart only by the BOOLEAN extra.
        returnResult(false);
    }

    private void returnResult(boolean done) {
        Intent data = new Intent();
        data.putExtra("booleanArray", flags);
        data.putExtra("BOOLEAN", done);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
