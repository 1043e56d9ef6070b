// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Uploaded files are kept in memory and served by a small HTTP server on 127.0.0.1 (a random
// port, started on first use), so their URLs load like cloud file URLs.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import cn.bmob.v3.listener.UploadFileListener;

/**
 * Copies the file's bytes into memory when upload starts, so later changes to the file on disk are
 * not served. The URL it hands out points to a loopback server inside this process, not to Bmob's
 * cloud storage as in the Bmob SDK. The content type it serves depends only on the file name's
 * extension.
 */
public class BmobFile {

    private static final class Stored {
        final String name;
        final byte[] bytes;

        Stored(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** file id -> stored copy */
    private static final Map<String, Stored> FILES = new HashMap<>();
    private static HttpServer server;

    private final File file;
    private String fileId;

    public BmobFile(File file) {
        this.file = file;
    }

    /** Copies the file's bytes (now) into the store; the listener hears about it later. */
    public void uploadblock(Context context, UploadFileListener listener) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException | RuntimeException e) {
            post(() -> listener.onFailure(9016, "cannot read " + file + ": " + e));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (BmobFile.class) {
            FILES.put(id, new Stored(file.getName(), bytes));
        }
        post(() -> {
            fileId = id;
            listener.onProgress(100);
            listener.onSuccess();
        });
    }

    /** http://127.0.0.1:PORT/files/<id>/<name>, or null before a successful upload. */
    public String getFileUrl(Context context) {
        if (fileId == null) {
            return null;
        }
        try {
            return "http://127.0.0.1:" + port() + "/files/" + fileId + "/"
                    + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static synchronized int port() {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                s.createContext("/", BmobFile::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "bmob-stand-in-files");
                    t.setDaemon(true);
                    return t;
                }));
                // Started from a daemon thread, so the server's own thread is a daemon too.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("cannot start the file server", e);
            }
        }
        return server.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Stored found = null;
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
            String rest = path.substring("/files/".length());
            int slash = rest.indexOf('/');
            if (slash > 0) {
                synchronized (BmobFile.class) {
                    found = FILES.get(rest.substring(0, slash));
                }
                if (found != null && !found.name.equals(rest.substring(slash + 1))) {
                    found = null;
                }
            }
        }
        if (found == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = found.name.toLowerCase(Locale.US);
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, found.bytes.length == 0 ? -1 : found.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(found.bytes);
        }
    }
}
