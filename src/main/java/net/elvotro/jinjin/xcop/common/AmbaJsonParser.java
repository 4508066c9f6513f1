/*
 * Holds the numeric command codes, notification type strings and negative result codes used in the
 * camera's JSON messages, and turns a result code into a fixed readable label. getAmbaErrorMessage
 * is the only method, and it needs no setup. It logs each lookup through DLog at error level and
 * returns the label, so a caller can pass any code, success included, without checking it first.
 */
package net.elvotro.jinjin.xcop.common;

import net.elvotro.jinjin.xcop.common.util.DLog;

public class AmbaJsonParser {
	/**
	 * Log tag that getAmbaErrorMessage passes to DLog.
	 */
	final static String TAG = "AmbaJsonParser";

	// command definition
	public static final int AMBA_GET_SETTING = 0x0001;
	/**
	 * The high byte of each command code sets its group: 0x00xx for settings, storage and device
	 * queries, 0x01xx for session and viewfinder, 0x02xx for recording, 0x03xx for photo, 0x04xx
	 * for thumbnails and media info, 0x05xx for file operations and 0x06xx for Wi-Fi. Within the
	 * 0x00xx group, 0x000a has no constant.
	 */
	public static final int AMBA_SET_SETTING = 0x0002;

	public static final int AMBA_GET_ALL_CURRENT_SETTINGS = 0x0003;
	public static final int AMBA_FORMAT = 0x0004;
	public static final int AMBA_GET_SPACE = 0x0005;
	public static final int AMBA_GET_NUMB_FILES = 0x0006;
	public static final int AMBA_NOTIFICATION = 0x0007;
	public static final int AMBA_BURNIN_FW = 0x0008;
	public static final int AMBA_GET_SINGLE_SETTING_OPTIONS = 0x0009;
	public static final int AMBA_GET_DEVICEINFO = 0x000b;

	public static final int AMBA_START_SESSION = 0x0101;
	public static final int AMBA_STOP_SESSION = 0x0102;
	public static final int AMBA_RESETVF = 0x0103;
	public static final int AMBA_STOP_VF = 0x0104;

	public static final int AMBA_TAKE_PHOTO = 0x0301;

	public static final int AMBA_RECORD_START = 0x0201;
	public static final int AMBA_RECORD_STOP = 0x0202;
	public static final int AMBA_GET_RECORD_TIME = 0x0203;

	public static final int AMBA_GET_THUMB = 0x0401;
	public static final int AMBA_GET_MEDIAINFO = 0x0402;

	public static final int AMBA_DEL_FILE = 0x0501;
	public static final int AMBA_LS = 0x0502;
	public static final int AMBA_CD = 0x0503;
	public static final int AMBA_PWD = 0x0504;
	public static final int AMBA_GET_FILE = 0x0505;
	public static final int AMBA_PUT_FILE = 0x0506;

	public static final int AMBA_WIFI_RESTART = 0x0601;

	// notification type
	public static final String AMBA_NOTI_STARTING_VIDEO_RECORD = "starting_video_record";
	/**
	 * These strings only match received text that is exactly equal, case included, so
	 * AMBA_NOTI_DISCONNECT_HDMI keeps its uppercase HDMI part.
	 */
	public static final String AMBA_NOTI_VIDEO_RECORD_COMPLETE = "video_record_complete";
	public static final String AMBA_NOTI_TIMELAPSE_PHOTO_INTERVAL_CHANGE = "timelapse_photo_interval_change";
	public static final String AMBA_NOTI_TIMELAPSE_PHOTO_STATUS = "timelapse_photo_status";
	public static final String AMBA_NOTI_PHOTO_TAKEN = "photo_taken";
	public static final String AMBA_NOTI_DISCONNECT_HDMI = "disconnect_HDMI";
	public static final String AMBA_NOTI_DISCONNECT_SHUTDOWN = "disconnect_shutdown";
	public static final String AMBA_NOTI_LOW_BATTERY_WARNING = "low_battery_warning";
	public static final String AMBA_NOTI_LOW_STORAGE_WARNING = "low_storage_warning";

