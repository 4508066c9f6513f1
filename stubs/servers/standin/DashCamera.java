/*
 * Stand-in for the X-COP Wi-Fi dash camera (a device, not rebuilt here). It answers what the app's
 * screens send, from real state: a session token, a settings map, and a folder that plays the
 * camera's SD card (/tmp/fuse_d). Control messages come on port 7878, one JSON object per line;
 * file bytes go over the data port 8787. Every answer or notification is written on its own, a
 * few milliseconds apart, as the app reads each chunk it receives as one object.
 *
 * Run by itself: java standin.DashCamera [R750|R700] [sd-card-folder]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start binds both ports on the loopback address and runs an accept loop for each on a daemon
 * thread. Each new control connection drops the previous one and gets a fresh single-thread
 * writer. send queues every outgoing object on that writer, so writes keep their order and stay at
 * least WRITE_GAP_MS apart. handle runs under the object lock: msg_id 257 issues a new token, and
 * any other message without that token is answered with -4. A get (1285) or put (1286) only stages
 * a Transfer, which the next data-port connection takes and clears; a data connection with nothing
 * staged is closed at once.
 */
public class DashCamera {
    public static final int CONTROL_PORT = 7878;
    public static final int DATA_PORT = 8787;
    public static final String SD_PATH = "/tmp/fuse_d";
    public static final String R750 = "X-COP R750";
    public static final String R700 = "X-COP R700";
    static final List<String> CARD_FOLDERS = Arrays.asList("EVENT", "DRIVING", "PARKING");
    static final int ERROR_TOKEN = -4;
    static final int ERROR_INVALID_OPTION = -13;
    static final int ERROR_SYSTEM_BUSY = -21;
    /** The least time between two writes, so that the app reads each message on its own. */
    static final int WRITE_GAP_MS = 50;

    /** Factory settings of both models; the R750 alone has the names in R750_ONLY. */
    static final String DEFAULTS = "carNumber=|videoResolution=FullHD30|videoQuality=SFINE|contrast=64|brightness=18"
            + "|sharpness=5|meterMode=0|iso=0|wdr=1|nightMode=1|nightModeOnTime=19|nightModeOffTime=7|recTime=1"
            + "|micMute=0|eventLoopRecording=1|stampDateTimeEnable=1|stampGPSSpeedEnable=1|stampSpeedLimitEnable=1"
            + "|beepVolume=3|gpsSoundEnable=0|useScreenSaver=1|ssType=1|useGpsTime=1|gmt=+3|nmImpactSensi=2"
            + "|pmAutoEnterEnable=1|pmAutoEnterTime=5|pmImpactSensi=3|pmMdEnable=1|pmMdSensi=3|ldwsEnable=1"
            + "|ldwsSpeedLimit=30|psLcdBrightness=10|psLcdOffTime=60|sgBatVoltage=12.0|sgBatCalibrate=0"
            + "|poiAlarmEnable=1|poiPolicePostEnable=1|poiFakeRadarsEnable=1|poiAutodoriaEnable=1"
            + "|poiStrelkaOnlyVideoModuleEnable=1|poiStrelkaEnable=1|poiFixedRadarEnable=1|poiGPSPriority=0"
            + "|poiRadiusUserZone=600|poiRadiusSilenceZone=200|poiDetectionDistance=0|poiSilenceModeSpeedSetting=0"
            + "|poiMaxOverspeedSetting=0|rdAlarmEnable=1|rdMode=1|rdXBandEnable=0|rdKBandEnable=1|rdKaBandEnable=0"
            + "|rdLaserBandEnable=1|rdStrelkaBandEnable=1|rdAAF1=0|rdAAF2=0|rdAlarmVoiceEnable=1"
            + "|rdAlarmBeepEnable=1|rdAutoMuteEnable=1|rdSpeedLimit=60|rdLegalOverspeed=0|wifiTimeSync=0"
            + "|sgBatSafeEnable=0|sgBatSafeVoltage=0|language=ENG";
    static final List<String> R750_ONLY = Arrays.asList("poiGPSPriority", "poiRadiusSilenceZone",
            "poiSilenceModeSpeedSetting", "rdAlarmEnable", "rdXBandEnable", "rdKBandEnable", "rdKaBandEnable",
            "rdLaserBandEnable", "rdStrelkaBandEnable", "rdAAF1", "rdAAF2", "rdSpeedLimit");

    private final String model;
    private final File card;
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final Random random = new Random();
    private ServerSocket controlServer;
    private ServerSocket dataServer;
    private volatile Socket client;
    private ExecutorService writer;
    private long lastWrite;
    private int token = 0;
    private String cwd = SD_PATH;
    private boolean recording = true;
    /** The file transfer that the next data-port connection carries: a get or a put. */
    private Transfer transfer;
    /** Until this time an event recording keeps the camera busy, and it refuses settings. */
    private long busyUntil;

