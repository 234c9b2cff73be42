package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartIT {
  @Test
  public void withNoAdServerTheStartAdGivesUpAndTheGameShows() throws Exception {
    Phone.noServer();
    // The ad is not mandatory, so a failed request lets the game show.
    Phone.start("viewMandatory: false");
    assertEquals("Game", Phone.waitFor("Form", "Game").getTitle());
  }
}
