package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import galsaFen.AdCanvas;

// The game that AdCanvas serves: a start ad, the game's screen, a mid ad on request and an end ad on Exit.
public class GameMidlet extends MIDlet implements CommandListener
{
  // The config keys that AdCanvas reads, taken from the suite's attributes (JAD or manifest) where set.
  private static final String[] CONFIG_KEYS = {"zoneId", "timeout", "proceedTime", "viewMandatory",
    "viewMandatoryMessage", "staticAdPosition", "staticAdOnlyOnFailure", "staticAdTemplate", "staticDemo",
    "showAds", "geoData", "startAfterCount", "supportedScreens", "cache", "clearCache", "categoryId",
    "vservJarParam"};
  /**
   * startApp runs again after every resume from pauseApp; this flag keeps the start ad to the
   * first call only.
   */
  private boolean started = false;
  private Form gameScreen;
  private Command midAdCommand = new Command("Mid Ad", Command.SCREEN, 1);
  private Command exitCommand = new Command("Exit", Command.EXIT, 2);

  protected void startApp() {
    if (this.started) {
      return;
    }
    this.started = true;
    showAd("start");
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void onStartAdFinished() {
    showGame();
  }

  public void onMidAdFinished() {
    showGame();
  }

  public void commandAction(Command command, Displayable displayable) {
    // Every command other than Exit asks for the mid ad. On the game screen that other command is
    // only Mid Ad.
    showAd(command == this.exitCommand ? "end" : "mid");
  }

  private void showAd(String showAt) {
    // A new table is built for each ad. Attributes that are not set are left out, since a
    // Hashtable refuses null values.
    Hashtable config = new Hashtable();
    for (int i = 0; i < CONFIG_KEYS.length; i++) {
      String value = getAppProperty(CONFIG_KEYS[i]);
      if (value != null) {
        config.put(CONFIG_KEYS[i], value);
      }
    }
    // showAt tells AdCanvas which ad this is: "start", "mid" or "end". It is not one of
    // CONFIG_KEYS, so no attribute can override it.
    config.put("showAt", showAt);
    new AdCanvas(this, config);
  }

  private void showGame() {
    // The screen is built once and reused, so its commands and listener are added only once.
    if (this.gameScreen == null) {
      this.gameScreen = new Form(getAppProperty("MIDlet-Name"));
      this.gameScreen.addCommand(this.midAdCommand);
      this.gameScreen.addCommand(this.exitCommand);
      this.gameScreen.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(this.gameScreen);
  }
}
