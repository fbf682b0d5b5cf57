package com.valtavo.iprovpn.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Shows fragments in one container of an activity's FragmentManager. Transactions are committed
 * (they show once the main looper runs them); back-stack pops run at once, so the caller sees the
 * new top fragment straight after popBackStack().
 */
public class FragmentNavigator {

    private FragmentManager fragmentManager;
    private int containerId;

    public FragmentNavigator() {
    }

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void replaceFragmentWithBackStack(Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment) {
        addFragmentTv(fragment, containerId);
    }

    public void addFragmentTv(Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .add(containerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void popBackStack() {
        fragmentManager.popBackStackImmediate();
    }

    public void clearAllFragments() {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The fragment shown in the container, else the last one added. */
    public Fragment getTopFragment() {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment == null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (!fragments.isEmpty()) {
                fragment = fragments.get(fragments.size() - 1);
            }
        }
        return fragment;
    }

    public int getFragmentCountInBackStack() {
        return fragmentManager.getBackStackEntryCount();
    }
}
