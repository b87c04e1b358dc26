package com.galvavio.mobile.ui.lobby.models.sections;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pager snap helper that snaps the target child so that its right edge
 * lines up with the right edge of the RecyclerView.
 */

public class CustomSnapHelper extends PagerSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView){
        int right = layoutManager.getDecoratedLeft(targetView); //gets where to snap child, left
        int width = layoutManager.getWidth() - targetView.getWidth(); //calculates the width of the child bounds

        // Example: child left at 100, container 1080 wide, child 864 wide. The target left is 1080
        // - 864 = 216, so it scrolls by 100 - 216 = -116. Snapping is horizontal only, so dy is
        // always 0.
        return new int[]{right - width, 0}; //aligns right
    }

    private int getDistance(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper){
        int childStart = helper.getDecoratedStart(targetView);
        int containerStart = helper.getStartAfterPadding();
        return childStart - (helper.getEnd() - targetView.getWidth());
    }


}
