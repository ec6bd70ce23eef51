/*
 * Hands ViewPager2 two fragments built by the caller: position 0 gets the info fragment and every
 * other position gets the chapter fragment, so the count stays fixed at two.
 */
package com.welrolia.id.ui.comic.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The comic screen's two tabs: position 0 the info, position 1 the chapters.
 */
public class ComicDetailPager extends FragmentStateAdapter {

    private final Fragment info;
    private final Fragment chapter;

    public ComicDetailPager(FragmentActivity activity, Fragment info, Fragment chapter) {
        super(activity);
        this.info = info;
        this.chapter = chapter;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call returns the same instance that was passed in, not a new fragment; any position
        // other than 0, including out-of-range ones, falls to the chapter fragment.
        return position == 0 ? info : chapter;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

}
