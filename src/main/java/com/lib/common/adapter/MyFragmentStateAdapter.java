/*
 * Feeds a ViewPager from a list of fragments that the caller supplies. Page n is element n, and
 * the page count is the size of the list.
 */
package com.lib.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 中按顺序显示给定 Fragment 的适配器
 */
public class MyFragmentStateAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so later changes to the caller's list reach the pager only after
     * notifyDataSetChanged.
     */
    private final ArrayList<Fragment> fragments;

    public MyFragmentStateAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
