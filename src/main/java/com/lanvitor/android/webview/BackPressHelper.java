/*
 * Routes a back press through the visible TowerFragments before the activity handles it.
 * onBackPressed walks the child fragment managers to find the deepest TowerFragment that is
 * resumed, shown and visible to the user. It then offers the press to that fragment and its
 * TowerFragment ancestors through goBack. Only when none of them takes it does handleBack run,
 * which calls a registered listener or else pops the back stack or finishes the activity.
 */
package com.lanvitor.android.webview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * back helper
 *
 */

public class BackPressHelper {
    /**
     * Optional final fallback; when set, it replaces pop-or-finish entirely rather than running
     * alongside it.
     */
    private OnBackPressedListener listener;
    private FragmentActivity activity;

    public BackPressHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        TowerFragment frag = findResumedFragment(null, activity.getSupportFragmentManager());

        if (!dispatchBackPressed(frag)) {
            handleBack();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.listener = listener;
    }

    void handleBack() {
        if (listener == null) {
            popOrFinish();
            return;
        }

        listener.onPressed();
    }

    private void popOrFinish() {
        // More than one entry is needed to pop; with a count of 1 or 0 the activity finishes
        // instead of popping its last entry.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        } else {
            activity.finish();
        }
    }

    /**
     * find the deepest resumed Fragment
     *
     * @param resumed currently resumed
     * @param manager the manager searching for the next resumed Fragment
     * @return the deepest resumed TowerFragment
     */
    TowerFragment findResumedFragment(TowerFragment resumed, FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            // Scans from the end so the most recently added qualifying fragment wins; the
            // recursion returns its deepest qualifying descendant, or the fragment itself when no
            // child qualifies, and a null start stays null when nothing qualifies.
            for (int i = fragments.size() - 1; i >= 0; --i) {
                Fragment frag = fragments.get(i);
                if (frag instanceof TowerFragment) {
                    TowerFragment towerFrag = (TowerFragment) frag;
                    if (towerFrag.isResumed() && !towerFrag.isHidden() && towerFrag.getUserVisibleHint()) {
                        resumed = findResumedFragment(towerFrag, towerFrag.getChildFragmentManager());
                        break;
                    }
                }
            }
        }

        return resumed;
    }

    /**
     * try dispatching back press to TowerFragment
     *
     * @return true if dispatch the current back pressed event to TowerFragment
     */
    boolean dispatchBackPressed(TowerFragment resumedFrag) {
        if (resumedFrag == null) {
            return false;
        }

        // TowerFragment.goBack in this document always returns true, so the deepest resumed
        // fragment consumes the press and the climb to parents only matters for overriding
        // subclasses.
        if (resumedFrag.goBack()) {
            return true;
        }

        // Climbing to the parent lets an outer TowerFragment handle the press when an inner one
        // declines; the climb stops at the top fragment.
        TowerFragment preResumedFrag = (TowerFragment) resumedFrag.getParentFragment();
        return preResumedFrag != null
                && dispatchBackPressed(preResumedFrag);
    }

    public interface OnBackPressedListener {
        void onPressed();
    }
}
