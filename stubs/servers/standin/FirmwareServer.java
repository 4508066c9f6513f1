/*
 * Stand-in for the firmware download servers that SettingUpdateActivity asks (an outside server
 * that cannot be had here). GET /<model>/json.php answers a JSON array of {"fileName","filePath"}
 * for the files in <folder>/<host>/<model>/, and each file is served at its filePath. The app's
 * URLs stay: the JVM's proxy setting (http.proxyHost / http.proxyPort) brings them here.
 *
 * Run by itself: java standin.FirmwareServer [port] [folder]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Each request picks a folder from its Host header (port stripped) and first path segment;
 * json.php lists that folder's files sorted by name, any other file there not starting with a dot
 * is sent whole, and everything else gets 404. When dropAfter is zero or more, a file (never the
 * listing) goes out chunked, cut at that many bytes, and the handler throws an IOException.
 */
public class FirmwareServer {
    private final File folder;
    private HttpServer server;
    /** Bytes of a file that go out before the link drops; -1 sends whole files. */
    public volatile int dropAfter = -1;

    public FirmwareServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "target/firmware");
        new FirmwareServer(folder).start(port);
        System.out.println("firmware server on 127.0.0.1:" + port + ", folder " + folder.getAbsolutePath());
    }

    /** Listens on the port (0: any free one) and returns the port it took. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        File modelFolder = new File(new File(folder, host), path[0]);
        byte[] body = null;
        if (path.length == 2 && path[1].equals("json.php")) {
            JsonArray list = new JsonArray();
            File[] files = modelFolder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("fileName", file.getName());
                    entry.addProperty("filePath", "http://" + host + "/" + path[0] + "/" + file.getName());
                    list.add(entry);
                }
            }
            body = list.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.length == 2 && new File(modelFolder, path[1]).isFile() && !path[1].startsWith(".")) {
            body = Files.readAllBytes(new File(modelFolder, path[1]).toPath());
        }
        if (body != null && dropAfter >= 0 && !path[1].equals("json.php")) {
            // chunked, so that the client sees the end that never comes
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, Math.min(dropAfter, body.length));
            exchange.getResponseBody().flush();
            throw new IOException("the link dropped");
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
