// Stand-in for the app's API server, which can't be had here: a small working server on the JDK's
// HTTP server. It answers the server time, serves the node list and the app config from the
// editable data files nodes.json and config.json beside it (read on every request), checks a
// node's reachability for the delay test, and records every report it receives (app open, ad
// shown, connection) with its JSON fields, printing each one.
// Run: java stubs/server/ApiServer.java [port] [data dir]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

  /** Each report received, as "path body". */
  public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());

  private static final Pattern IP = Pattern.compile("\"ip\"\\s*:\\s*\"([^\"]*)\"");

  public static HttpServer start(int port, Path dataDir) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/api/", exchange -> handle(exchange, dataDir));
    server.start();
    return server;
  }

  private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String answer;
    switch (path) {
      case "/api/time":
        answer = "{\"code\":\"0\",\"result\":" + System.currentTimeMillis() / 1000 + ",\"msg\":\"ok\"}";
        break;
      case "/api/nodes":
        answer = Files.readString(dataDir.resolve("nodes.json"));
        break;
      case "/api/config":
        answer = Files.readString(dataDir.resolve("config.json"));
        break;
      case "/api/node/ping":
        answer = "{\"code\":\"0\",\"result\":" + reachable(body) + ",\"msg\":\"ok\"}";
        break;
      case "/api/app/open":
      case "/api/report/ad":
      case "/api/report/connect":
        reports.add(path + " " + body);
        System.out.println("report " + path + " " + body);
        answer = "{\"code\":\"0\",\"result\":true,\"msg\":\"ok\"}";
        break;
      default:
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static boolean reachable(String body) {
    Matcher m = IP.matcher(body);
    try {
      return m.find() && InetAddress.getByName(m.group(1)).isReachable(1000);
    } catch (IOException e) {
      return false;
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
    start(port, dataDir);
    System.out.println("API server stand-in on http://127.0.0.1:" + port + " with data from " + dataDir);
  }
}
