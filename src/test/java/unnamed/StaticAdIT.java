package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StaticAdIT {
  @Test
  public void theBundledStartAdShowsBeforeTheServersAd() throws Exception {
    Phone.serve("start");
    Phone.start("staticAdPosition: 1");
    Phone.waitFor("AdCanvas", null);
    Phone.press("Skip Ad");
    assertFalse(Phone.log.toString().contains("adapi.php"));
    Phone.waitLog("&showat=start&zoneid=1207");
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
  }
}
