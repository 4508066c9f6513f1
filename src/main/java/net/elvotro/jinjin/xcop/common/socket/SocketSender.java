/*
 * Sends one message through a SocketClient from a thread-pool AsyncTask, paired with an
 * AsyncTaskCancelTimerTask that is given the task. If the task is cancelled, a timeout code is
 * posted to the supplied Handler.
 */
package net.elvotro.jinjin.xcop.common.socket;

import android.os.AsyncTask;
import android.os.Handler;

import net.elvotro.jinjin.xcop.common.AppConfig;
import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;

public class SocketSender {
    private static final String TAG = SocketSender.class.getSimpleName();
    private SocketClient socketClient;
    private Handler handler;
    private Util util;
    private AppConfig appConfig;

    public SocketSender(SocketClient socketClient, Handler handler) {
        this.socketClient = socketClient;
        this.handler = handler;
        this.util = new Util();
        this.appConfig = AppConfig.getGlobalApplicationContext();
    }

    public void send(final String sParam) {
        DLog.e(TAG, "send parameter : " + sParam);
        AsyncTask<String, Integer, Boolean> sendTask = new AsyncTask<String, Integer, Boolean>() {
            // params is empty and ignored; the captured sParam is sent instead. The result is
            // always true, because SocketClient.send reports failures through its callback rather
            // than by throwing.
            protected Boolean doInBackground(String... params) {
                DLog.i(SocketSender.TAG, "doInBackground");
                DLog.v(SocketSender.TAG, "webSocket.connect() : " + socketClient.isSocketConnected());
                socketClient.send(sParam);
                return true;
            }

            // If the task is cancelled, AsyncTask calls this on the main thread only after
            // doInBackground has returned.
            protected void onCancelled(Boolean aBoolean) {
                DLog.i(SocketSender.TAG, "onCancelled : " + aBoolean);
                // SocketService's handler logs a timeout for this message.
                handler.sendEmptyMessage(SocketService.SOCKET_CONNECT_TIMEOUT);
            }
        };
        AsyncTaskCancelTimerTask sendTaskCancelTimerTask = new AsyncTaskCancelTimerTask(sendTask, 20000L, 1000L, true);
        sendTaskCancelTimerTask.start();
        // THREAD_POOL_EXECUTOR lets several sends run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
