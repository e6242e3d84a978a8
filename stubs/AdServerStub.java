/*
 * Stand-in for the ad server of com.ixrilix.android.ads, which is not rebuilt here: on loopback
 * it serves DIR/reply.xml for /ad and any other file of DIR by its name (pictures, videos), and
 * logs each other request, the track requests, with a 200 and no body.
 *
 * java stubs/AdServerStub.java DIR [PORT]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServerStub {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path.equals("/ad") ? "reply.xml" : path.substring(1));
            byte[] body = new byte[0];
            if (file.isFile() && file.getParentFile().equals(dir)) {
                body = Files.readAllBytes(file.toPath());
                System.out.println("served " + exchange.getRequestURI());
            } else {
                System.out.println("track " + exchange.getRequestURI());
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/ad, serving " + dir);
    }
}
