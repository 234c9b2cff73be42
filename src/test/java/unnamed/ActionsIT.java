package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class ActionsIT {
  /**
   * Opens the rich ad's Select Action list.
   */
  private static void openOptions() throws Exception {
    Phone.startTheRichAd();
    Phone.tapAd();
    Phone.waitFor("List", "Select Action");
  }

  @Test
  public void eachActionTypeRuns() throws Exception {
    openOptions();
    Phone.select("Call");
    Phone.waitLog("platformRequest tel:5550100");
    Phone.select("Text");
    Phone.waitLog("SMS to 5550101: PLAY NOW");
    Phone.select("Ping");
    Phone.waitLog("GET http://a.adnetwork.example/ping");
    // Ping confirms with an alert. OK must be pressed before the list is back for Site.
    assertEquals("Thank You", ((Alert) Phone.waitFor("Alert", "Info")).getString());
    Phone.press("OK");
    Phone.select("Site");
    Phone.waitLog("platformRequest http://www.adnetwork.example/offer");
  }

  @Test
  public void trackingUrlsAreRequestedEachTimeAndNotifyOnceOnesOncePerAd() throws Exception {
    openOptions();
    Phone.select("Picture");
    // Waiting for the first tracking request shows that the Picture action has run.
    Phone.waitLog("/t/image");
    Phone.tapAd();
    Phone.select("Offer");
    Phone.tapAd();
    Phone.select("Picture");
    Phone.tapAd();
    Phone.select("Text");
    Phone.select("Text");
    // The pause lets the last tracking requests arrive before they are counted.
    Thread.sleep(1000);
    // seen, event and image-once go out once per ad; text, sms and image go out on every choice.
    // Text was chosen twice and Picture twice.
    assertEquals(1, Phone.count("GET http://a.adnetwork.example/t/seen"));
    assertEquals(1, Phone.count("GET http://a.adnetwork.example/t/event"));
    assertEquals(2, Phone.count("GET http://a.adnetwork.example/t/text"));
    assertEquals(1, Phone.count("GET http://a.adnetwork.example/t/image-once"));
    // The trailing space keeps this from also counting "/t/image-once".
    assertEquals(2, Phone.count("GET http://a.adnetwork.example/t/image "));
    assertEquals(2, Phone.count("GET http://a.adnetwork.example/t/sms"));
  }
}
