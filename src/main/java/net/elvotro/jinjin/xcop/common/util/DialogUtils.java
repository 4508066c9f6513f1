/*
 * Builds, shows and returns Android AlertDialogs in a few fixed shapes: a single-choice list, a
 * one-button alert and a two-button confirm, with string or string-resource overloads. Every
 * method calls show() before returning, so the caller gets an already visible dialog it can keep
 * and dismiss later. All but the single-choice list call setCancelable(false), so a back press
 * cannot close them and the user must press a button.
 */
package net.elvotro.jinjin.xcop.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class DialogUtils {
	
	private static String TAG="DialogUtils";

	/**
	 * Tapping an item calls click with that item's index, but the list does not close on a tap, so
	 * click must dismiss the dialog itself if needed; a tap outside the dialog cancels it.
	 */
	public static AlertDialog showSingleSelectDialog(Context ctx, String items[], int selectItem, DialogInterface.OnClickListener click){
		DLog.i("show Dialog ButtonClick");
		AlertDialog alert;
        final String[] mItemArray = items;
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setSingleChoiceItems(mItemArray, selectItem, click);

	    alert = builder.create();
	    alert.setCanceledOnTouchOutside(true);
	    alert.show();
	    return alert;
	}
	
	
	public static AlertDialog alert(Context ctx,String title, String msg, String yesText, DialogInterface.OnClickListener click) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(yesText, click)
			.setCancelable(false)
			.create();
		alert.show();
		return alert;
	}
	
	/**
	 * With setCancelable(false), back presses and outside taps do not cancel, so cancelListener
	 * runs only when cancel() is called on the returned dialog.
	 */
	public static AlertDialog alert(Context ctx,String title, String msg, String yesText, DialogInterface.OnClickListener click, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(yesText, click)
			.setCancelable(false)
			.setOnCancelListener(cancelListener)
			.create();
		alert.show();
		return alert;
	}
	
	/**
	 * The button label is the platform's localized OK string rather than text supplied by the
	 * caller.
	 */
	public static AlertDialog alert(Context ctx, String title, String msg, DialogInterface.OnClickListener click) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(ctx.getString(android.R.string.ok), click)
			.setCancelable(false)
			.create();
		alert.show();
		return alert;
	}
	
	public static AlertDialog alertTxtCenter(Context ctx, String title, String msg, DialogInterface.OnClickListener click) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);			
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton(ctx.getString(android.R.string.ok), click);
			
		// The dialog returned by create() here is not kept; show() on the builder below creates
		// and shows a new one, which still takes the non-cancelable setting from the builder.
		alert.setCancelable(false).create();
			
		// The message view is looked up only after show(), because the dialog creates its content
		// views when it is shown.
		AlertDialog dialog = alert.show();
			
		//메세지 텍스트뷰 센터링 
		final TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
			
		return dialog;
	}
	
	/**
	 * Here title and msg are string resource ids, which the builder resolves itself.
	 */
	public static AlertDialog alert(Context ctx, int title, int msg, DialogInterface.OnClickListener click) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(ctx.getString(android.R.string.ok), click)
			.setCancelable(false)
			.create();
		alert.show();
		return alert;
	}
	
	/**
	 * One listener serves both buttons and tells them apart by its which argument,
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static AlertDialog confirm(Context ctx,String title, String msg, String yesText, String noText, DialogInterface.OnClickListener yesnoClick) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(yesText, yesnoClick)
			.setNegativeButton(noText, yesnoClick)
			.setCancelable(false)
			.create();
		alert.show();
		return alert;
	}
	
	/**
	 * The same cancel rule as alert applies: cancelListener fires only on an explicit cancel().
	 */
	public static AlertDialog confirm(Context ctx,String title, String msg, String yesText, String noText, DialogInterface.OnClickListener yesnoClick, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(yesText, yesnoClick)
			.setNegativeButton(noText, yesnoClick)
			.setCancelable(false)
			.setOnCancelListener(cancelListener)
			.create();
		alert.show();
		return alert;
	}
	
	/**
	 * Here the button labels are resource ids as well, resolved with ctx.getString before they
	 * reach the builder.
	 */
	public static AlertDialog confirm(Context ctx,int title, int msg, int yesText, int noText, DialogInterface.OnClickListener yesnoClick) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(ctx.getString(yesText), yesnoClick)
			.setNegativeButton(ctx.getString(noText), yesnoClick)
			.setCancelable(false)
			.create();
		alert.show();
		return alert;
	}
	
	public static AlertDialog confirm(Context ctx,int title, int msg, int yesText, int noText, DialogInterface.OnClickListener yesnoClick, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog alert = new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(ctx.getString(yesText), yesnoClick)
			.setNegativeButton(ctx.getString(noText), yesnoClick)
			.setCancelable(false)
			.setOnCancelListener(cancelListener)
			.create();
		alert.show();
		return alert;
	}
}
