/*
 * Callbacks for the stages of a pull-to-refresh gesture: start with heights, move by an amount,
 * refresh, release, complete and reset.
 */
package com.ixtanix.library.ui.irecyclerview;

public interface RefreshTrigger {
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    void onRelease();

    void onComplete();

    void onReset();
}
