// Stand-in for Knock's feed server (the real one is not available), written from the client's code
// (tab_public, PublicPostItemAdapter, LoadImageAdapter); loopback only. It shares the address
// service's HTTP server (www.feed-host.example is 127.0.0.1:80 like www.stun-server.example).
// FeedService.java: POST /api/index.php (body readpost=0) answers the posts of the feed folder
// (-Dknock.feed.dir) in the tagged form tab_public parses; GET /feed/<id>-<name> serves their files.
// Everything is read from the folder for each request. The folder holds one subfolder per post,
// named by its id (digits):
//   <id>/post.txt          "name: ...", "title: ...", "date: yyyy-MM-dd HH:mm:ss" lines, a blank
//                          line, then the text (UTF-8); a missing date is the folder's mtime
//   <id>/avatar.<ext>      the author's picture (optional; none gives the default avatar)
//   <id>/*.jpg|jpeg|png|bmp|gif|webp   the pictures, in name order
//   <id>/*.mp4|3gp|webm|mkv            the video (optional; the first one)
// A file's URL ends in "<id>-<name>" because the app caches downloads by the URL's last segment.
package knock.relay;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

final class FeedService {
    static final String PATH = "/api/index.php";
    static final String FILES = "/feed/";
    static final String HOST = "www.feed-host.example";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Path dir;

    FeedService(Path dir) {
        this.dir = dir.toAbsolutePath().normalize();
    }

    void install(AddressService http) {
        http.add(PATH, this::feed);
        http.add(FILES, this::file);
    }

    private void feed(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!ex.getRequestMethod().equals("POST") || !body.matches("(.*&)?readpost=\\d*(&.*)?")) {
                reply(ex, 400, "text/plain", new byte[0], "feed: not POST readpost");
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null || host.isBlank() ? HOST : host.trim();
            StringBuilder out = new StringBuilder();
            int n = 0;
            for (Path post : posts()) {
                out.append(record(post, host)).append("<br>\n");
                n++;
            }
            reply(ex, 200, "text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8),
                    "feed: " + n + " post(s) from " + dir);
        }
    }

    /** The post folders, newest (highest id) first. */
    private List<Path> posts() throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> Files.isDirectory(p) && p.getFileName().toString().matches("\\d{1,9}"))
                    .sorted(Comparator.comparingInt((Path p) -> Integer.parseInt(p.getFileName().toString())).reversed())
                    .toList();
        }
    }

    private String record(Path post, String host) throws IOException {
        String id = String.valueOf(Integer.parseInt(post.getFileName().toString()));
        String name = "", title = "", date = null;
        StringBuilder text = new StringBuilder();
        Path txt = post.resolve("post.txt");
        if (Files.isRegularFile(txt)) {
            boolean head = true;
            for (String line : Files.readAllLines(txt, StandardCharsets.UTF_8)) {
                if (head && line.isBlank()) { head = false; continue; }
                String key = head ? line.replaceFirst(":.*", "").trim().toLowerCase(Locale.ROOT) : "";
                String value = line.contains(":") ? line.substring(line.indexOf(':') + 1).trim() : "";
                if (head && key.equals("name")) name = value;
                else if (head && key.equals("title")) title = value;
                else if (head && key.equals("date")) date = value;
                else if (!head) text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        if (date == null || date.isEmpty()) {
            date = DATE.format(Files.getLastModifiedTime(post).toInstant().atZone(ZoneId.systemDefault()));
        }
        String avatar = "", video = "";
        StringBuilder images = new StringBuilder();
        List<Path> files;
        try (Stream<Path> s = Files.list(post)) {
            files = s.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path f : files) {
            String file = f.getFileName().toString();
            String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
            String url = host + FILES + URLEncoder.encode(id + "-" + file, StandardCharsets.UTF_8).replace("+", "%20");
            if (file.startsWith("avatar.")) {
                avatar = url;
            } else if (ext.matches("jpg|jpeg|png|bmp|gif|webp")) {
                images.append("<row><image_list_trumb>").append(url).append("</image_list_trumb><image_list_path>")
                        .append(url).append("</image_list_path></row>");
            } else if (ext.matches("mp4|3gp|webm|mkv") && video.isEmpty()) {
                video = url;
            }
        }
        return "<idpost>" + id + "</idpost><public_name>" + clean(name) + "</public_name><public_post_title>"
                + clean(title) + "</public_post_title><public_post_text>" + clean(text.toString())
                + "</public_post_text><public_images>" + images + "</public_images><public_video>" + video
                + "</public_video><ava_post>" + avatar + "</ava_post><date_post>" + clean(date) + "</date_post>";
    }

    /** A <br> in a text would end the record early. */
    private static String clean(String s) {
        return s.replace("<br>", "\n");
    }

    private void file(HttpExchange ex) throws IOException {
        try (ex) {
            String segment = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(FILES.length()), StandardCharsets.UTF_8);
            Path f = null;
            if (segment.matches("\\d{1,9}-[^/\\\\]+") && !segment.contains("..")) {
                int dash = segment.indexOf('-');
                f = dir.resolve(segment.substring(0, dash)).resolve(segment.substring(dash + 1)).normalize();
            }
            if (!ex.getRequestMethod().matches("GET|POST") || f == null || !f.startsWith(dir) || !Files.isRegularFile(f)) {
                reply(ex, 404, "text/plain", new byte[0], "feed file: none");
                return;
            }
            sendFile(ex, f);
        }
    }

    /** Sends a file with its Content-Length; shared with the update service. */
    static void sendFile(HttpExchange ex, Path f) throws IOException {
        String type = Files.probeContentType(f);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        long size = Files.size(f);
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        } catch (IOException e) { // the app may leave a download unread (a cached image)
            KnockRelay.log("http -> " + f.getFileName() + ": " + e.getMessage());
        }
        KnockRelay.log("http <- " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> 200 " + size + " B");
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body, String note) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        KnockRelay.log("http <- " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + code
                + " " + body.length + " B (" + note + ")");
    }
}