    public DashCamera(String model, File card) {
        this.model = model;
        this.card = card;
        for (String folder : CARD_FOLDERS) {
            new File(card, folder).mkdirs();
        }
        factoryReset();
    }

    public static void main(String[] args) throws Exception {
        String model = args.length > 0 && args[0].equals("R700") ? R700 : R750;
        File card = new File(args.length > 1 ? args[1] : "target/sdcard");
        new DashCamera(model, card).start();
        System.out.println(model + " listening on 127.0.0.1:" + CONTROL_PORT + "/" + DATA_PORT + ", card " + card.getAbsolutePath());
        Thread.currentThread().join();
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized String getSetting(String name) {
        return settings.get(name);
    }

    /** An event recording keeps the camera busy this long: it answers setting changes with -21. */
    public synchronized void busyFor(long millis) {
        busyUntil = System.currentTimeMillis() + millis;
    }

    /** The data port stops answering, so file transfers fail while control messages still go. */
    public synchronized void closeDataPort() {
        close(dataServer);
    }

    public synchronized void start() throws IOException {
        controlServer = listen(CONTROL_PORT);
        dataServer = listen(DATA_PORT);
        daemon(new Runnable() {
            public void run() {
                acceptControl();
            }
        });
        daemon(new Runnable() {
            public void run() {
                acceptData();
            }
        });
    }

    public synchronized void stop() {
        close(controlServer);
        close(dataServer);
        dropLink();
    }

    /** The Wi-Fi link goes: the control connection closes. */
    public synchronized void dropLink() {
        close(client);
        client = null;
        if (writer != null) {
            writer.shutdownNow();
        }
    }

    /**
     * While recording, the camera closes the current recording into DRIVING and starts the next.
     */
    public synchronized void rollOver() throws IOException {
        if (!recording) {
            return;
        }
        Date now = new Date();
        File folder = new File(card, "DRIVING/" + new SimpleDateFormat("yyyy_MM_dd_HH_00_00").format(now));
        folder.mkdirs();
        File file = new File(folder, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(now) + "_DRV.MP4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(("recording " + now).getBytes(StandardCharsets.UTF_8));
        out.close();
        JsonObject complete = notification("video_record_complete");
        complete.addProperty("param", SD_PATH + file.getAbsolutePath().substring(card.getAbsolutePath().length()));
        send(complete);
        send(notification("starting_video_record"));
    }

    private void factoryReset() {
        settings.clear();
        for (String entry : DEFAULTS.split("\\|")) {
            String[] pair = entry.split("=", -1);
            if (model.equals(R750) || !R750_ONLY.contains(pair[0])) {
                settings.put(pair[0], pair[1]);
            }
        }
        settings.put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        settings.put("modelName", model);
        settings.put("swVersion", "1.0.5");
        settings.put("dbId", "20240501");
        if (model.equals(R750)) {
            settings.put("rdVersion", "5");
        }
    }

    private void acceptControl() {
        while (!controlServer.isClosed()) {
            try {
                final Socket socket = controlServer.accept();
                synchronized (this) {
                    dropLink();
                    client = socket;
                    writer = Executors.newSingleThreadExecutor();
                }
                daemon(new Runnable() {
                    public void run() {
                        readControl(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readControl(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handle(JsonParser.parseString(line).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    synchronized void handle(JsonObject request) throws IOException {
        int msgId = request.get("msg_id").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("rval", 0);
        answer.addProperty("msg_id", msgId);
        if (msgId == 257) {
            token = 1 + random.nextInt(99999);
            answer.addProperty("param", token);
            send(answer);
            return;
        }
        if (!request.has("token") || request.get("token").getAsInt() != token) {
            answer.addProperty("rval", ERROR_TOKEN);
            send(answer);
            return;
        }
        String type = text(request, "type");
        String param = text(request, "param");
        JsonObject after = null;
        switch (msgId) {
            case 258:
                token = 0;
                break;
            case 1:
                if (settings.containsKey(type)) {
                    answer.addProperty("type", type);
                    answer.addProperty("param", settings.get(type));
                } else {
                    answer.addProperty("rval", ERROR_INVALID_OPTION);
                }
                break;
            case 2:
                if (System.currentTimeMillis() < busyUntil) {
                    answer.addProperty("rval", ERROR_SYSTEM_BUSY);
                    break;
                }
                answer.addProperty("type", type);
                if (type.equals("factoryReset")) {
                    factoryReset();
                } else if (type.equals("allUserAreaDelete")) {
                    param = "Success";
                } else {
                    settings.put(type, param);
                }
                answer.addProperty("param", param);
                break;
            case 4:
                for (String folder : CARD_FOLDERS) {
                    File[] children = new File(card, folder).listFiles();
                    for (File child : children == null ? new File[0] : children) {
                        delete(child);
                    }
                }
                break;
            case 259:
                after = notification("vf_start");
                break;
            case 260:
                after = notification("vf_stop");
                break;
            case 513:
                recording = true;
                after = notification("starting_video_record");
                break;
            case 514:
                recording = false;
                break;
            case 1283:
                if (cardFile(param).isDirectory()) {
                    cwd = param;
                    answer.addProperty("pwd", cwd);
                } else {
                    answer.addProperty("rval", ERROR_INVALID_OPTION);
                }
                break;
            case 1282:
                answer.add("listing", listing(cardFile(cwd)));
                break;
            case 1281:
                if (!cardFile(param).isFile() || !cardFile(param).delete()) {
                    answer.addProperty("rval", ERROR_INVALID_OPTION);
                }
                break;
            case 1285:
                if (cardFile(param).isFile()) {
                    transfer = new Transfer(cardFile(param), 0, null);
                    answer.addProperty("size", transfer.file.length());
                } else {
                    answer.addProperty("rval", ERROR_INVALID_OPTION);
                }
                break;
            case 1286:
                transfer = new Transfer(cardFile(param), request.get("size").getAsLong(), text(request, "md5sum"));
                break;
            case 8:
                if (!cardFile(param).isFile()) {
                    answer.addProperty("rval", ERROR_INVALID_OPTION);
                } else if (param.equals(SD_PATH + "/r_firmware.bin")) {
                    after = notification("fw_upgrade_complete");
                }
                break;
            default:
                break;
        }
        send(answer);
        if (after != null) {
            send(after);
        }
    }

    private void acceptData() {
        while (!dataServer.isClosed()) {
            try {
                final Socket socket = dataServer.accept();
                final Transfer current;
                synchronized (this) {
                    current = transfer;
                    transfer = null;
                }
                daemon(new Runnable() {
                    public void run() {
                        carry(socket, current);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * A get sends the file and reports get_file_complete once the app closes the connection; a
     * put stores the bytes and reports whether their md5 matches the one announced.
     */
    private void carry(Socket socket, Transfer current) {
        try {
            if (current == null) {
                return;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long count = 0;
            byte[] buffer = new byte[65536];
            int read;
            if (current.md5 == null) {
                InputStream in = new FileInputStream(current.file);
                OutputStream out = socket.getOutputStream();
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    md5.update(buffer, 0, read);
                    count += read;
                }
                in.close();
                out.flush();
                socket.shutdownOutput();
                waitForClose(socket);
                JsonObject done = notification("get_file_complete");
                JsonArray param = new JsonArray();
                JsonObject sent = new JsonObject();
                sent.addProperty("bytes sent", count);
                JsonObject sum = new JsonObject();
                sum.addProperty("md5sum", hex(md5.digest()));
                param.add(sent);
                param.add(sum);
                done.add("param", param);
                send(done);
            } else {
                InputStream in = socket.getInputStream();
                OutputStream out = new FileOutputStream(current.file);
                while (count < current.size && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    md5.update(buffer, 0, read);
                    count += read;
                }
                out.close();
                boolean match = hex(md5.digest()).equalsIgnoreCase(current.md5);
                if (!match) {
                    current.file.delete();
                }
                send(notification(match ? "put_file_complete" : "put_file_fail"));
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            close(socket);
        }
    }

    private static void waitForClose(Socket socket) {
        try {
            while (socket.getInputStream().read() >= 0) {
                // the app sends nothing on this connection
            }
        } catch (IOException e) {
            // closed with a reset
        }
    }

    private JsonArray listing(File folder) {
        JsonArray list = new JsonArray();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (File child : children) {
                JsonObject entry = new JsonObject();
                entry.addProperty(child.getName() + (child.isDirectory() ? "/" : ""), format.format(new Date(child.lastModified())));
                list.add(entry);
            }
        }
        return list;
    }

    /** Maps a camera path under /tmp/fuse_d to the card folder; anything else maps nowhere. */
    private File cardFile(String path) throws IOException {
        File file = new File(card, path.startsWith(SD_PATH) ? path.substring(SD_PATH.length()) : "\0");
        return file.getCanonicalPath().startsWith(card.getCanonicalPath()) ? file : new File("\0");
    }

    private synchronized void send(final JsonObject message) {
        if (writer == null || client == null) {
            return;
        }
        final Socket target = client;
        writer.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(Math.max(0, lastWrite + WRITE_GAP_MS - System.currentTimeMillis()));
                    target.getOutputStream().write(message.toString().getBytes(StandardCharsets.UTF_8));
                    target.getOutputStream().flush();
                    lastWrite = System.currentTimeMillis();
                } catch (IOException | InterruptedException e) {
                    // the link is gone
                }
            }
        });
    }

    private static JsonObject notification(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("msg_id", 7);
        message.addProperty("type", type);
        return message;
    }

    private static String text(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : "";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return server;
    }

    static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static final class Transfer {
        final File file;
        final long size;
        final String md5;

        Transfer(File file, long size, String md5) {
            this.file = file;
            this.size = size;
            this.md5 = md5;
        }
    }
}
