/*
 * Android service that owns the app's TCP connection to the configured server on port 7878 and
 * turns its events into local broadcasts. Binding registers a network-state receiver and connects;
 * unbinding removes the receiver, and onStartCommand reconnects when not connected. While
 * connected, send hands each message to a new SocketSender; otherwise it broadcasts error 1003. A
 * connecting flag kept in AppConfig blocks overlapping connects: it is set before a connect starts
 * and cleared by every callback except onMessage.
 */
package net.elvotro.jinjin.xcop.common.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

import net.elvotro.jinjin.xcop.R;
import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;

public class SocketService extends Service {
    public static final int SOCKET_CLIENT_CONNECT_AUTH = 1;
    /**
     * This is a Handler message code, separate from the RESULT_STATE values below, so sharing 0
     * with SOCKET_RECEIVED_SUCCESS does not clash.
     */
    public static final int SOCKET_CONNECT_TIMEOUT = 0;
    /**
     * These two are the values of the RESULT_STATE extra in message broadcasts.
     */
    public static final int SOCKET_RECEIVED_SUCCESS = 0;
    public static final int SOCKET_RECEIVED_ERROR = 1;
    private final IBinder binder = new SocketService.socketClientBinder();

    private static final int TIMEOUT = 20;
    private static final String TAG = SocketService.class.getSimpleName();
    /**
     * Built with the service, so it uses the main looper. The timeout case logs and falls through,
     * so every message returns false and goes on to Handler's default handling.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case SOCKET_CONNECT_TIMEOUT:
                    DLog.i(SocketService.TAG, "SOCKET Time out");
                default:
                    return false;
            }
        }
    });
    private SocketClient mSocketClient = null;
    /**
     * Second client, opened only by socketConnect1; send, the stream getters and both disconnect
     * methods work on mSocketClient alone.
     */
    private SocketClient mSocketClient1 = null;
    private Util mUtil = new Util();
    private AppConfig mAppConfig;
    private int iTempApiId = 0;
    private boolean bFromUser = false;
    public static final String ACTION_NETWORK_STATE_CHANGED = "networkStateChanged";
    private HashMap<String, Object> hmTempParam;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The flag is read from an extra whose key equals the action name; a missing extra
            // counts as network off and disconnects.
            boolean networkIsOn = intent.getBooleanExtra("networkStateChanged", false);
            if(networkIsOn) {
                SocketService.this.socketConnect();
            } else {
                SocketService.this.socketDisconnect();
            }

        }
    };

    public SocketService() {
    }

    public void onCreate() {
        super.onCreate();
        // The Application class must be AppConfig, or this cast throws.
        this.mAppConfig = (AppConfig)this.getApplicationContext();
    }

    public IBinder onBind(Intent intent) {
        DLog.i(TAG, "onBind!!");
        // Each bind registers the receiver and each unbind removes it, so the two must stay
        // paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mMessageReceiver, new IntentFilter("networkStateChanged"));
        this.socketConnect();
        return this.binder;
    }

    public boolean onUnbind(Intent intent) {
        DLog.i(TAG, "onUnbind()!!");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mMessageReceiver);
        return super.onUnbind(intent);
    }

    public void socketConnect() {
        DLog.i(TAG, "socketConnect()!!");
        // A true flag means a connect is already pending, so a second call returns without
        // starting another.
        if(this.mAppConfig.getIsSocketConn()) {
            DLog.i(TAG, "webSocketConnect() return1!!");
        } else if(this.isSocketClientConnected()) {
            DLog.i(TAG, "webSocketConnect() return2!!");
        } else {
            // The callbacks below reset this flag, so it stays true only while the attempt is
            // pending.
            this.mAppConfig.setIsSocketConn(true);
            if(this.isSocketClientConnected()) {
                this.socketDisconnect();
            }

            // The host comes from AppConfig.getInstance(), while the connecting flag uses the
            // AppConfig taken in onCreate.
            this.mSocketClient = new SocketClient(AppConfig.getInstance().getTCPServerIP(), 7878);
            this.mSocketClient.setClientCallback(new SocketClient.ClientCallback() {
                // These callbacks run on SocketClient's background threads and only broadcast,
                // which LocalBroadcastManager accepts from any thread.
                public void onMessage(String message) {
                    DLog.e("onMessage = " + message);
                    SocketService.this.sendMessageReceivedEvent(message);
                }

                public void onConnect(Socket socket) {
                    SocketService.this.mAppConfig.setIsSocketConn(false);
                    DLog.v("onConnect");
                    SocketService.this.sendMessageConnectEvent("INTENT_ACTION_SOCKET_CONNECT");
                }

                public void onDisconnect(Socket socket, String message) {
                    SocketService.this.mAppConfig.setIsSocketConn(false);
                    DLog.v("onDisconnect");
                    SocketService.this.sendMessageConnectEvent("INTENT_ACTION_SOCKET_DISCONNECT");
                }

                public void onConnectError(Socket socket, String message) {
                    SocketService.this.mAppConfig.setIsSocketConn(false);
                    DLog.v("onConnectError");
                    // A connect failure is broadcast as error 100 with the WS_ERR_100 text.
                    SocketService.this.sendMessageErrorReceivedEvent(100, SocketService.this.mUtil.getString(SocketService.this.getApplicationContext(), R.string.WS_ERR_100));
                }
            });
            this.mSocketClient.connect();
        }
    }

    public void socketConnect1() {
        DLog.i(TAG, "socketConnect()!!");
        // Unlike socketConnect, this runs no pending or connected check and replaces
        // mSocketClient1 on every call, using port 8787.
        this.mSocketClient1 = new SocketClient(AppConfig.getInstance().getTCPServerIP(), 8787);
        this.mSocketClient1.setClientCallback(new SocketClient.ClientCallback() {
            public void onMessage(String message) {
                DLog.v("onMessage = " + message);
                SocketService.this.sendMessageReceivedEvent(message);
            }

            public void onConnect(Socket socket) {
                SocketService.this.mAppConfig.setIsSocketConn(false);
                DLog.v("onConnect");
                SocketService.this.sendMessageConnectEvent("INTENT_ACTION_SOCKET_CONNECT");
            }

            public void onDisconnect(Socket socket, String message) {
                SocketService.this.mAppConfig.setIsSocketConn(false);
                DLog.v("onDisconnect");
                SocketService.this.sendMessageConnectEvent("INTENT_ACTION_SOCKET_DISCONNECT");
            }

            public void onConnectError(Socket socket, String message) {
                SocketService.this.mAppConfig.setIsSocketConn(false);
                DLog.v("onConnectError");
                SocketService.this.sendMessageErrorReceivedEvent(100, SocketService.this.mUtil.getString(SocketService.this.getApplicationContext(), R.string.WS_ERR_100));
            }
        });
        this.mSocketClient1.connect();
    }

    /**
     * Both getters return null when there is no client or the client's getter fails.
     */
    public InputStream getInputStream() {
        if(this.mSocketClient != null) {
            try {
                return this.mSocketClient.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public OutputStream getOutputStream() {
        if(this.mSocketClient != null) {
            try {
                return this.mSocketClient.getOutputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same as socketDisconnect but also stops the service; with no client it does nothing, not
     * even stopSelf.
     */
    public void socketClose() {
        DLog.i(TAG, "socketClose()!!");
        if(this.mSocketClient != null) {
            this.bFromUser = true;
            this.mSocketClient.disconnect();
            this.mSocketClient = null;
            this.stopSelf();
        }

    }

    public void socketDisconnect() {
        DLog.i(TAG, "socketDisconnect()!!");
        if(this.mSocketClient != null) {
            this.bFromUser = true;
            this.mSocketClient.disconnect();
            // Clearing the field makes isSocketClientConnected false at once, before the read
            // thread reports onDisconnect.
            this.mSocketClient = null;
        }

    }

    public boolean isSocketClientConnected() {
        return this.mSocketClient != null && this.mSocketClient.isSocketConnected();
    }

    public void send(String sParam) {
        // Not connected means there is no client, or its socket is not yet connected or already
        // closed.
        if(!this.isSocketClientConnected()) {
            this.sendMessageErrorReceivedEvent(1003, "error");
        } else {
            // Passing the service handler lets the sender report cancellation back here.
            SocketSender socketClientSender = new SocketSender(this.mSocketClient, this.handler);
            socketClientSender.send(sParam);
        }

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i(TAG, "onStartCommand!!");
        if(!this.isSocketClientConnected()) {
            this.socketConnect();
        }

        // START_STICKY: the system recreates the service after killing it, and onStartCommand
        // then reconnects.
        return START_STICKY;
    }

    /**
     * All three helpers broadcast on one shared action and are told apart by INTENT_NAME_TYPE;
     * connect and disconnect events carry no other extras.
     */
    private void sendMessageConnectEvent(String msgType) {
        Intent intent = new Intent("Kneet.LocalBoradCast.App");
        intent.putExtra("INTENT_NAME_TYPE", msgType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMessageReceivedEvent(String message) {
        Intent intent = new Intent("Kneet.LocalBoradCast.App");
        intent.putExtra("INTENT_NAME_TYPE", "INTENT_ACTION_SOCKET_MSG_RECEIVED");
        intent.putExtra("RESULT_STATE", SOCKET_RECEIVED_SUCCESS);
        intent.putExtra("RESULT", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Errors reuse the received-message type, with RESULT_STATE 1, ERROR_CODE and the text in
     * RESULT.
     */
    private void sendMessageErrorReceivedEvent(int errorcode, String message) {
        Intent intent = new Intent("Kneet.LocalBoradCast.App");
        intent.putExtra("INTENT_NAME_TYPE", "INTENT_ACTION_SOCKET_MSG_RECEIVED");
        intent.putExtra("RESULT_STATE", SOCKET_RECEIVED_ERROR);
        intent.putExtra("ERROR_CODE", errorcode);
        intent.putExtra("RESULT", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Binder for clients in the same process: getService returns this instance so they can call
     * its methods directly.
     */
    public class socketClientBinder extends Binder {
        public socketClientBinder() {
        }

        public SocketService getService() {
            return SocketService.this;
        }
    }
}
