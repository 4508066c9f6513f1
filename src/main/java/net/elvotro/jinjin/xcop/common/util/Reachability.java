package net.elvotro.jinjin.xcop.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * 디바이스의 인터넷 연결 상태를 체크하기 위한 기능을 제공한다.
 */
public class Reachability {
	
	/**
	 * These are app-specific codes, not ConnectivityManager's (there TYPE_MOBILE is 0), so compare
	 * only against these.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	
	/**
	 * 컨텍스트의 네트워크 매니저를 반환한다.
	 * 
	 * @param context
	 * @return ConnectivityManager 연결된 네트워크 매니저.
	 */
	static public ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	
	/**
	 * 컨텍스트에서 동작되는 네트워킹 정보에 대한 참조를 반환한다.
	 * 
	 * @param context
	 * @return NetworkInfo 액티브한 네트워크 정보.
	 */
	static public NetworkInfo getActiveNetworkInfo(Context context) {
		return getConnectivityManager(context).getActiveNetworkInfo();
	}
	
	
	/**
	 * 지정된 컨텍스트의 현재 인터넷 상태를 반환한다. 
	 * 
	 * @param context
	 * @return boolean true=온라인 상태 | false=오프라인 상태.
	 */
	static public boolean isNetworkingAvailable(Context context) {
		// Null means there is no active network. An available network also has to be connected.
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
		return (activeNetworkInfo != null
				&& activeNetworkInfo.isAvailable()
				&& activeNetworkInfo.isConnected());
	}

	
	/**
	 * This blocks the calling thread until ping exits, with a 5-second reply timeout, so call it
	 * off the main thread. Exit code 0 means one reply arrived.
	 */
	public static boolean isInternetAvailable() {
		Runtime runTime = Runtime.getRuntime();
        String host = "m.google.com";
        boolean isAvailable = false;

        String cmd = "ping -c 1 -W 5 " + host;

        Process proc = null;

        try {
            proc = runTime.exec(cmd);
        } catch (IOException e) {
            DLog.d("runtime.exec()", e.getMessage());
        }

        // ping 실행 실패
        if (proc == null) {
            return false;
        }

        try {
            proc.waitFor();
        } catch (InterruptedException e) {
            DLog.d("proc.waitFor", e.getMessage());
            Thread.currentThread().interrupt();
            proc.destroy();
            return false;
        }

        int result = proc.exitValue();
        // also closes the process's streams
        proc.destroy();

        if (result == 0) {
            // 핑 테스트 성공
        	DLog.d("ping test 결과", "네트워크 연결 상태 양호");
            isAvailable = true;
        } else {
            // 핑 테스트 실패
        	DLog.d("ping test 결과", "연결되어 있지 않습니다.");
        	isAvailable = false;
        }
        
        return isAvailable;
		
	}
	
	public static int getConnectivityType(Context c){
	    NetworkInfo info=getActiveNetworkInfo(c);

	    if(info!=null){
	    	// Other network types, such as Ethernet, fall through to TYPE_NOT_CONNECTED.
	    	if(info.getType()==ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
	    	if(info.getType()==ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
	    }
	    
	    return TYPE_NOT_CONNECTED;
	}


}
