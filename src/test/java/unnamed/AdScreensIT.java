package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

public class AdScreensIT {
  @Test
  public void aTextAdIsWrappedToTheScreenInItsStyleWithOptionsAsBannerAndSkipAd() throws Exception {
    Canvas ad = Phone.startTheRichAd();
    // The pause lets the canvas lay out its text before its fields are read.
    Thread.sleep(500);
    assertEquals(Arrays.asList("Skip Ad"), Phone.commands());
    assertEquals("Options", Phone.field(ad, "bannerText"));
    String[] lines = (String[]) Phone.field(ad, "textLines");
    Font font = (Font) Phone.field(ad, "font");
    // Joined with no separator, the lines give back the whole text, so wrapping keeps the spaces
    // and drops no character.
    assertEquals("Play the next level of the game for free today", String.join("", lines));
    assertTrue(Arrays.toString(lines), lines.length > 1);
    for (String line : lines) {
      // Spaces at a line's ends are not held to the screen width.
      assertTrue(line, font.stringWidth(line.trim()) <= ad.getWidth());
    }
    // Face, style and size are distinct bits, so one OR compares all three at once.
    assertEquals(Font.FACE_PROPORTIONAL | Font.STYLE_BOLD | Font.SIZE_LARGE,
        font.getFace() | font.getStyle() | font.getSize());
    assertEquals(0xFFFF00, Phone.field(ad, "textColor"));
    assertEquals(0x000080, Phone.field(ad, "backgroundColor"));
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
  }

  @Test
  public void anImageAdIsFetchedAndDrawnUntilItsDisplayDurationEnds() throws Exception {
    Phone.serve("image");
    Phone.start();
    Canvas ad = (Canvas) Phone.waitFor("AdCanvas", null);
    Phone.waitLog("GET http://a.adnetwork.example/m/blank.png");
    Thread.sleep(300);
    assertEquals(120, ((Image) Phone.field(ad, "image")).getWidth());
    // The 120-pixel image is centred: on a 176-wide screen, 88 - 60 = 28.
    assertEquals(ad.getWidth() / 2 - 60, Phone.field(ad, "contentX"));
    // This tracking request comes when the display duration ends, just before the game comes back.
    Phone.waitLog("GET http://a.adnetwork.example/t/timeout");
    Phone.waitFor("Form", "Game");
    // The same ad again, with a body of unknown length, to show that the image is read whole
    // either way.
    serveChunked("image");
    Phone.start();
    ad = (Canvas) Phone.waitFor("AdCanvas", null);
    Phone.waitLog("GET http://a.adnetwork.example/m/blank.png chunked");
    Thread.sleep(300);
    assertEquals(120, ((Image) Phone.field(ad, "image")).getWidth());
  }

