package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StaticAdIT {
  /**
   * Waits up to 100 × 50 ms = 5 s for the bundled image, then skips it.
   */
  private static void skipTheBundledAd() throws Exception {
    Canvas ad = (Canvas) Phone.waitFor("AdCanvas", null);
    for (int i = 0; i < 100 && !"staticAd.png".equals(Phone.field(ad, "imageUrl")); i++) {
      Thread.sleep(50);
    }
    assertEquals("staticAd.png", Phone.field(ad, "imageUrl"));
    Phone.press("Skip Ad");
  }

  @Test
  public void theBundledStartAdShowsBeforeTheServersAd() throws Exception {
    Phone.serve("start");
    Phone.start("staticAdPosition: 1");
    skipTheBundledAd();
    // At position 1 the bundled ad shows before any ad request is made.
    assertFalse(Phone.log.toString().contains("adapi.php"));
    Phone.waitLog("&showat=start&zoneid=1207");
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
  }

  @Test
  public void theBundledStartAdFollowsTheServersAtPosition2() throws Exception {
    Phone.serve("start");
    Phone.start("staticAdPosition: 2");
    Phone.waitLog("&showat=start&zoneid=1207");
    Phone.press("Skip Ad");
    skipTheBundledAd();
    Phone.waitFor("Form", "Game");
  }

  @Test
  public void withStaticAdOnlyOnFailureTheBundledAdShowsOnlyWhenTheServerGaveNone() throws Exception {
    Phone.serve("start");
    Phone.start("staticAdPosition: 2", "staticAdOnlyOnFailure: true");
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
    // A missing folder leaves the ad request with an empty answer, so the bundled ad fills in.
    Phone.serve("no-such-folder");
    Phone.start("staticAdPosition: 2", "staticAdOnlyOnFailure: true");
    Phone.waitLog("&showat=start&zoneid=1207");
    skipTheBundledAd();
    Phone.waitFor("Form", "Game");
  }

  @Test
  public void withShowAdsFalseOnlyTheBundledAdShows() throws Exception {
    Phone.serve("start");
    Phone.start("staticAdPosition: 1", "showAds: false");
    skipTheBundledAd();
    Phone.waitFor("Form", "Game");
    assertEquals(0, Phone.count("adapi.php"));
  }

  @Test
  public void aStaticDemoShowsTheBundledAdAfterAShortWaitAndSendsNoTracking() throws Exception {
    Phone.serve("ad");
    long started = System.currentTimeMillis();
    Phone.start("staticAdPosition: 1", "staticDemo: true");
    skipTheBundledAd();
    // A static demo holds off the bundled ad for at least 2000 ms.
    assertTrue(System.currentTimeMillis() - started >= 2000);
    Phone.waitLog("&showat=start&zoneid=1207");
    Phone.waitFor("AdCanvas", null);
    // Gives any tracking ping a second to arrive before counting "/t/" requests.
    Thread.sleep(1000);
    assertEquals(0, Phone.count("/t/"));
  }
}
