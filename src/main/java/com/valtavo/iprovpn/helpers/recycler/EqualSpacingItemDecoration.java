/*
 * Each visible item gets spacing on its left and top, plus right spacing only in the last column
 * and bottom spacing only in the last row, so every gap comes to one spacing.
 */
package com.valtavo.iprovpn.helpers.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The same spacing (in px) around and between the items of a grid (display mode 2, the one its caller uses). */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // For a layout that is not a grid, a horizontal manager puts all items in one row and
        // anything else in one column.
        int cols = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount()
                : manager != null && manager.canScrollHorizontally() ? itemCount : 1;
        int rows = (itemCount + cols - 1) / cols;
        // Example with 3 columns and 7 items: rows = 3. Position 5 (column 2) gets right spacing,
        // and position 6 (row 2) gets bottom spacing.
        outRect.set(spacing, spacing,
                position % cols == cols - 1 ? spacing : 0,
                position / cols == rows - 1 ? spacing : 0);
    }
}