  // Serves src/test/resources/<folder> as the ad server stand-in does, but with no Content-Length: chunked.
  private static void serveChunked(final String folder) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        System.out.println(exchange.getRequestMethod() + " " + uri + " chunked");
        File file = AdServer.fileFor(new File("src/test/resources/" + folder), exchange.getRequestMethod(),
            uri.getRawQuery(), uri.getPath());
        // A length of 0 makes HttpServer send the body chunked. A missing file still answers 200,
        // with an empty body.
        exchange.sendResponseHeaders(200, 0);
        if (file != null && file.isFile()) {
          exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
        }
        exchange.close();
      }
    });
    server.start();
    Phone.proxy(server.getAddress().getPort());
  }

  @Test
  public void aVideoAdPlaysReplaysAndResumes() throws Exception {
    Canvas ad = Phone.startTheRichAd();
    Phone.tapAd();
    Phone.select("Clip");
    Phone.waitLog("Video player: video/3gpp");
    Thread.sleep(1000);
    Player player = (Player) Phone.field(ad, "player");
    assertEquals(Player.STARTED, player.getState());
    Phone.press("Options");
    // While the clip plays, the list starts with Offer instead of Clip and ends with Again.
    assertEquals(Arrays.asList("Offer", "Picture", "Sign up", "Call", "Text", "Ping", "Site", "Again"), Phone.entries());
    Phone.select("Again");
    Phone.waitFor("AdCanvas", null);
    assertEquals(Player.STARTED, player.getState());
    // Media time is in microseconds, so under half a second shows that Again restarted the clip.
    assertTrue(player.getMediaTime() < 500000L);
    Thread.sleep(500);
    // Another screen taking over stops the player back to PREFETCHED. Go on resumes it past the
    // paused time.
    Display.getDisplay(Phone.midlet()).setCurrent(new Form("Incoming call"));
    Phone.waitFor("Form", "Incoming call");
    long pausedAt = player.getMediaTime();
    assertEquals(Player.PREFETCHED, player.getState());
    Display.getDisplay(Phone.midlet()).setCurrent(ad);
    Phone.press("Go on");
    Thread.sleep(300);
    assertEquals(Player.STARTED, player.getState());
    assertTrue(player.getMediaTime() > pausedAt);
  }

  @Test
  public void aFormAdPostsItsFieldsOnlyWhenTheRequiredOnesAreFilled() throws Exception {
    Phone.startTheRichAd();
    Phone.tapAd();
    Phone.select("Sign up");
    Form form = (Form) Phone.waitFor("Form", "[Advt] Sign up");
    // With the required name empty, Submit shows an error and posts nothing.
    Phone.press("Submit");
    assertEquals("Enter your name", ((Alert) Phone.waitFor("Alert", "Error")).getString());
    Display.getDisplay(Phone.midlet()).setCurrent(form);
    ((TextField) form.get(0)).setString("Tom & Jerry + Co = 100%");
    ((ChoiceGroup) form.get(1)).setSelectedFlags(new boolean[] {true, true});
    Phone.press("Submit");
    assertEquals("Thank You", ((Alert) Phone.waitFor("Alert", "Info")).getString());
    String post = Phone.waitLog("POST http://a.adnetwork.example/form");
    // Each field goes as name and value joined by ':', percent-encoded (space %20, '&' %26, '+'
    // %2B, '=' %3D, '%' %25). Fields are joined by '|', several choices by ',', and a field left
    // unset as "null".
    assertTrue(post, post.endsWith(" data=Name%3ATom%20%26%20Jerry%20%2B%20Co%20%3D%20100%25|Level%3AEasy,Hard|Day%3Anull"));
    // A single POST shows that the refused Submit sent nothing.
    assertEquals(1, Phone.count("/form"));
    Display.getDisplay(Phone.midlet()).setCurrent(form);
    Phone.press("Close");
    Phone.select("Ping");
    Phone.waitLog("GET http://a.adnetwork.example/ping");
  }

  @Test
  public void theOptionsListRunsTheSelectedEntryAndCancelReturns() throws Exception {
    Phone.startTheRichAd();
    Phone.tapAd();
    assertEquals(Arrays.asList("Picture", "Clip", "Sign up", "Call", "Text", "Ping", "Site"), Phone.entries());
    Phone.press("Cancel");
    Phone.waitFor("AdCanvas", null);
    Phone.tapAd();
    Phone.select("Picture");
    Phone.waitLog("GET http://a.adnetwork.example/m/blank.png");
    Phone.waitFor("AdCanvas", null);
  }

  @Test
  public void aTouchOnTheTextOrItsBannerRunsThePrimaryCommandAndElsewhereNothing() throws Exception {
    Canvas ad = Phone.startTheRichAd();
    Thread.sleep(300);
    // The bottom-left corner lies outside the text and its banner, so a tap there leaves the ad
    // current.
    Phone.pointerPressed(1, ad.getHeight() - 1);
    Thread.sleep(300);
    assertEquals(ad, Phone.current());
    Phone.pointerPressed((Integer) Phone.field(ad, "buttonX") + 1, (Integer) Phone.field(ad, "buttonY") + 1);
    Phone.waitFor("List", "Select Action");
    Phone.press("Cancel");
    Phone.waitFor("AdCanvas", null);
    // After about 1.2 s the banner blinks. Each callSerially below must run within 250 ms, so the
    // blinking must not block the event thread.
    Thread.sleep(1200);
    assertTrue((Boolean) Phone.field(ad, "blinking"));
    for (int i = 0; i < 5; i++) {
      final CountDownLatch ran = new CountDownLatch(1);
      Display.getDisplay(Phone.midlet()).callSerially(new Runnable() {
        public void run() {
          ran.countDown();
        }
      });
      assertTrue("the blinking ad holds up its events", ran.await(250, TimeUnit.MILLISECONDS));
    }
    // A touch on the text itself also opens the list.
    Phone.pointerPressed((Integer) Phone.field(ad, "contentX") + 1, (Integer) Phone.field(ad, "contentY") + 1);
    Phone.waitFor("List", "Select Action");
  }
}
