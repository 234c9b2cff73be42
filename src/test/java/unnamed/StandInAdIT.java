package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StandInAdIT {
  @Test
  public void theStartAdComesFromTheAdServerAndSkipAdLeadsToTheGame() throws Exception {
    Phone.serve("start");
    Phone.start();
    String request = Phone.waitLog("POST http://a.adnetwork.example/delivery/adapi.php?1207 ");
    // Besides the query, the logged request must carry the start placement and zone 1207.
    assertTrue(request, request.contains("&showat=start&zoneid=1207"));
    Phone.waitFor("AdCanvas", null);
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
  }
}
