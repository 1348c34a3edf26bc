package localaws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the AWS services the app talks to (Amazon SimpleDB and Amazon S3), which cannot be
 * reached here: one HTTP server on a free local port, keeping its data under a directory of this
 * machine. SimpleDB requests (POST / with an Action) go to {@link SimpleDbService}, everything else
 * (path-style /bucket/key) to {@link S3Service}. Signatures are not checked.
 * <p>
 * The app's clients use it when the system property {@code vci.aws.endpoint} holds
 * {@link #getEndpoint()}: {@code LocalAwsServer.start(dir).useForApp()}.
 */
public final class LocalAwsServer {
    public static final String ENDPOINT_PROPERTY = "vci.aws.endpoint";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SimpleDbService simpleDb;
    private final S3Service s3;

    private LocalAwsServer(File dataDir) throws IOException {
        simpleDb = new SimpleDbService(new File(dataDir, "simpledb"));
        s3 = new S3Service(new File(dataDir, "s3"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on a free port of the loopback interface. */
    public static LocalAwsServer start(File dataDir) throws IOException {
        return new LocalAwsServer(dataDir);
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the setting that points the app's AWS clients at this server. */
    public LocalAwsServer useForApp() {
        System.setProperty(ENDPOINT_PROPERTY, getEndpoint());
        return this;
    }

    public void stop() {
        if (getEndpoint().equals(System.getProperty(ENDPOINT_PROPERTY))) {
            System.clearProperty(ENDPOINT_PROPERTY);
        }
        server.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && "/".equals(exchange.getRequestURI().getPath())
                    && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                simpleDb.handle(exchange, new String(body, StandardCharsets.UTF_8));
            } else {
                s3.handle(exchange, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/xml", "<Error><Code>InternalError</Code><Message>"
                    + escape(String.valueOf(e)) + "</Message></Error>");
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, String xml) throws IOException {
        send(exchange, status, contentType, xml.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.getResponseHeaders().set("x-amz-request-id", requestId());
        boolean empty = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String requestId() {
        return UUID.randomUUID().toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
