// Stand-in for the shop's HTTP server (which can't be had here) and for the SMS gateway the app calls by
// its fixed host name (those requests reach this server through the JVM's http.proxyHost/proxyPort):
// JDK com.sun.net.httpserver on 127.0.0.1, a free port; the answers come from Shop.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    private static ShopServer shared;
    private final Shop shop = new Shop();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "shop-server");
        t.setDaemon(true);
        return t;
    });

    /** The one server of this class loader, started and seeded on first use. */
    public static synchronized ShopServer shared() {
        if (shared == null) shared = new ShopServer();
        return shared;
    }

    private ShopServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() { return "http://127.0.0.1:" + port(); }

    public int port() { return server.getAddress().getPort(); }

    /** Drops all state and reseeds from seed.json. */
    public void reset() { shop.reset(); }

    /** The last code the SMS gateway was asked to send to that phone, or null. */
    public String smsCode(String phone) { return shop.smsCode(phone); }

    public void stop() {
        server.stop(0);
        pool.shutdown();
        synchronized (ShopServer.class) {
            if (shared == this) shared = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Shop.Reply r;
        try {
            URI u = ex.getRequestURI();
            // host + "/" + "/pic/x.png" arrives as "//pic/x.png", which URI reads as authority "pic".
            String path = (u.getScheme() == null && u.getRawAuthority() != null ? "/" + u.getRawAuthority() : "") + u.getRawPath();
            path = decode(path).replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = new HashMap<>();
            form(u.getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes(), file = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) file = multipart(body, type, p);
            else form(new String(body, StandardCharsets.ISO_8859_1), p);
            r = shop.answer(path, p, file);
            if (r == null) r = new Shop.Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            r = new Shop.Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    /** name=value pairs of a query string or form body; empty pairs (the app's "&&") are skipped. */
    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    /** Percent-decoding to UTF-8; chars below 256 stand for bytes (ISO-8859-1 reading of raw bytes). */
    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') b.write(' ');
            else if (c < 256) b.write(c);
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** The text parts of a multipart/form-data body go to p; the file part's bytes are returned (its name as p.filename). */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String head = part.substring(0, h), value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                p.put("filename", fn.group(1));
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }
}
