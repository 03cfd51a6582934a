/*
 * Stand-in for the app store: a small HTTP server on 127.0.0.1 that answers a details-page request
 * (/details?id=PACKAGE) with a page that publishes, for that package, the version the stand-in was
 * started with, in the form VersionCheck reads. Used by the tests and the start (Launch).
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StoreStub {
    private final HttpServer server;

    public StoreStub(String version) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Any id, including an empty or unknown one, gets a 200 page carrying the version,
            // unlike the public store, which answers an unknown package with a not-found error.
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            byte[] page = ("<html><body><h1>" + id + "</h1>\n<div itemprop=\"softwareVersion\"> " + version
                    + " </div>\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    /** The store address for the "isams.store" property: the package name is appended to it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/details?id=";
    }

    public void stop() {
        server.stop(0);
    }
}
