/*
 * Keeps fragments and their titles in two parallel lists filled by addFragment, so one position
 * indexes both. The pager reads items, count and titles from these lists, and a fragment can also
 * be found by its title.
 */
package com.zalralor.framework;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments, each under a tab title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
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
        return titles.get(position);
    }

    /**
     * -1 when no tab has this title.
     */
    public int getPositionByTitle(String title) {
        // An exact, case-sensitive match; with duplicate titles, the first one added wins.
        return titles.indexOf(title);
    }

    public Fragment getFragmentByTitle(String title) {
        int position = getPositionByTitle(title);
        // A title that was never added gives null here, not an exception.
        return position == -1 ? null : fragments.get(position);
    }
}
