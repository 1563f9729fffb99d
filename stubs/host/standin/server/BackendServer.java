// Stand-in for the app's shop backend: the API paths that BusinessApi, BundleApi and StatisticApi request, answered
// from a data folder (splash media, home and init JSON, bundle zips per module and version), on 127.0.0.1 only.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data folder: splash.json (app_uri, view_mark, click_mark), media/ (the one splash file), home.json, init.json,
 * swimlanes_label.json, bundles/&lt;module&gt;/&lt;main version&gt;/&lt;module&gt;.zip (the highest version is the current one).
 */
public class BackendServer {
    private static final Gson GSON = new Gson();
    private final File dataDir;
    private final Map<String, byte[]> patches = new ConcurrentHashMap<>();

    private BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        start(port, dataDir);
        System.out.println("stand-in backend on http://127.0.0.1:" + port + " serving " + dataDir.getAbsolutePath());
    }

    public static AutoCloseable start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(dataDir);
        server.createContext("/", backend::handle);
        server.start();
        return () -> server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        System.out.println(method + " /" + path);
        try {
            if (method.equals("GET") && path.equals("app/splash")) {
                json(ex, splashInfo(base(ex)));
            } else if (method.equals("GET") && path.equals("app/home")) {
                file(ex, new File(dataDir, "home.json"), "application/json");
            } else if (method.equals("GET") && path.equals("app/init")) {
                file(ex, new File(dataDir, "init.json"), "application/json");
            } else if (method.equals("GET") && path.equals("app/swimlanes/label")) {
                file(ex, new File(dataDir, "swimlanes_label.json"), "application/json");
            } else if (method.equals("POST") && path.equals("app/bundle/check")) {
                Map<String, String> local = GSON.fromJson(body(ex), new TypeToken<Map<String, String>>() {}.getType());
                json(ex, bundleInfos(local == null ? new LinkedHashMap<>() : local, base(ex)));
            } else if (method.equals("POST") && path.equals("app/statistic/push")) {
                System.out.println("push statistic: " + body(ex));
                json(ex, new LinkedHashMap<>());
            } else if (method.equals("GET") && path.startsWith("media/")) {
                File media = new File(dataDir, path);
                file(ex, media, mediaMime(media.getName()));
            } else if (method.equals("GET") && path.startsWith("bundles/") && path.endsWith(".zip")) {
                file(ex, new File(dataDir, path), "application/zip");
            } else if (method.equals("GET") && patches.containsKey(path)) {
                send(ex, 200, "application/octet-stream", patches.get(path));
            } else {
                send(ex, 404, "text/plain", ("no such path: /" + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The splash file with its MD5 and kind, plus the redirect and marks of splash.json; {} without a file. */
    private Map<String, Object> splashInfo(String base) throws Exception {
        Map<String, Object> info = new LinkedHashMap<>();
        File[] files = new File(dataDir, "media").listFiles(File::isFile);
        if (files == null || files.length == 0) return info;
        Arrays.sort(files);
        File media = files[0];
        File settings = new File(dataDir, "splash.json");
        if (settings.isFile()) info.putAll(GSON.fromJson(read(settings), new TypeToken<Map<String, Object>>() {}.getType()));
        info.put("resource_url", base + "media/" + media.getName());
        info.put("file_md5", digest(Files.readAllBytes(media.toPath()), "MD5"));
        String mime = mediaMime(media.getName());
        info.put("file_type", mime.equals("image/gif") ? "TYPEGIF" : mime.startsWith("video/") ? "TYPEVIDEO" : "TYPEIMAGE");
        return info;
    }

    /**
     * For each module the app sent that has zips here: the highest version's zip, and a bsdiff patch from an older zip
     * whose SHA-1 is the app's.
     */
    private Map<String, Object> bundleInfos(Map<String, String> local, String base) throws Exception {
        Map<String, Object> result = new LinkedHashMap<>();
        File[] modules = new File(dataDir, "bundles").listFiles(File::isDirectory);
        for (File module : modules == null ? new File[0] : modules) {
            String name = module.getName();
            File[] versions = module.listFiles(v -> new File(v, name + ".zip").isFile());
            if (!local.containsKey(name) || versions == null || versions.length == 0) continue;
            Arrays.sort(versions, Comparator.comparingLong(v -> Long.parseLong(v.getName())));
            File latest = versions[versions.length - 1];
            byte[] latestZip = Files.readAllBytes(new File(latest, name + ".zip").toPath());
            String sha1 = digest(latestZip, "SHA-1");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("module_name", name);
            info.put("main_version", latest.getName());
            info.put("url", base + "bundles/" + name + "/" + latest.getName() + "/" + name + ".zip");
            info.put("check_code", sha1);
            info.put("state", "1");
            for (File older : Arrays.copyOf(versions, versions.length - 1)) {
                byte[] oldZip = Files.readAllBytes(new File(older, name + ".zip").toPath());
                if (!digest(oldZip, "SHA-1").equals(local.get(name))) continue;
                ByteArrayOutputStream patch = new ByteArrayOutputStream();
                Diff.diff(oldZip, latestZip, patch);
                String patchPath = "patches/" + name + "/" + name + "-" + older.getName() + "-" + latest.getName() + ".patch";
                patches.put(patchPath, patch.toByteArray());
                Map<String, Object> diff = new LinkedHashMap<>();
                diff.put("baseCheckCode", local.get(name));
                diff.put("checkCode", digest(patch.toByteArray(), "SHA-1"));
                diff.put("mergeCheckCode", sha1);
                diff.put("url", base + patchPath);
                info.put("diff_info", diff);
            }
            result.put(name, info);
        }
        return result;
    }

    /** This server as the app reached it, so that the URLs it hands out point back here. */
    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    private static String mediaMime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "gif": return "image/gif";
            case "mp4": case "3gp": case "webm": return "video/" + ext;
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "image/" + ext;
        }
    }

    private static String digest(byte[] bytes, String algorithm) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A file inside the data folder, or 404. */
    private void file(HttpExchange ex, File file, String mime) throws IOException {
        boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            send(ex, 404, "text/plain", ("no such file: " + file.getName()).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, mime, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int code, String mime, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", mime);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
