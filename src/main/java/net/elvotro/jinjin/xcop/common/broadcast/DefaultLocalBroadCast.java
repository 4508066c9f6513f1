/*
 * Base receiver that holds the intent extra keys and action names shared by the app's local
 * broadcasts; its own onReceive and onMessage do nothing, so subclasses supply all behavior.
 */
package net.elvotro.jinjin.xcop.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DefaultLocalBroadCast extends BroadcastReceiver{

	/**
	 * Keys for intent extras; KneetMessageLocalBroadCast reads the INTENT_NAME_TYPE extra to
	 * decide whether to dispatch.
	 */
	public static final String INTENT_NAME_TYPE = "INTENT_NAME_TYPE";
	public static final String INTENT_NAME_MESSAGE = "INTENT_NAME_MESSAGE";
	public static final String INTENT_NAME_RESULT_CODE = "INTENT_NAME_RESULT_CODE";
	
	public static final String INTENT_ACTION = "Kneet.LocalBoradCast.App";
	
	public static final String INTENT_ACTION_SOCKET_CONNECT = "INTENT_ACTION_SOCKET_CONNECT";
	public static final String INTENT_ACTION_SOCKET_DISCONNECT = "INTENT_ACTION_SOCKET_DISCONNECT";
	public static final String INTENT_ACTION_SOCKET_MSG_RECEIVED = "INTENT_ACTION_SOCKET_MSG_RECEIVED";
	public static final String INTENT_ACTION_APP_EXIT = "INTENT_ACTION_APP_EXIT";
	
	public static final String INTENT_UNKNOWN_MSG_TYPE = "INTENT_UNKOWN_MSG_TYPE";
	public static final String INTENT_DUPLICATE_LOGIN = "INTENT_DUPLICATE_LOGIN";
	public static final int INTENT_MSG_STATUS_NULL = -1;
	
	/**
	 * Empty, so a subclass calling super.onReceive gets no side effects.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
				
	}
	
	public void onMessage(String message){
		
	}
}
