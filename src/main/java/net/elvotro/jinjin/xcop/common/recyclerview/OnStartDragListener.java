/*
 * Callback asking a listener to start dragging the given row.
 */
package net.elvotro.jinjin.xcop.common.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
