/*
 * Adds horizontal gaps around RecyclerView items. Each item gets the spacing value on its right,
 * and only the item at firstPosition also gets it on its left, so a horizontal row has equal gaps
 * at both ends and between items.
 */
package com.aldelin.voip.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int firstPosition;

    public ItemSpacingDecoration(int spacing, boolean reverse, int firstPosition) {
        this.spacing = spacing;
        this.firstPosition = firstPosition;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Positions are counted from firstPosition. For example, with firstPosition 0 and spacing
        // 10, item 0 gets 10 left and 10 right, while item 1 gets 0 left and 10 right.
        int currPosition = parent.getChildAdapterPosition(view) - firstPosition;
        outRect.left = 0;
        outRect.right = spacing;
        outRect.top = 0;
        outRect.bottom = 0;
        if (currPosition == 0) {
            outRect.left = spacing;
        }
    }
}
