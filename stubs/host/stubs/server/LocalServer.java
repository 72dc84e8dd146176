package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the outside servers the SDK talks to (the update server, the fee-file server, the time
 * source, the analytics collector and config server). Listens on 127.0.0.1; GET serves files from a
 * folder (honouring "Range: bytes=N-"), every answer carries a Date header (the JDK's server adds it), and POST bodies are kept
 * where a test can read them.
 */
public final class LocalServer implements AutoCloseable {

    /** One POST the server received. */
    public static final class Post {
        public final String path;
        public final byte[] body;

        Post(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final File root;
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    /** Set by a test: a request with a range gets the whole file, as from a server without ranges. */
    public volatile boolean ignoreRange;
    /** Set by a test: a request with a range gets at most this many bytes before the answer ends. */
    public volatile int rangeBytes = Integer.MAX_VALUE;

    /** Starts serving the files under root on a free port of 127.0.0.1. */
    public LocalServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address of a path on this server, e.g. url("/update.xml"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The POSTs received so far, oldest first. */
    public List<Post> posts() {
        synchronized (posts) {
            return new ArrayList<Post>(posts);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.add(new Post(path, readAll(exchange.getRequestBody())));
                send(exchange, 200, "ok".getBytes("UTF-8"));
                return;
            }
            File file = new File(root, path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 404, new byte[0]);
                return;
            }
            long length = file.length();
            long start = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (!ignoreRange && matcher != null && matcher.matches()) {
                start = Math.min(Long.parseLong(matcher.group(1)), length);
            }
            byte[] body = new byte[(int) (length - start)];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                in.readFully(body);
            }
            if (start > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            }
            if (range != null && body.length > rangeBytes) {
                exchange.sendResponseHeaders(start > 0 ? 206 : 200, 0);
                exchange.getResponseBody().write(body, 0, rangeBytes);
                return;
            }
            send(exchange, start > 0 ? 206 : 200, body);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
