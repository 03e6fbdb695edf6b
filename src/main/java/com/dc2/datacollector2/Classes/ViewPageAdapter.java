/*
 * Holds the pages of a ViewPager2 as two parallel lists, fragments and their tab titles, filled by
 * addFragment in the order the pages appear; createFragment and getTitle read the same position
 * from each list, and getItemCount follows the number of fragments added.
 */
package com.dc2.datacollector2.Classes;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager2, each a fragment with its tab title, in the order they are added.
 */
public class ViewPageAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPageAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    /**
     * Adding a page does not notify the adapter of the change.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public String getTitle(int position) { return titles.get(position); }

    /**
     * Returns the instance stored by addFragment, not a new fragment.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) { return fragments.get(position); }

    @Override
    public int getItemCount() { return fragments.size(); }
}
