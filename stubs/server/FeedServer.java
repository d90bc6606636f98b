// Stand-in for the news-feed site and the full-text feed service, which these machines can't
// reach: one small server on the JDK's HttpServer, fed by a data file with one article a line
// (feed path, time in epoch seconds, headline, text; tab-separated).
// Start: java stubs/server/FeedServer.java stubs/feeds.tsv 8089
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
    /** Articles on one feed page. */
    static final int PAGE = 10;
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    static class Article {
        final int id;
        final String feed, headline, text;
        final long time;

        Article(int id, String[] fields) {
            this.id = id;
            feed = feedKey(fields[0]);
            time = Long.parseLong(fields[1]);
            headline = fields[2];
            text = fields[3];
        }
    }

    private final List<Article> articles = new ArrayList<>();
    private final HttpServer server;

    public FeedServer(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                articles.add(new Article(articles.size(), line.split("\t", 4)));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // The full-text service fetches articles from this same server, so requests may overlap.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/makefulltextfeed.php")) {
                fullText(exchange, query);
            } else if (path.startsWith("/article/")) {
                int id = Integer.parseInt(path.substring("/article/".length()));
                if (id < 0 || id >= articles.size()) {
                    send(exchange, 404, "text/html", "<html><body>No such article</body></html>");
                } else {
                    Article a = articles.get(id);
                    send(exchange, 200, "text/html", "<html><head><title>" + html(a.headline) + "</title></head><body><article><h1>"
                            + html(a.headline) + "</h1><p>" + html(a.text) + "</p></article></body></html>");
                }
            } else {
                send(exchange, 200, "text/html", feedPage(feedKey(path), query, host));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** A feed path as compared: the app's client may send "+" in a path as "%20". */
    static String feedKey(String path) {
        return URLDecoder.decode(path, StandardCharsets.UTF_8);
    }

    /** The articles of the feed older than d (all when d is absent), newest first, one page of them. */
    private String feedPage(String path, String query, String host) {
        String cursor = param(query, "d");
        List<Article> feed = new ArrayList<>();
        for (Article a : articles) {
            if (a.feed.equals(path) && (cursor == null || cursor.isEmpty() || a.time < Long.parseLong(cursor))) {
                feed.add(a);
            }
        }
        if (feed.isEmpty() && articles.stream().noneMatch(a -> a.feed.equals(path))) {
            return "<html><body><p>Nothing here.</p></body></html>";
        }
        feed.sort(Comparator.comparingLong((Article a) -> a.time).reversed());
        StringBuilder page = new StringBuilder("<html><body><div class=\"newsfeed\">\n");
        String slot = null;
        for (int i = 0; i < Math.min(PAGE, feed.size()); i++) {
            Article a = feed.get(i);
            String s = SLOT.format(Instant.ofEpochSecond(a.time));
            if (!s.equals(slot)) {
                slot = s;
                page.append("<div class=\"rs-time-slot js-time-slot--server\">").append(s).append("</div>\n");
            }
            boolean last = i == feed.size() - 1;
            page.append("<div class=\"hl\"><a class=\"hll\" href=\"").append(host).append("/article/").append(a.id).append("\">")
                    .append(html(a.headline)).append("</a> <span class=\"time\" data-time=\"").append(last ? "" : a.time).append("\">")
                    .append(CLOCK.format(Instant.ofEpochSecond(a.time))).append("</span></div>\n");
        }
        return page.append("</div></body></html>\n").toString();
    }

    /** Fetches the address given as url (http:// where it has none) and answers its article as RSS 2.0. */
    private void fullText(HttpExchange exchange, String query) throws IOException {
        String address = query == null ? null : query.replaceFirst("^(.*&)?url=", "");
        if (address == null || address.equals(query)) {
            send(exchange, 400, "text/plain", "url is missing");
            return;
        }
        address = URLDecoder.decode(address, StandardCharsets.UTF_8);
        if (!address.matches("^[a-zA-Z]+://.*")) {
            address = "http://" + address;
        }
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                throw new IOException("status " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            send(exchange, 502, "text/plain", "Could not fetch " + address + ": " + e.getMessage());
            return;
        }
        String title = first(page, "<title[^>]*>(.*?)</title>");
        String content = first(page, "<article[^>]*>(.*?)</article>");
        if (content == null) {
            content = first(page, "<body[^>]*>(.*?)</body>");
        }
        title = title == null ? address : title;
        content = content == null ? "" : content;
        send(exchange, 200, "application/rss+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>"
                + html(title) + "</title><link>" + html(address) + "</link><item><title>" + html(title) + "</title><link>"
                + html(address) + "</link><description>" + html(content) + "</description></item></channel></rss>\n");
    }

    private static String first(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + server.articles.size() + " articles on http://127.0.0.1:" + server.getPort());
    }
}
