package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class AdPositionsIT {
  @Test
  public void theMidAdIsRequestedFromTheGameAndSkipAdReturnsToIt() throws Exception {
    Phone.serve("positions");
    Phone.start();
    // The start ad must be skipped before the game screen offers Mid Ad.
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
    Phone.press("Mid Ad");
    Phone.waitLog("&showat=mid&zoneid=1207");
    Phone.waitFor("AdCanvas", null);
    Phone.press("Skip Ad");
    Phone.waitFor("Form", "Game");
  }

  @Test
  public void theEndAdRunsItsActionAndClosesTheGame() throws Exception {
    Phone.serve("positions");
    Phone.start();
    Phone.press("Skip Ad");
    Phone.press("Exit");
    Phone.waitLog("&showat=end&zoneid=1207");
    Phone.waitFor("AdCanvas", null);
    // The end ad's own Exit runs its action and then closes the game.
    Phone.press("Exit");
    Phone.waitLog("platformRequest http://www.adnetwork.example/bye");
    Phone.waitForTheGameToClose();
  }

  @Test
  public void noAdShowsForTheFirstStartsThatStartAfterCountGives() throws Exception {
    Phone.serve("positions");
    // Deleting the record stores makes startAfterCount count from zero. "--rms file" keeps them on
    // disk between the two starts.
    File stores = new File(System.getProperty("user.home"), ".microemulator/suite-Game");
    for (File store : stores.exists() ? stores.listFiles() : new File[0]) {
      store.delete();
    }
    Phone.start("startAfterCount: 1", "--rms file");
    // The first start goes straight to the game without an ad request; the second one asks for the
    // start ad.
    Phone.waitFor("Form", "Game");
    assertEquals(0, Phone.count("adapi.php"));
    Phone.start("startAfterCount: 1", "--rms file");
    Phone.waitLog("&showat=start&zoneid=1207");
  }
}
