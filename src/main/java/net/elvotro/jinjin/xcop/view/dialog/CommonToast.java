/*
 * A Toast subclass that adds only a plain constructor and behaves exactly like Toast.
 */
package net.elvotro.jinjin.xcop.view.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast type, kept by AppConfig.
 */
public class CommonToast extends Toast {
    public CommonToast(Context context) {
        super(context);
    }
}
