/*
 * Walks a view tree depth first. It drops each background's link back to its view, empties each
 * container after its children are done and clears each ImageView's drawable; a null root does
 * nothing.
 */
package net.elvotro.jinjin.xcop.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables and child views of a closed screen, so they can be collected.
 */
public class RecycleUtils {

    public void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        if (root.getBackground() != null) {
            // A null callback detaches the drawable from the view, so the drawable no longer
            // points back at it.
            root.getBackground().setCallback(null);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are handled before removeAllViews, because after that getChildAt no longer
            // reaches them.
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // An AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