	/**
	 * Zero means success and every failure is negative. The sequence has gaps, such as -2, -6, -10
	 * to -12 and -20, that have no constant.
	 */
	public static final int AMBA_ERROR_NONE = 					0x0000;
	public static final int AMBA_ERROR_UNKNOWN = 				  -1;
	public static final int AMBA_ERROR_SESSION_START_FAIL = 	  -3;
	public static final int AMBA_ERROR_TOKEN_FAIL = 			  -4;
	public static final int AMBA_ERROR_CAMERA_MANUAL_OVERRIDE = -5;
	public static final int AMBA_ERROR_JSON_SYNTEX = 			  -7;
	public static final int AMBA_ERROR_JSON_PACKAGE_ERROR = 	  -8;
	public static final int AMBA_ERROR_JSON_PACKAGE_TIMEOUT = 	  -9;

	public static final int AMBA_ERROR_INVALID_OPTION = 		-13;
	public static final int AMBA_ERROR_INVALID_OPERATION = 		-14;
	public static final int AMBA_ERROR_MISSMATCH_OPERATION = 	-15;
	public static final int AMBA_ERROR_HDMI_INSERTED = 			-16;
	public static final int AMBA_ERROR_NO_MORE_SPACE = 			-17;
	public static final int AMBA_ERROR_CARD_PROTECTED	= 		-18;
	public static final int AMBA_ERROR_NO_MORE_MEMORY = 		-19;
	public static final int AMBA_ERROR_SYSTEM_BUSY= 			-21;
	public static final int AMBA_ERROR_SYSTEM_NOT_READY = 		-22;

	/**
	 * Picks the label with a switch on errorCode. AMBA_ERROR_NONE keeps the empty string, while
	 * AMBA_ERROR_UNKNOWN and any code without its own case, for example -2 or 5, fall to the
	 * default label "AMBA_ERROR UNKNOWN". A string is returned for every input and it is never
	 * null.
	 */
	public static String getAmbaErrorMessage(int errorCode){
		String errorMessage = "";

		switch (errorCode) {
			case AMBA_ERROR_SESSION_START_FAIL:
				errorMessage = "AMBA_ERROR SESSION_START_FAIL";
				break;
			case AMBA_ERROR_TOKEN_FAIL:
				errorMessage = "AMBA_ERROR TOKEN_FAIL";
				break;
			case AMBA_ERROR_CAMERA_MANUAL_OVERRIDE:
				errorMessage = "AMBA_ERROR CAMERA_MANUAL_OVERRIDE";
				break;
			case AMBA_ERROR_JSON_SYNTEX:
				errorMessage = "AMBA_ERROR JSON_SYNTEX";
				break;
			case AMBA_ERROR_JSON_PACKAGE_ERROR:
				errorMessage = "AMBA_ERROR JSON_PACKAGE_ERROR";
				break;
			case AMBA_ERROR_JSON_PACKAGE_TIMEOUT:
				errorMessage = "AMBA_ERROR JSON_PACKAGE_TIMEOUT";
				break;
			case AMBA_ERROR_INVALID_OPTION:
				errorMessage = "AMBA_ERROR INVALID_OPTION";
				break;
			case AMBA_ERROR_INVALID_OPERATION:
				errorMessage = "AMBA_ERROR INVALID_OPERATION";
				break;
			case AMBA_ERROR_MISSMATCH_OPERATION:
				errorMessage = "AMBA_ERROR MISSMATCH_OPERATION";
				break;
			case AMBA_ERROR_HDMI_INSERTED:
				errorMessage = "AMBA_ERROR HDMI_INSERTED";
				break;
			case AMBA_ERROR_NO_MORE_SPACE:
				errorMessage = "AMBA_ERROR NO_MORE_SPACE";
				break;
			case AMBA_ERROR_CARD_PROTECTED:
				errorMessage = "AMBA_ERROR CARD_PROTECTED";
				break;
			case AMBA_ERROR_NO_MORE_MEMORY:
				errorMessage = "AMBA_ERROR NO_MORE_MEMORY";
				break;
			case AMBA_ERROR_SYSTEM_BUSY:
				errorMessage = "AMBA_ERROR SYSTEM_BUSY";
				break;
			// Success keeps the initial empty string, so isEmpty() on the result tells 0 apart
			// from every failure code, which all get a non-empty label.
			case AMBA_ERROR_NONE:
				break;
			case AMBA_ERROR_UNKNOWN:
			default:
				errorMessage = "AMBA_ERROR UNKNOWN";
				break;
		}

		// Runs for every code, including success, so a call with 0 still writes "0 : " at error
		// level.
		DLog.e(TAG, errorCode + " : " + errorMessage);

		return errorMessage;
	}
}
