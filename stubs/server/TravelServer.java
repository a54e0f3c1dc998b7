/*
 * Stand-in for the travel server, which can't be had here: a JDK HttpServer on port 18080 (the
 * app's url_root). Run: java stubs/server/TravelServer.java [accounts file]. Accounts come from a
 * properties file of account=password,name lines. POST /login checks account and pwd and opens a
 * session; GET /index greets a member with a session and offers the page's calls of the app.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TravelServer {
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/server/accounts.properties");
        System.out.println("travel server on http://localhost:18080/");
    }

    public static HttpServer start(String accountsFile) throws Exception {
        Properties accounts = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
        Map<String, String> sessions = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String[] account = accounts.getProperty(String.valueOf(form.get("account")), "").split(",", 2);
            if ("POST".equals(exchange.getRequestMethod()) && account.length == 2 && account[0].equals(form.get("pwd"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, account[1]);
                exchange.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + session + "; Path=/");
                send(exchange, 200, "application/json", "{\"statusCode\":200,\"name\":\"" + account[1].replace("\"", "\\\"") + "\"}");
            } else {
                send(exchange, 200, "application/json", "{\"statusCode\":300,\"message\":\"账号或密码错误\"}");
            }
        });
        server.createContext("/index", exchange -> {
            String name = null;
            for (String cookie : String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).split(";\\s*")) {
                if (cookie.startsWith("SESSIONID=")) {
                    name = sessions.get(cookie.substring(10));
                }
            }
            if (name == null) {
                send(exchange, 401, "text/plain", "not logged in");
                return;
            }
            send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>首页</title>"
                    + "<script>function save(code){document.getElementById('code').textContent=code;}</script></head>"
                    + "<body><p>欢迎，" + name + "</p><p id=\"code\"></p>"
                    + "<p><button onclick=\"app.scanQrcode()\">扫一扫</button> <input type=\"file\" accept=\"image/*\"></p>"
                    + "<p><button onclick=\"app.logout()\">退出登录</button> <button onclick=\"app.exit()\">退出</button></p>"
                    + "</body></html>");
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
