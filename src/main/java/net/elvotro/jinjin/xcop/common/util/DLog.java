/*
 * Wraps android.util.Log so that every entry carries one fixed tag and is prefixed with the
 * calling file, line and method. Each public level method checks AppConfig.DEBUG, builds the text
 * with buildLogMsg, and passes it to processLogMsg. processLogMsg splits long text, and
 * printLogMsg sends each piece to the Log call for that level. buildLogMsg also appends the text
 * to a file through FileUtil when AppConfig records external storage permission, so that copy is
 * made only when DEBUG is on.
 */
package net.elvotro.jinjin.xcop.common.util;

import android.util.Log;

import net.elvotro.jinjin.xcop.common.AppConfig;

public class DLog {
	/**
	 * Every entry, whatever its level, goes under this one tag, so filtering logcat by it shows
	 * all of them.
	 */
	static final String TAG = "Jino";

	/**
	 * Level codes passed from the public methods to printLogMsg; a value outside 0 to 4 matches no
	 * case there and nothing is printed.
	 */
	static final int LOG_TYPE_V = 0;
	static final int LOG_TYPE_D = 1;
	static final int LOG_TYPE_I = 2;
	static final int LOG_TYPE_W = 3;
	static final int LOG_TYPE_E = 4;

	// ------------------------------------------------------------
	// [ Methods : Print Log ]
	// ------------------------------------------------------------
	public static final void e(Object obj) {
		// Checking DEBUG before building the message skips both the stack walk and the file append
		// when it is off.
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_E, buildLogMsg(obj));
		}
	}

	public static final void w(Object obj) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_W, buildLogMsg(obj));
		}
	}

	public static final void i(Object obj) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_I, buildLogMsg(obj));
		}
	}

	public static final void d(Object obj) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_D, buildLogMsg(obj));
		}
	}

	public static final void v(Object obj) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_V, buildLogMsg(obj));
		}
	}

	/**
	 * The two-argument forms log the pair as obj1=obj2, such as a label and its value.
	 */
	public static final void e(Object obj1, Object obj2) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_E, buildLogMsg(obj1, obj2));
		}
	}

	public static final void w(Object obj1, Object obj2) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_W, buildLogMsg(obj1, obj2));
		}
	}

	public static final void i(Object obj1, Object obj2) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_I, buildLogMsg(obj1, obj2));
		}
	}

	public static final void d(Object obj1, Object obj2) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_D, buildLogMsg(obj1, obj2));
		}
	}

	public static final void v(Object obj1, Object obj2) {
		if (AppConfig.DEBUG) {
			processLogMsg(LOG_TYPE_V, buildLogMsg(obj1, obj2));
		}
	}

	// ------------------------------------------------------------
	// [ Methods ]
	// ------------------------------------------------------------
	public static void processLogMsg(int type, String logMsg) {
		// Logcat cuts off long entries, so messages over 4000 chars are printed in pieces. For
		// example, 9500 chars gives chunkCount 2: two 4000-char pieces, then the call after the
		// loop prints the last 1500.
		if (logMsg.length() > 4000) {
			int chunkCount = logMsg.length() / 4000; // integer division

			for (int i = 0; i < chunkCount; i++) {
				printLogMsg(type, logMsg.substring(0, 4000));
				logMsg = logMsg.substring(4000);
			}
		}
		// When the length is an exact multiple of 4000, such as 8000, the loop consumes all of it
		// and this call prints an empty entry.
		printLogMsg(type, logMsg);
	}

	public static void printLogMsg(int type, String logMsg) {
		switch (type) {
		case LOG_TYPE_E:
			Log.e(TAG, logMsg);
			break;
		case LOG_TYPE_W:
			Log.w(TAG, logMsg);
			break;
		case LOG_TYPE_I:
			Log.i(TAG, logMsg);
			break;
		case LOG_TYPE_D:
			Log.d(TAG, logMsg);
			break;
		case LOG_TYPE_V:
			Log.v(TAG, logMsg);
			break;
		}
	}

	public static String buildLogMsg(Object obj) {
		String result="";
		
		// The stack index below assumes exactly one public level method (e, w, i, d or v) sits
		// between the logging code and this method, so the frame read is the code that called that
		// method; any exception, including a stack too short for the index, is caught and leaves
		// the result as an empty string.
		try{
			// get the calling method's StackTraceElement
			StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

			if (null == ste) {
				return "";
			}
	
			StringBuilder sb = new StringBuilder();
			sb.append("["); //$NON-NLS-1$
			sb.append("(");
			sb.append(ste.getFileName());
			sb.append(":");
			sb.append(ste.getLineNumber());
			sb.append(")");
			sb.append("::");
			sb.append(ste.getMethodName());
			sb.append("]"); //$NON-NLS-1$
			sb.append(obj);
	
			// append log string
			if(AppConfig.getInstance().getPermission_External_Storage()) {
				FileUtil.appendLog(sb.toString());
			}
			
			result = sb.toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static String buildLogMsg(Object obj1, Object obj2) {
		String result="";
		try{
			// get the calling method's StackTraceElement
			StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
	
			if (null == ste) {
				return "";
			}
	
			StringBuilder sb = new StringBuilder();
			sb.append("["); //$NON-NLS-1$
			sb.append("(");
			sb.append(ste.getFileName());
			sb.append(":");
			sb.append(ste.getLineNumber());
			sb.append(")");
			sb.append("::");
			sb.append(ste.getMethodName());
			sb.append("]"); //$NON-NLS-1$
			sb.append(obj1);
			sb.append("=");
			sb.append(obj2);
	
			if(AppConfig.getInstance().getPermission_External_Storage())
			{
				FileUtil.appendLog(sb.toString());
			}
			
			result = sb.toString();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
		
	}

}
