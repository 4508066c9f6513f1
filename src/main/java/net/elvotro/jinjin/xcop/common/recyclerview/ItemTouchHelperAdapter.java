/*
 * Callbacks an adapter implements to apply item moves and dismissals.
 */
package net.elvotro.jinjin.xcop.common.recyclerview;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
