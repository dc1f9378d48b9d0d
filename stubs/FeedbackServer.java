// Stand-in for the app's feedback server (http://www.flashlight-app.example:8080/ddn_app/saveFeedBackInfo),
// which can't be had here. It takes the form that ProtocolUtils.sendFeedback posts, appends each
// feedback to a file as one line of name=value fields, and answers "true" when it stored a non-empty
// content, "false" otherwise.
// Run: java stubs/FeedbackServer.java <port> <file>; the app reaches it through the JVM's proxy
// setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so no URL in the app changes.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class FeedbackServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path file = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
        System.out.println("feedback server on 127.0.0.1:" + port + ", storing in " + file);
    }
}
