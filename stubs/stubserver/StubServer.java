// Stand-in for the company's servers (runtime config, location manager, app shelf, client logger): a JDK HTTP server
// on a loopback port that answers GET with the file at the URL path under its folder (404 when missing) and POST with
// 200, keeping the bodies. Requests come through the JVM's HTTP proxy settings, so only the URI's path is used.
// Run alone: java stubserver.StubServer <folder> [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private final File mFolder;
    private final HttpServer mServer;
    private final List<String> mPostBodies = new CopyOnWriteArrayList<>();

    public StubServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = new byte[0];
        int status = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            mPostBodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            File file = new File(mFolder, ex.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void start() {
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<String> getPostBodies() {
        return mPostBodies;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("StubServer serving " + args[0] + " on 127.0.0.1:" + server.getPort());
    }
}
