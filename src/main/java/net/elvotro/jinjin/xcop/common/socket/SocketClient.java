/*
 * Runs a TCP client that connects on a background thread and then starts a read thread, which
 * hands each received chunk to a single ClientCallback. connect must have run before send,
 * disconnect or the stream getters, because only it creates the socket and output stream they use.
 * The shared mStop flag ties the threads together: connect clears it before the reader starts,
 * while disconnect, send failures and read errors set it. Callbacks fire on the connect thread,
 * the read thread or the caller's thread, depending on the event.
 */
package net.elvotro.jinjin.xcop.common.socket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.elvotro.jinjin.xcop.common.util.DLog;

public class SocketClient {
    private String ip;
    private int port;
    private Socket socket;
    private OutputStream socketOutput;
    private BufferedReader socketInput;
    private Boolean mStop = false;

    public interface ClientCallback {
        /**
         * Called on connect's background thread after the read thread has started, so an onMessage
         * may arrive before it.
         */
        void onConnect(Socket socket);

        void onDisconnect(Socket socket, String message);

        void onConnectError(Socket socket, String message);

        void onMessage(String message);
    }

    private SocketClient.ClientCallback listener = null;

    public SocketClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void connect() {
        (new Thread(new Runnable() {
            public void run() {
                SocketClient.this.socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(SocketClient.this.ip, SocketClient.this.port);

                try {
                    // This blocks the background thread until the socket connects or fails; with
                    // no timeout argument, the wait is bounded only by the platform.
                    SocketClient.this.socket.connect(socketAddress);
                    SocketClient.this.socketOutput = SocketClient.this.socket.getOutputStream();
                    // The read thread must start before onConnect runs, so no data arriving right
                    // after the connection is missed; the stop flag is cleared before it starts.
                    SocketClient.tcpReadThread readThread = SocketClient.this.new tcpReadThread(SocketClient.this.socket.getInputStream());
                    SocketClient.this.mStop = false;
                    readThread.start();
                    if(SocketClient.this.listener != null) {
                        SocketClient.this.listener.onConnect(SocketClient.this.socket);
                    }
                } catch (IOException e) {
                    SocketClient.this.mStop = true;
                    if(SocketClient.this.listener != null) {
                        SocketClient.this.listener.onConnectError(SocketClient.this.socket, e.getMessage());
                    }
                }

            }
        })).start();
    }

    public void disconnect() {
        try {
            // mStop is set first so the read loop exits. Closing the socket makes its blocked read
            // throw, so onDisconnect normally comes from the read thread, not from here.
            this.mStop = true;
            this.socket.close();
        } catch (IOException e) {
            this.mStop = true;
            if(this.listener != null) {
                this.listener.onDisconnect(this.socket, e.getMessage());
            }
        }

    }

    public boolean isSocketConnected() {
        boolean bRtn = false;
        if(this.socket != null) {
            DLog.v("socket.connect() : " + this.socket.isConnected());
            // isConnected stays true after close, so isClosed is checked too; a socket that never
            // connected gives false.
            bRtn = this.socket.isConnected() && !this.socket.isClosed();
        }

        return bRtn;
    }

    public void send(String message) {
        try {
            // A new auto-flushing writer wraps the stream on each call; println appends the
            // platform line separator and encodes with the default charset.
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(this.socketOutput)), true);
            out.println(message);
            out.flush();
        } catch (Exception e) {
            this.mStop = true;
            if(this.listener != null) {
                this.listener.onDisconnect(this.socket, e.getMessage());
            }
        }

    }

    /**
     * This reads from the same socket as the read thread, so bytes a caller consumes here never
     * reach onMessage.
     */
    public InputStream getInputStream() {
        InputStream is = null;

        try {
            is = this.socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }

    public OutputStream getOutputStream() {
        OutputStream os = null;

        try {
            os = this.socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os;
    }

    public void setClientCallback(SocketClient.ClientCallback listener) {
        this.listener = listener;
    }

    public void removeClientCallback() {
        this.listener = null;
    }

    private class ReceiveThread extends Thread implements Runnable {
        private ReceiveThread() {
        }

        public void run() {
            try {
                while(true) {
                    String message = SocketClient.this.socketInput.readLine();
                    if(message == null) {
                        return;
                    }

                    if(SocketClient.this.listener != null) {
                        SocketClient.this.listener.onMessage(message);
                    }
                }
            } catch (IOException e) {
                SocketClient.this.mStop = true;
                if(SocketClient.this.listener != null) {
                    SocketClient.this.listener.onDisconnect(SocketClient.this.socket, e.getMessage());
                }

                return;
            }
        }
    }

    /**
     * Reads raw byte chunks, not lines: each read becomes one onMessage string in the default
     * charset, so one server message may arrive split or merged.
     */
    private class tcpReadThread extends Thread {
        private final InputStream tcpInStream;

        public tcpReadThread(InputStream inStream) {
            this.tcpInStream = inStream;
        }

        public void run() {
            try {
                InputStream inStream = this.tcpInStream;

                while(!SocketClient.this.mStop) {
                    String message = null;
                    // The buffer is the larger of the available byte count and 1024, so 300
                    // available gives 1024 and 5000 gives 5000.
                    byte[] aRecvBuff = new byte[Math.max(inStream.available(), 1024)];
                    int recvLen = inStream.read(aRecvBuff);
                    if(recvLen < 0) {
                        // the camera closed the connection
                        throw new IOException("closed by peer");
                    }

                    // This loop does not check mStop and ends only when a read returns -1 or
                    // throws. After -1, the outer mStop check either exits quietly or reads again
                    // and takes the closed-by-peer path.
                    while(recvLen > 0) {
                        message = new String(aRecvBuff, 0, recvLen);
                        if(SocketClient.this.listener != null) {
                            SocketClient.this.listener.onMessage(message);
                        }

                        recvLen = inStream.read(aRecvBuff);
                    }
                }
            } catch (IOException e) {
                SocketClient.this.mStop = true;
                if(SocketClient.this.listener != null) {
                    SocketClient.this.listener.onDisconnect(SocketClient.this.socket, e.getMessage());
                }
            }

        }
    }
}
