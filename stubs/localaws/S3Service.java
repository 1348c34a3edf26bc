package localaws;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for Amazon S3 behind {@link LocalAwsServer}, path-style (/bucket/key): put, get (with
 * a byte range), head, delete, multipart upload, ListObjects by prefix and canned ACLs. Every
 * bucket exists. A request with no signature (such as a presigned URL stripped of its query) may
 * read only objects whose ACL is public-read. Objects are files under the data directory, each
 * with a ".meta" file for its headers and ACL.
 */
final class S3Service {
    private static final String NS = "http://s3.amazonaws.com/doc/2006-03-01/";

    private final File dir;
    /** Upload id to its parts, while a multipart upload is open. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();

    S3Service(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    void handle(HttpExchange exchange, byte[] body) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        int slash = rawPath.indexOf('/', 1);
        String bucket = decodePath(slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash));
        String key = slash < 0 ? "" : decodePath(rawPath.substring(slash + 1));
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        synchronized (this) {
            if (bucket.isEmpty()) {
                error(exchange, 400, "InvalidRequest", "A bucket is required.", key);
            } else if (key.isEmpty()) {
                if ("GET".equals(method)) {
                    list(exchange, bucket, query);
                } else {
                    LocalAwsServer.send(exchange, 200, null, new byte[0]);
                }
            } else if ("PUT".equals(method) && query.containsKey("uploadId")) {
                byte[] data = decodeContent(exchange, body);
                TreeMap<Integer, byte[]> parts = uploads.get(query.get("uploadId"));
                if (parts == null) {
                    error(exchange, 404, "NoSuchUpload", "The specified upload does not exist.", key);
                    return;
                }
                parts.put(Integer.parseInt(query.get("partNumber")), data);
                exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
                LocalAwsServer.send(exchange, 200, null, new byte[0]);
            } else if ("PUT".equals(method) && query.containsKey("acl")) {
                Properties meta = readMeta(bucket, key);
                if (meta == null) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
                    return;
                }
                String acl = exchange.getRequestHeaders().getFirst("x-amz-acl");
                meta.setProperty("acl", acl != null ? acl : "private");
                writeMeta(bucket, key, meta);
                LocalAwsServer.send(exchange, 200, null, new byte[0]);
            } else if ("PUT".equals(method)) {
                byte[] data = decodeContent(exchange, body);
                String etag = store(exchange, bucket, key, data, md5Hex(data));
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                LocalAwsServer.send(exchange, 200, null, new byte[0]);
            } else if ("POST".equals(method) && query.containsKey("uploads")) {
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, new TreeMap<>());
                LocalAwsServer.send(exchange, 200, "application/xml", xml("InitiateMultipartUploadResult", "<Bucket>"
                        + LocalAwsServer.escape(bucket) + "</Bucket><Key>" + LocalAwsServer.escape(key) + "</Key><UploadId>"
                        + uploadId + "</UploadId>"));
            } else if ("POST".equals(method) && query.containsKey("uploadId")) {
                completeUpload(exchange, bucket, key, query.get("uploadId"));
            } else if ("DELETE".equals(method) && query.containsKey("uploadId")) {
                uploads.remove(query.get("uploadId"));
                LocalAwsServer.send(exchange, 204, null, new byte[0]);
            } else if ("DELETE".equals(method)) {
                dataFile(bucket, key).delete();
                metaFile(bucket, key).delete();
                LocalAwsServer.send(exchange, 204, null, new byte[0]);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(exchange, bucket, key, query);
            } else {
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", key);
            }
        }
    }

    private void get(HttpExchange exchange, String bucket, String key, Map<String, String> query) throws IOException {
        Properties meta = readMeta(bucket, key);
        if (meta == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
            return;
        }
        String acl = meta.getProperty("acl", "private");
        boolean signed = exchange.getRequestHeaders().containsKey("Authorization")
                || query.containsKey("X-Amz-Signature") || query.containsKey("Signature");
        if (!signed && !acl.startsWith("public-read")) {
            error(exchange, 403, "AccessDenied", "Access Denied", key);
            return;
        }
        byte[] data = Files.readAllBytes(dataFile(bucket, key).toPath());
        for (String name : meta.stringPropertyNames()) {
            if (!name.equals("acl") && !name.equals("Last-Modified")) {
                exchange.getResponseHeaders().set(name, name.equals("ETag") ? "\"" + meta.getProperty(name) + "\"" : meta.getProperty(name));
            }
        }
        exchange.getResponseHeaders().set("Last-Modified", httpDate(Long.parseLong(meta.getProperty("Last-Modified"))));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && data.length > 0) {
            String[] ends = range.substring(6).split("-", 2);
            int first = ends[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int last = ends[0].isEmpty() || ends[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(ends[1]));
            if (first > last) {
                error(exchange, 416, "InvalidRange", "The requested range is not satisfiable", key);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
            data = java.util.Arrays.copyOfRange(data, first, last + 1);
            status = 206;
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        }
        LocalAwsServer.send(exchange, status, null, data);
    }

    private void completeUpload(HttpExchange exchange, String bucket, String key, String uploadId) throws IOException {
        TreeMap<Integer, byte[]> parts = uploads.remove(uploadId);
        if (parts == null) {
            error(exchange, 404, "NoSuchUpload", "The specified upload does not exist.", key);
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            data.write(part);
            digests.write(md5(part));
        }
        String etag = toHex(md5(digests.toByteArray())) + "-" + parts.size();
        store(exchange, bucket, key, data.toByteArray(), etag);
        LocalAwsServer.send(exchange, 200, "application/xml", xml("CompleteMultipartUploadResult", "<Location>/"
                + LocalAwsServer.escape(bucket + "/" + key) + "</Location><Bucket>" + LocalAwsServer.escape(bucket)
                + "</Bucket><Key>" + LocalAwsServer.escape(key) + "</Key><ETag>\"" + etag + "\"</ETag>"));
    }

    /** Writes the object and its headers; returns its ETag. */
    private String store(HttpExchange exchange, String bucket, String key, byte[] data, String etag) throws IOException {
        new File(dir, bucket).mkdirs();
        try (OutputStream out = new FileOutputStream(dataFile(bucket, key))) {
            out.write(data);
        }
        Properties meta = new Properties();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-amz-meta-") || name.equals("content-type") || name.equals("content-disposition")
                    || name.equals("cache-control")) {
                meta.setProperty(name.startsWith("x-amz-meta-") ? name : header.getKey(), header.getValue().get(0));
            }
        }
        String acl = exchange.getRequestHeaders().getFirst("x-amz-acl");
        meta.setProperty("acl", acl != null ? acl : "private");
        meta.setProperty("ETag", etag);
        meta.setProperty("Last-Modified", String.valueOf(System.currentTimeMillis()));
        writeMeta(bucket, key, meta);
        return etag;
    }

    private void list(HttpExchange exchange, String bucket, Map<String, String> query) throws IOException {
        String prefix = query.getOrDefault("prefix", "");
        String after = query.getOrDefault("marker", "");
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        boolean urlEncoded = "url".equals(query.get("encoding-type"));

        TreeMap<String, Properties> objects = new TreeMap<>();
        File[] files = new File(dir, bucket).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".meta")) {
                    String key = URLDecoder.decode(file.getName().substring(0, file.getName().length() - 5), StandardCharsets.UTF_8);
                    if (key.startsWith(prefix) && key.compareTo(after) > 0) {
                        objects.put(key, readMeta(bucket, key));
                    }
                }
            }
        }
        StringBuilder contents = new StringBuilder();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (Map.Entry<String, Properties> object : objects.entrySet()) {
            String key = object.getKey();
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            last = key;
            Properties meta = object.getValue();
            contents.append("<Contents><Key>").append(encodeName(key, urlEncoded)).append("</Key><LastModified>")
                    .append(isoDate(Long.parseLong(meta.getProperty("Last-Modified")))).append("</LastModified><ETag>&quot;")
                    .append(meta.getProperty("ETag")).append("&quot;</ETag><Size>").append(dataFile(bucket, key).length())
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        StringBuilder body = new StringBuilder("<Name>").append(LocalAwsServer.escape(bucket)).append("</Name><Prefix>")
                .append(encodeName(prefix, urlEncoded)).append("</Prefix><MaxKeys>").append(maxKeys).append("</MaxKeys>");
        if (urlEncoded) {
            body.append("<EncodingType>url</EncodingType>");
        }
        body.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
        body.append("<Marker>").append(encodeName(after, urlEncoded)).append("</Marker>");
        if (truncated) {
            body.append("<NextMarker>").append(encodeName(last, urlEncoded)).append("</NextMarker>");
        }
        LocalAwsServer.send(exchange, 200, "application/xml", xml("ListBucketResult", body.append(contents).toString()));
    }

    private static String encodeName(String name, boolean urlEncoded) {
        return LocalAwsServer.escape(urlEncoded ? URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") : name);
    }

    /** Undoes the aws-chunked framing ("size;chunk-signature=...\r\ndata\r\n" ... "0;...") if used. */
    private static byte[] decodeContent(HttpExchange exchange, byte[] body) throws IOException {
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (!(sha != null && sha.startsWith("STREAMING-")) && !(encoding != null && encoding.contains("aws-chunked"))) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private void error(HttpExchange exchange, int status, String code, String message, String key) throws IOException {
        LocalAwsServer.send(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + message + "</Message><Key>" + LocalAwsServer.escape(key) + "</Key><RequestId>"
                + LocalAwsServer.requestId() + "</RequestId><HostId>local</HostId></Error>");
    }

    private static String xml(String root, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " xmlns=\"" + NS + "\">" + content + "</" + root + ">";
    }

    private Properties readMeta(String bucket, String key) throws IOException {
        File file = metaFile(bucket, key);
        if (!file.exists()) {
            return null;
        }
        Properties meta = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            meta.load(in);
        }
        return meta;
    }

    private void writeMeta(String bucket, String key, Properties meta) throws IOException {
        try (OutputStream out = new FileOutputStream(metaFile(bucket, key))) {
            meta.store(out, null);
        }
    }

    private File dataFile(String bucket, String key) {
        return new File(new File(dir, bucket), URLEncoder.encode(key, StandardCharsets.UTF_8) + ".data");
    }

    private File metaFile(String bucket, String key) {
        return new File(new File(dir, bucket), URLEncoder.encode(key, StandardCharsets.UTF_8) + ".meta");
    }

    private static String decodePath(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] data) {
        return toHex(md5(data));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String isoDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
