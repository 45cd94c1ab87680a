/*
 * Stand-in for the game's update server, which is not part of this launcher: a small HTTP server
 * on this machine that serves the files of one folder (stubs/files: version file, server list,
 * so version file, and small files standing for the so and the app package). The tests and the
 * launcher start it and point the system property shentu.update.url at its version file.
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class UpdateServer {
    private UpdateServer() {
    }

    /** Serves dir on a free loopback port; GET /name answers the file dir/name, or 404. */
    public static HttpServer start(final File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The address to give shentu.update.url. */
    public static String versionUrl(HttpServer server) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/version.xml";
    }
}
