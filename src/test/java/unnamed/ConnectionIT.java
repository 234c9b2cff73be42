package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.Test;

public class ConnectionIT {
  @Test
  public void withViewMandatoryTheErrorAlertOffersHelpRetryAndExit() throws Exception {
    // With nothing listening, the start ad request fails at once and shows the error alert.
    int port = Phone.noServer();
    Phone.start("viewMandatory: true");
    Phone.waitFor("Alert", "Error");
    Phone.press("Help");
    Phone.waitLog("platformRequest http://www.adnetwork.example/gprshelp.php");
    // The server comes up on the same port, so Retry reaches it.
    Phone.serve("start", port);
    Phone.press("Retry");
    Phone.waitLog("&showat=start&zoneid=1207");
    Phone.waitFor("AdCanvas", null);
    // With the server gone again, Exit on the error alert closes the game.
    Phone.noServer();
    Phone.start("viewMandatory: true");
    Phone.press("Exit");
    Phone.waitForTheGameToClose();
  }

  // A server that takes connections and never answers.
  private static ServerSocket silentServer() throws Exception {
    // It accepts but never reads or answers, so each request hangs until the suite's timeout.
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread accepting = new Thread() {
      public void run() {
        try {
          while (true) {
            server.accept();
          }
        } catch (Exception e) {
          // closed
        }
      }
    };
    accepting.setDaemon(true);
    accepting.start();
    Phone.proxy(server.getLocalPort());
    return server;
  }

  @Test
  public void aSilentServerGetsCancelAfterTheTimeoutAndTheAdGivesUpAfterProceedTime() throws Exception {
    ServerSocket server = silentServer();
    Phone.start("timeout: 1");
    Phone.waitFor("AdCanvas", null);
    // With timeout 1 the ad screen offers Cancel, which goes on to the game.
    Phone.press("Cancel");
    Phone.waitFor("Form", "Game");
    long started = System.currentTimeMillis();
    Phone.start("timeout: 1", "proceedTime: 1");
    Phone.waitFor("Form", "Game");
    // Timeout 1 s plus proceedTime 1 s: the game should appear no sooner than 2000 ms after start.
    assertTrue(System.currentTimeMillis() - started >= 2000);
    server.close();
  }

  private static Hashtable<?, ?> adCache() throws Exception {
    // AdCanvas is read through the suite's class loader, the one the emulator loaded it with.
    return (Hashtable<?, ?>) Phone.midlet().getClass().getClassLoader().loadClass("galsaFen.AdCanvas")
        .getField("adCache").get(null);
  }

  @Test
  public void theCacheZonesAreFetchedAndKeptAndClearCacheDropsThem() throws Exception {
    Phone.serve("start");
    // Both cache zones are fetched as end ads at start. Zone 31, named in clearCache, is fetched
    // again with the next ad, while 32 is kept.
    Phone.start("cache: 31|32", "clearCache: 31");
    Phone.waitLog("&showat=end&zoneid=32");
    assertTrue(Phone.log.toString().contains("&showat=end&zoneid=31"));
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
    assertTrue(adCache().containsKey("31") && adCache().containsKey("32"));
    Phone.log.clear();
    Phone.press("Mid Ad");
    Phone.waitLog("&showat=mid&zoneid=1207");
    Phone.waitLog("&showat=end&zoneid=31");
    Phone.press("Skip Ad");
    assertEquals(0, Phone.count("zoneid=32"));
    // After a new start with an empty clearCache, the mid ad brings one request for each cache
    // zone.
    Phone.start("cache: 31|32", "clearCache: ");
    Phone.press("Skip Ad");
    Phone.log.clear();
    Phone.press("Mid Ad");
    Phone.waitLog("&showat=end&zoneid=32");
    assertEquals(1, Phone.count("&showat=end&zoneid=31"));
  }

  @Test
  public void theServersContextAndParameterHeadersGoBackWithTheNextAdRequest() throws Exception {
    final byte[] template = Files.readAllBytes(Paths.get("src/test/resources/start/1207.json"));
    final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread serving = new Thread() {
      public void run() {
        try {
          while (true) {
            Socket socket = server.accept();
            // ISO-8859-1 maps each byte to one char, so Content-Length counts chars here.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            StringBuilder request = new StringBuilder(in.readLine());
            int length = 0;
            for (String line = in.readLine(); line.length() > 0; line = in.readLine()) {
              // Only the x-vserv- headers are logged, in brackets, so they can be found in the
              // logged line.
              if (line.toLowerCase().startsWith("x-vserv-")) {
                request.append(" [").append(line).append("]");
              } else if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
              }
            }
            char[] body = new char[length];
            // read may return fewer chars than asked, so the loop runs until the whole body is in.
            for (int n = 0; n < length; n += in.read(body, n, length - n)) {
              // reads the whole body
            }
            Phone.log.add(request.append(' ').append(body).toString());
            OutputStream out = socket.getOutputStream();
            // Header names come in mixed case, so the checks below compare in lower case.
            out.write(("HTTP/1.1 200 OK\r\nX-VSERV-CONTEXT: ctx42\r\nx-vserv-level: 3\r\nX-VSERV-LANG: en\r\n"
                + "Connection: close\r\nContent-Length: " + template.length + "\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(template);
            socket.close();
          }
        } catch (Exception e) {
          // closed
        }
      }
    };
    serving.setDaemon(true);
    serving.start();
    Phone.proxy(server.getLocalPort());
    Phone.start();
    String first = Phone.waitLog("adapi.php");
    // The first request has no earlier answer, so it carries no such header.
    assertFalse(first, first.toLowerCase().contains("x-vserv"));
    Phone.press("Skip Ad");
    Phone.press("Mid Ad");
    String next = Phone.waitLog("showat=mid").toLowerCase();
    assertTrue(next, next.contains("[x-vserv-context: ctx42]"));
    assertTrue(next, next.contains("[x-vserv-level: 3]"));
    assertTrue(next, next.contains("[x-vserv-lang: en]"));
    server.close();
  }
}
