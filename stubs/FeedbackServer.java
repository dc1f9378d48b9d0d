// Stand-in for the app's feedback server (https://www.flashlight-app.example:8080/ddn_app/saveFeedBackInfo),
// which can't be had here. It takes the form that ProtocolUtils.sendFeedback posts, appends each
// feedback to a file as one line of name=value fields, and answers "true" when it stored a non-empty
// content, "false" otherwise.
// Run: java stubs/FeedbackServer.java <port> <file> <keystore>. The keystore holds the server's key and
// certificate for www.flashlight-app.example (password "feedback"); keytool makes it when it is missing.
// The app's JVM trusts it (-Djavax.net.ssl.trustStore=<keystore>) and reaches the server through its
// proxy setting (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>), so no URL in the app changes:
// <port> takes the proxy's CONNECT and tunnels it to the HTTPS server.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedbackServer {
    private static final char[] PASSWORD = "feedback".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path file = Paths.get(args[1]);
        String keystore = args[2];
        if (!Files.exists(Paths.get(keystore))) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore,
                    "-storepass", new String(PASSWORD), "-alias", "server", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=www.flashlight-app.example", "-ext", "SAN=dns:www.flashlight-app.example")
                    .inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/ddn_app/saveFeedBackInfo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            boolean hasContent = false;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                hasContent |= name.equals("content") && !value.isEmpty();
                line.append(line.length() == 0 ? "" : "\t").append(name).append('=').append(value);
            }
            boolean stored = "POST".equals(exchange.getRequestMethod()) && hasContent;
            if (stored) {
                synchronized (FeedbackServer.class) {
                    Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            byte[] answer = String.valueOf(stored).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        int https = server.getAddress().getPort();
        ServerSocket proxy = new ServerSocket(port, 50, server.getAddress().getAddress());
        System.out.println("feedback server on 127.0.0.1:" + port + ", storing in " + file);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, https)).start();
        }
    }

    /** Reads the proxy request (CONNECT host:port) up to its blank line, then joins the client to the HTTPS server. */
    private static void tunnel(Socket client, int https) {
        try (Socket c = client; Socket upstream = new Socket("127.0.0.1", https)) {
            InputStream in = c.getInputStream();
            StringBuilder request = new StringBuilder();
            while (!request.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                request.append((char) b);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try {
                    upstream.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException ignored) {
                    // the client closed the tunnel
                }
            });
            back.start();
            in.transferTo(upstream.getOutputStream());
            upstream.shutdownOutput();
            back.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
