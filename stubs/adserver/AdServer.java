// Stand-in for the ad server, run as the emulator's HTTP proxy on a loopback port
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). It serves one folder:
// - an ad request (a POST whose query is the zone id alone) gets the folder's <zone id>.json, or an empty 200;
// - a request whose last path part names a file of the folder gets that file;
// - anything else (tracking pings, ping actions, form posts) gets an empty 200.
// It prints a line for each request: method, URL, the headers that AdCanvas adds itself, and the body.
package adserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AdServer implements HttpHandler {
  private File folder;

  public AdServer(File folder) {
    this.folder = folder;
  }

  // Starts serving on the loopback port given (0: a free one) and returns the server.
  public HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.start();
    return server;
  }

  public void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String query = exchange.getRequestURI().getRawQuery();
    String path = exchange.getRequestURI().getPath();
    byte[] body = read(exchange.getRequestBody());
    StringBuffer line = new StringBuffer(method + " " + exchange.getRequestURI());
    Iterator headers = exchange.getRequestHeaders().entrySet().iterator();
    while (headers.hasNext()) {
      Map.Entry header = (Map.Entry)headers.next();
      if (header.getKey().toString().toLowerCase().startsWith("x-vserv-")) {
        line.append(" [" + header.getKey() + ": " + ((List)header.getValue()).get(0) + "]");
      }
    }
    System.out.println(line + " " + new String(body, "UTF-8"));

    File file = fileFor(this.folder, method, query, path);
    byte[] answer = new byte[0];
    if (file != null && file.isFile()) {
      answer = read(new FileInputStream(file));
      exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
    }
    exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
    OutputStream out = exchange.getResponseBody();
    out.write(answer);
    out.close();
  }

  // The folder's file that a request names: <zone id>.json for an ad request, else the path's last part; or null.
  public static File fileFor(File folder, String method, String query, String path) {
    if ("POST".equals(method) && query != null && query.indexOf('=') == -1) {
      return new File(folder, query + ".json");
    } else if (path.lastIndexOf('/') < path.length() - 1) {
      return new File(folder, path.substring(path.lastIndexOf('/') + 1));
    }
    return null;
  }

  private static String contentType(String name) {
    String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    String[][] types = {{"png", "image/png"}, {"gif", "image/gif"}, {"jpg", "image/jpeg"}, {"3gp", "video/3gpp"},
      {"mp4", "video/mp4"}, {"json", "text/plain"}, {"txt", "text/plain"}};
    for (int i = 0; i < types.length; i++) {
      if (types[i][0].equals(extension)) {
        return types[i][1];
      }
    }
    return "application/octet-stream";
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("usage: AdServer <port> <folder>");
      System.exit(2);
    }
    new AdServer(new File(args[1])).start(Integer.parseInt(args[0]));
    System.out.println("Ad server stand-in on 127.0.0.1:" + args[0] + ", serving " + args[1]);
  }
}
