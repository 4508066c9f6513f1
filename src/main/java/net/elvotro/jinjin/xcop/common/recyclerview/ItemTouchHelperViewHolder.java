/*
 * Callbacks a row view holder receives when selected and when cleared.
 */
package net.elvotro.jinjin.xcop.common.recyclerview;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
