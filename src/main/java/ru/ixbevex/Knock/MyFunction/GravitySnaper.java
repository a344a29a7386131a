package ru.ixbevex.Knock.MyFunction;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the first visible item of a LinearLayoutManager list to the start edge: the left edge for
 * Gravity.START, the top edge for Gravity.TOP. Other gravities snap to the centre, as
 * LinearSnapHelper does.
 */
public class GravitySnaper extends LinearSnapHelper {
    /**
     * Gravity.TOP, START or LEFT snap to the start edge. Any other value keeps LinearSnapHelper's
     * centre snap.
     */
    private final int gravity;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public GravitySnaper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        if (!snapsToStart(layoutManager)) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] out = new int[2];
        if (gravity == Gravity.TOP) {
            OrientationHelper helper = getVerticalHelper(layoutManager);
            // Scroll distance puts the item's decorated start on the padded edge. An item at 40 px
            // with 16 px padding gives 24 px.
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        } else {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!snapsToStart(layoutManager)) {
            return super.findSnapView(layoutManager);
        }
        OrientationHelper helper = gravity == Gravity.TOP
                ? getVerticalHelper(layoutManager) : getHorizontalHelper(layoutManager);
        // snapsToStart has already required a LinearLayoutManager.
        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
        int first = linearManager.findFirstVisibleItemPosition();
        // NO_POSITION means nothing is laid out. Returning null means no snap.
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        // At the end of the list the last item is already whole: snapping back would hide it.
        if (linearManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }
        View child = layoutManager.findViewByPosition(first);
        if (child == null) {
            return null;
        }
        // The first item wins while at least half of it is still in view, otherwise the next one.
        int visible = helper.getDecoratedEnd(child) - helper.getStartAfterPadding();
        // Example: a 100 px item with 40 px still visible gives 40 < 50, so the next item is
        // chosen.
        if (visible >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        // This can be null when the next item is not laid out. That also means no snap.
        return layoutManager.findViewByPosition(first + 1);
    }

    /** True when the gravity's axis is the one the list scrolls along. */
    private boolean snapsToStart(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        if (gravity == Gravity.TOP) {
            return layoutManager.canScrollVertically();
        }
        if (gravity == Gravity.START || gravity == Gravity.LEFT) {
            return layoutManager.canScrollHorizontally();
        }
        return false;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when the helper is attached to another layout manager. A cached one would
        // measure the old manager.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Same rebuild rule as getVerticalHelper.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
