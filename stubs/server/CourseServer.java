/*
 * Replacement for the course server, which can't be had here: a small HTTP server on 127.0.0.1
 * that serves a data folder. Run: java stubs/server/CourseServer.java DATA_DIR PORT
 *
 * - GET /TVCourse/getCourseInfo?course_id=N with HttpManger's public parameters: checks sign, the
 *   MD5 of os, sk, t, token and v with their values and the app salt, and answers
 *   {"errno":0,"errmsg":"ok","data":DATA_DIR/courses/N.json}; a wrong sign or an unknown course
 *   answers errno 1 or 2 with an errmsg that says which.
 * - GET of the path of a course's zip_url: a zip built then from DATA_DIR/packs/N, every entry
 *   under "N/".
 * - Any other GET: the file of that path in DATA_DIR, else 404.
 * The app reaches it through the JVM's proxy settings, so request lines may be absolute URLs.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CourseServer {

    static final String SALT = "APP_SALT_PLACEHOLDER";
    static final Pattern ZIP_URL = Pattern.compile("\"zip_url\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args[0]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try {
                serve(data, exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("course server on 127.0.0.1:" + args[1] + " serving " + data);
    }

    static void serve(Path data, HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        System.out.println(exchange.getRequestMethod() + " " + uri);
        if (path.equals("/TVCourse/getCourseInfo")) {
            Map<String, String> q = query(uri.getRawQuery());
            String json;
            Path course = data.resolve("courses").resolve(q.getOrDefault("course_id", "") + ".json");
            if (!sign(q).equals(q.get("sign"))) {
                json = "{\"errno\":1,\"errmsg\":\"sign error\",\"data\":null}";
            } else if (!q.getOrDefault("course_id", "").matches("\\d+") || !Files.isRegularFile(course)) {
                json = "{\"errno\":2,\"errmsg\":\"course " + q.get("course_id") + " not found\",\"data\":null}";
            } else {
                json = "{\"errno\":0,\"errmsg\":\"ok\",\"data\":" + new String(Files.readAllBytes(course), StandardCharsets.UTF_8) + "}";
            }
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = packOf(data, path);
        if (id != null) {
            send(exchange, 200, "application/zip", zip(data.resolve("packs").resolve(id), id));
            return;
        }
        Path file = data.resolve(path.substring(1)).normalize();
        if (file.startsWith(data) && Files.isRegularFile(file)) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The id of the course whose zip_url has this path, or null. */
    static String packOf(Path data, String path) throws IOException {
        File[] courses = data.resolve("courses").toFile().listFiles();
        for (File f : courses == null ? new File[0] : courses) {
            Matcher m = ZIP_URL.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (m.find() && URI.create(m.group(1)).getPath().equals(path)) {
                return f.getName().replace(".json", "");
            }
        }
        return null;
    }

    static byte[] zip(Path dir, String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = id + "/" + dir.relativize(p).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(p)) {
                    out.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
                } else {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(Files.readAllBytes(p));
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String sign(Map<String, String> q) throws Exception {
        String s = "os" + q.get("os") + "sk" + q.get("sk") + "t" + q.get("t") + "token" + q.getOrDefault("token", "")
                + "v" + q.get("v") + SALT;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
