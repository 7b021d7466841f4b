/*
 * Feeds a ViewPager one page per fragment from the list given at construction, with each title
 * read by position from a parallel array; only the list's size sets the page count, so the titles
 * array may be shorter than the fragment list.
 */
package com.torbero.supplier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment; a page without a title gets an empty one.
 */
public class SlidingTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public SlidingTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.length ? titles[position] : "";
    }
}
