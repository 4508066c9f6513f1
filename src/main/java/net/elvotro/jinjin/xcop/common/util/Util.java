/*
 * Stateless helpers, so callers can create a new Util wherever they need one. All preferences go
 * to one private file named after the package, so the same key set on one screen is read back on
 * any other. The conversions never throw: null becomes "", a bad number 0 and bad JSON a partial
 * list.
 */
package net.elvotro.jinjin.xcop.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Small helpers shared by the screens: view lookups, strings, preferences, toasts, activity calls
 * without transitions and the conversions the socket replies need.
 */
public class Util {

    public View getView(Activity act, int id) {
        return act.findViewById(id);
    }

    public TextView getTextView(Activity act, int id) {
        return (TextView) act.findViewById(id);
    }

    public Button getButton(Activity act, int id) {
        return (Button) act.findViewById(id);
    }

    public LinearLayout getLinearLayout(Activity act, int id) {
        return (LinearLayout) act.findViewById(id);
    }

    public String getString(Context ctx, int id) {
        return ctx.getString(id);
    }

    /**
     * A string resource looked up by its name, "" when no such resource exists.
     */
    public String getStringValues(Context ctx, String name) {
        // getIdentifier returns 0 when no resource has that name, and that case becomes "".
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }

    private SharedPreferences getPreferences(Context ctx) {
        // One file named after the package, private to the app, holds every key.
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setPreferences(Context ctx, String key, String value) {
        // apply writes to disk in the background, but getPreferences sees the new value at once.
        getPreferences(ctx).edit().putString(key, value).apply();
    }

    /**
     * "" when the key was never set, so callers can compare with equals.
     */
    public String getPreferences(Context ctx, String key) {
        return getPreferences(ctx).getString(key, "");
    }

    /**
     * The shown toast is returned so the caller can cancel it early.
     */
    public Toast setShowToast(Context ctx, String msg, int duration) {
        Toast toast = Toast.makeText(ctx, msg, duration);
        toast.show();
        return toast;
    }

    public void callActivityNoAnim(Activity act, Intent intent) {
        act.startActivity(intent);
        // With 0 and 0 right after the start call, the switch has no animation; the override has
        // to come after the start.
        act.overridePendingTransition(0, 0);
    }

    public void callActivityForResultNoAnim(Activity act, Intent intent, int requestCode) {
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(0, 0);
    }

    /**
     * For example, null gives "" and the Integer 12 gives "12".
     */
    public String null2string(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public String null2empty(String str) {
        return null2string(str);
    }

    /**
     * Goes through the text form: the Integer 7 becomes "7" and then 7, while the Double 1.5
     * becomes "1.5" and then 0.
     */
    public int null2int(Object obj) {
        return str2int(null2string(obj));
    }

    /**
     * 0 when the text is not a whole number.
     */
    public int str2int(String str) {
        try {
            // The trim lets " 42 " parse as 42; null and "" throw inside the try and give 0.
            return Integer.parseInt(null2string(str).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A JSON array of objects to a list of maps; each map keeps the order of its object's keys.
     * Invalid JSON gives the entries read so far.
     */
    public ArrayList<HashMap<String, Object>> jsonToArrayListMap(String json) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object throws here, which ends the loop; maps added
                // before it stay in the list.
                JSONObject object = array.getJSONObject(i);
                // A LinkedHashMap, though typed as HashMap, keeps the keys in the order
                // object.keys() gives them.
                HashMap<String, Object> map = new LinkedHashMap<String, Object>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep their org.json types: String, Integer, nested JSONObject or
                    // JSONArray, or JSONObject.NULL.
                    map.put(key, object.get(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The keys of every map, in list order and then key order.
     */
    public ArrayList<String> convHashMapKeytoList(ArrayList<HashMap<String, Object>> list) {
        ArrayList<String> keys = new ArrayList<String>();
        for (HashMap<String, Object> map : list) {
            // Duplicates stay: two maps that both have key "a" give ["a", "a"].
            keys.addAll(map.keySet());
        }
        return keys;
    }

    public void setRefreshImage(Context ctx, String path, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An unreadable or missing file decodes to null, and the image view then keeps what it
        // showed before.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public float getDisplayScale(Activity act) {
        // Pixels per dp, for example 2.0 where one dp is two pixels.
        return act.getResources().getDisplayMetrics().density;
    }

    public String getMyDisplayHeight(Activity act) {
        return String.valueOf(getDisplayMetrics(act).heightPixels);
    }

    public String getMyDisplayWidth(Activity act) {
        return String.valueOf(getDisplayMetrics(act).widthPixels);
    }

    private DisplayMetrics getDisplayMetrics(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Filled from the default display of the activity's window; the callers above return its
        // sizes as text.
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
