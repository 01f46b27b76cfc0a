/*
 * Stand-in for the partner service, a server that can't be had here. It answers
 * GET /partner/ws/0.1/partner/childpartners?id=N with the children of N, as a JSON array
 * of {"id":..}, from the parent-to-children list it is started with.
 *
 * Run: java cn.com.quameren.partner.PartnerServer <port> <parent>=<child>,<child> ...
 */
package cn.com.quameren.partner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartnerServer {

    private final HttpServer server;

    public PartnerServer(int port, final Map<Integer, List<Integer>> children) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/partner/ws/0.1/partner/childpartners", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Integer parent = null;
                String query = exchange.getRequestURI().getQuery();
                for (String param : query == null ? new String[0] : query.split("&")) {
                    if (param.startsWith("id=")) {
                        parent = Integer.valueOf(param.substring(3));
                    }
                }
                List<Integer> ids = children.get(parent);
                StringBuilder json = new StringBuilder("[");
                for (Integer id : ids == null ? Collections.<Integer>emptyList() : ids) {
                    json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(id).append('}');
                }
                byte[] body = json.append(']').toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<Integer, List<Integer>> children = new HashMap<Integer, List<Integer>>();
        for (int i = 1; i < args.length; i++) {
            String[] parentAndChildren = args[i].split("=");
            List<Integer> ids = new ArrayList<Integer>();
            for (String child : parentAndChildren[1].split(",")) {
                ids.add(Integer.valueOf(child));
            }
            children.put(Integer.valueOf(parentAndChildren[0]), ids);
        }
        new PartnerServer(Integer.parseInt(args[0]), children).start();
    }
}
