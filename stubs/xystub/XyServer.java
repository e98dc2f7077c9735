/*
 * Stand-in for the XY platform and Dana (大数据) report servers, for the tests and the example only.
 * Run: java stubs/xystub/XyServer.java 8090
 * It prints and keeps each POSTed report (its path and form parameters) and serves the agreement page
 * (/xy/agreement) and the service page (/xy/service), which shows the uid, role and server it was given.
 */
package xystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XyServer {
    private final HttpServer server;
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    public XyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        XyServer xyServer = new XyServer(Integer.parseInt(args[0]));
        System.out.println("XyServer listening on http://127.0.0.1:" + xyServer.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The first report POSTed to this path (path included, under "path"), waiting up to 10 s for it.
     */
    public synchronized Map<String, String> await(String path) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            for (Map<String, String> report : reports) {
                if (path.equals(report.get("path"))) {
                    return report;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/html; charset=utf-8";
        String reply;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> report = new LinkedHashMap<String, String>();
            report.put("path", path);
            report.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
            System.out.println("report " + report);
            synchronized (this) {
                reports.add(report);
                notifyAll();
            }
            type = "application/json; charset=utf-8";
            reply = "{\"code\":0}";
        } else if (path.endsWith("/agreement")) {
            reply = "<html><body><h1>用户协议与隐私政策</h1><p>进入游戏即表示同意本协议。</p></body></html>";
        } else if (path.endsWith("/service")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            reply = "<html><body><h1>客服中心</h1><p>uid: " + query.get("xyUid") + "</p><p>角色: " + query.get("roleName")
                    + " (" + query.get("roleId") + ")</p><p>区服: " + query.get("sid") + "</p></body></html>";
        } else {
            status = 404;
            reply = "not found";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
