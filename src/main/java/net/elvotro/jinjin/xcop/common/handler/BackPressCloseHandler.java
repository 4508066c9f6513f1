/*
 * Implements press-back-twice-to-exit for one activity: a first press shows a toast and opens a
 * 2000 ms window, and a second press inside that window either finishes the activity or, in the
 * named-method form, invokes a no-argument method on it by reflection. The last press time is
 * shared, so both forms use the same window.
 */
package net.elvotro.jinjin.xcop.common.handler;

import android.app.Activity;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.util.Util;

public class BackPressCloseHandler {
	
	protected static final int BACK_PRESS_VALID_TIME = 2000;
	/**
	 * Starts at 0, so the first press (current time far above 2000) always takes the toast branch,
	 * which also ensures mToast is set before the cancel in onBackPressed(String).
	 */
	private long mBackKeyPressedTime = 0;
	private Toast mToast;
	private Activity mActivity;
	private Util mUtil = new Util();
	
	public BackPressCloseHandler(Activity activity) {
		this.mActivity = activity;
	}
 
	public void onBackPressed() {
		if (System.currentTimeMillis() > mBackKeyPressedTime + BACK_PRESS_VALID_TIME) {
			mBackKeyPressedTime = System.currentTimeMillis();
			showGuide();
		} else if (System.currentTimeMillis() <= mBackKeyPressedTime + BACK_PRESS_VALID_TIME) {
			mActivity.finish();
		}
	}
	
	public void onBackPressed(String methodName) {

		if (System.currentTimeMillis() > mBackKeyPressedTime + BACK_PRESS_VALID_TIME) {
			mBackKeyPressedTime = System.currentTimeMillis();
			showGuide();
		} else if (System.currentTimeMillis() <= mBackKeyPressedTime + BACK_PRESS_VALID_TIME) {
			runMethod(methodName);
			mToast.cancel();
		}
	}
 
	private void showGuide() {
		mToast = mUtil.setShowToast(mActivity, mUtil.getString(mActivity, R.string.toast_app_exit),Toast.LENGTH_SHORT);
	}
	
	/**
	 * Tries a public method, including inherited ones, first, then one declared on the activity's
	 * own class made accessible; lookup or invocation failures are only printed.
	 */
	private void runMethod(String callMethodName)
	{
		try 
        {
        	Method doCall = null;
        	try{
        		doCall = mActivity.getClass().getMethod(callMethodName);
        	}catch (NoSuchMethodException e) {
        	  // not public: fall back to a declared method of the activity class
        	  doCall = mActivity.getClass().getDeclaredMethod(callMethodName);
        	  doCall.setAccessible(true);
			}
        	doCall.invoke(mActivity);
        }
        catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
