package galsaFen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.GameMidlet;

import vParser.ParsedArray;
import vParser.ParsedObject;

public final class AdCanvas extends Canvas implements Runnable, CommandListener, PlayerListener
{         
  private Hashtable pendingNotifications = new Hashtable();    // Maintains list of pending notifications.
  private boolean notifyPending = false;
  private String notifyData; // data to be sent on notification.
  private boolean expectResponse; // true when the notification response should be shown in an alert.
  private RecordStore paramStore; // the RMS store
  private Hashtable[] styles;
  private Hashtable[] renders;
  private Hashtable[] actions;
  private Hashtable[][] menus;
  private Hashtable[] events;

  private Font font;
  private Image image;
  private String userAgent = "";
  private Player player = null;
  public static Hashtable adCache = new Hashtable();  
  public MIDlet midlet;
  private Form form;
  private List list;
  private Hashtable config = new Hashtable();
  private Alert alert;
  private Thread uiThread;    // Thread which will be responsible for user interface 
  private Thread notifyThread; // Thread responsible for notifications and content loading.
  private Command primaryCommand;
  private Command secondaryCommand;
  private Command resumeCommand;
  private Command cancelCommand;
  private Font italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
  private Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private static Graphics graphics;
  private byte loadingTick;
  private int actionIndex;
  private int renderIndex = 0;
  private int viewTimeout = 20;  // Default timeout = 20 seconds
  private int proceedTime = -1;
  private int fontSize;
  private int fontFace;
  private int fontStyle;
  private int inputConstraints;
  private int dateType;
  private int choiceType;
  private int displayState;
  private int imageBackground;
  private int videoDuration = -1;
  private int textDuration = -1;
  private int imageDuration = -1;
  private int textColor;
  private int highlightColor;
  private int backgroundColor;
  private int videoBackground;
  private static int screenWidth;
  private static int screenHeight;
  private long frameStart;
  private long frameEnd;
  private long frameTime;
  private long idleSince=0;
  private long proceedSince=0L;
  private long mediaEndTime;
  private long imageShownAt;
  private long textShownAt;
  private boolean cancelShown=false; // Will be set when cancel command is present on the screen.
  private boolean pendingCacheLoad=false;
  private boolean pendingImage=false;
  private boolean pendingVideo=false;
  private boolean actionTaken=false;   // Set when the user takes action. This will be used for timeout-notify event processing.
  private boolean actionNotified[]; // Each element will represent a particular action's "notify-once" event status. Initially all will be false.
  private boolean renderNotified[]; // Each element will represent a particular render's "notify-once" event status. Initially all will be false.
  private boolean eventNotified[]; // Each element will represent a particular event's "notify-once" event status. Initially all will be false.
  public static boolean startAdDone=false;
  private boolean midAdDone=false;
  private boolean running=false;
  private boolean nearEnd=false;
  private boolean timeoutHandled=false;
  private boolean mediaEnded=false;
  private boolean displayTimedOut=false;
  private boolean videoReady=false;  // Videoplayer initialized ready.
  private boolean imageReady=false; // A flag indicating whether imageAd is ready.
  private boolean alertShown=false; // Set while a form validation alert is shown.
  private boolean commandsDirty;
  private boolean errorShown=false; 
  public static String sessionContext;
  private boolean endMode;
  private String showAt="";
  private String[] cacheUrls;
  private String requestUrl = "";
  private String videoUrl;
  private String imageUrl = "";
  private String videoParam = "";
  private String textData;
  private String[] textLines;
  private String loadingText = "Fetching Data";
  private String adLabel = "Advt";
  private String adBannerText = "";
  private String cancelLabel = "Cancel";
  private String retryLabel = "Retry";
  private String exitLabel = "Exit";
  private String helpLabel = "Help";
  private String skipLabel = "Skip Ad";
  private String endExitLabel = "Exit";
  private String submitLabel = "Submit";
  private String closeLabel = "Close";
  private String selectLabel = "Select";
  private String cancelMenuLabel="Cancel";
  private String resumeLabel = "Resume";
  private String replayLabel = "Replay";
  public static String imei; // Device IMEI.
  public static String cellId;
  public static String networkCode;
  public static String countryCode; // Data regarding location information.
  public static String locationAreaCode;// Data regarding location information.
  private String dateString;
  private String timeString;
  private boolean blinking;
  private int contentX;
  private int contentY;
  private int contentWidth;
  private int contentHeight;
  private boolean tapReady;  // Set when the touchscreen content area was tapped.
  private boolean commandPending;
  private boolean tapCooldown;  // When true touchscreen contentArea pointing disabled.
  private int lastWidth;
  private int lastHeight;
  private long tapTime;
  private boolean staticFallback = false; // Set when an ad from the ad server was shown.
  private boolean dataLoaded = false;
  private boolean geoEnabled = false;
  private boolean touchEnabled=false;
  private char[] zoneKeyDigits = {'9', '5', '2', '4', '3', '8', '7', '6', '1', '0'};
  private String actionLabel ="";
  private boolean menuAltAction=false;// Will be true once the first menu entry has been used.
  private String secondaryLabel="";// This will be used to store label value of additional action present in menu.
  private String bannerText;// Data for banner displayed on canvas screen
  private int buttonX;
  private int buttonY;
  private int buttonWidth;
  private int buttonHeight; // Data and button for banner
  private boolean staticAdPending=false;
  private boolean staticAdShowing=false;
  private boolean contentReady=false;
  private boolean menuReady=false;
  private boolean imageMode=false;
  private boolean textMode=false;
  private boolean staticDemo=false;
  private Random random;
  private boolean nokiaDevice = false;
  public static boolean firstRun=false;
  private boolean pendingSettings=false;
  private int[] actionIndexMap;
  private RecordStore settingsStore=null;
  private static String recordStoreName = "";

  // MIDP 2.0 lets removeCommand(null) do nothing; MicroEmulator throws, so a null is passed over here.
  public void removeCommand(Command cmd) {
    if (cmd != null) {
      super.removeCommand(cmd);
    }
  }

  private boolean fetchAndCache(String url, String id) {
    String urlPart = url.substring(0, url.indexOf("?"));
    String postData = url.substring(url.indexOf("?") + 1);
    url = urlPart + "?" + id;
    url = url.trim();
    if (adCache.containsKey(id)) {
      return true;
    }
    HttpConnection conn = null;
    int len = 0;
    byte[] data = null;
    InputStream is = null;
    int responseCode = 0;
    OutputStream os = null;
    String output = "";
    boolean cached = false;
    this.idleSince = 0L;
    try {
      do {
        conn = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
        if (this.idleSince == 0L) {
          this.idleSince = System.currentTimeMillis();
        }
        applyStoredHeaders(conn);
        if ((sessionContext != null) && (sessionContext.trim().length() != 0)) {
          conn.setRequestProperty("X-VSERV-CONTEXT", sessionContext);
        }

        if ((this.userAgent != null) && (this.userAgent.trim().length() != 0)) {
          conn.setRequestProperty("User-Agent", this.userAgent);
        }
        output = urlEncode(postData);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-length", output.getBytes().length + "");
        os = conn.openOutputStream();
        os.write(output.getBytes());
        responseCode = conn.getResponseCode();

        if ((responseCode == HttpConnection.HTTP_TEMP_REDIRECT) || (responseCode == HttpConnection.HTTP_MOVED_TEMP) || (responseCode == HttpConnection.HTTP_MOVED_PERM)) {
          url = conn.getHeaderField("location");
          os.close();
          conn.close();
        } else {
          if (responseCode != HttpConnection.HTTP_OK)
            break;
          removeCommand(this.cancelCommand);

          this.idleSince = 0L;
          this.cancelShown = false;

          if (startAdDone) {
            break;
          }

          storeHeaders(conn);
          if (conn.getHeaderField("X-VSERV-CONTEXT") != null)
            sessionContext = conn.getHeaderField("X-VSERV-CONTEXT");
          is = conn.openInputStream();
          len = (int)conn.getLength();
          if (len != 0) {
            data = readBody(is, len);
          }
          else {
            data = new byte[1];
          }
          adCache.put(id, data);
          cached = true;
          break;
        }
      }
      while (true);
    }
    catch (Exception ex)
    {
      try
      {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
        if (conn != null) {
          conn.close();
        }
        System.gc();
        return false;
      }
      catch (Exception ex1)
      {
        return false;
      }
    }
    catch (Throwable t)
    {
      try
      {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
        if (conn != null) {
          conn.close();
        }
        System.gc();
      }
      catch (Exception ex)
      {
        return false;
      }
      throw t;
    }
    try
    {
      if (is != null) {
        is.close();
      }
      if (os != null) {
        os.close();
      }
      if (conn != null) {
        conn.close();
      }
      System.gc();

      return cached;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  // Reads at most length bytes from the stream (all of it where the length is unknown, -1), growing the buffer
  // only as data actually arrives.
  private static byte[] readBody(InputStream is, long length) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    long remaining = length < 0 ? Long.MAX_VALUE : length;
    int n;
    while ((remaining > 0) && ((n = is.read(buf, 0, (int)Math.min(buf.length, remaining))) != -1)) {
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  private void applyAdData(byte[] data)
  {
    String response = new String(data);
    if (response.trim().length() == 0) {
      finishAd(false);
      return;
    }
    try {
      this.dataLoaded = true;
      openSettings();
      updateSetting("1", 1);
      closeSettings();
    } catch (Exception e) {
    }
    if (!this.staticAdShowing)
      this.staticFallback = true;
    parseAdTemplate(response);

    if ((this.actions != null) && (this.actions.length > 0)) {
      this.actionNotified = new boolean[this.actions.length];
      for (int i = 0; i < this.actionNotified.length; i++) {
        this.actionNotified[i] = false;
      }

    }

    if ((this.renders != null) && (this.renders.length > 0)) {
      this.renderNotified = new boolean[this.renders.length];
      for (int i = 0; i < this.renderNotified.length; i++) {
        this.renderNotified[i] = false;
      }

    }

    if ((this.events != null) && (this.events.length > 0)) {
      this.eventNotified = new boolean[this.events.length];
      for (int i = 0; i < this.eventNotified.length; i++) {
        this.eventNotified[i] = false;
      }
    }

    if ((this.events != null) && (this.events[0].containsKey("notify-once")) && (!this.eventNotified[0])) {
      runNotifyOnce(this.events[0]);
      this.eventNotified[0] = true;
    }

    if ((this.events != null) && (this.events[0].containsKey("notify"))) {
      runNotify(this.events[0]);
    }
    if (this.events[0].containsKey("render")) {
      showRender(((Integer)this.events[0].get("render")).intValue());
    } else {
      if (this.events[0].containsKey("action")) {
        executeAction(((Integer)this.events[0].get("action")).intValue());
        finishAd(false);
      }
    }
  }

  private void runNotifyOnce(Hashtable entry)
  {
    String[] data = (String[])entry.get("notify-once");
    for (int i = 0; i < data.length; i++) {
      queueNotify(null, data[i].trim(), false);
    }
    this.notifyPending = true;
  }

  private void runNotify(Hashtable entry)
  {
    String[] data = (String[])entry.get("notify");
    for (int i = 0; i < data.length; i++) {
      queueNotify(null, data[i].trim(), false);
    }
    this.notifyPending = true;
  }

  private void showMandatoryAlert()
  {
    if ((this.config.get("showAt").toString().equals("start")) && (this.config.get("viewMandatory").toString().toLowerCase().equals("true")))
    {
      String msg = "Data connection unavailable";
      if (this.config.containsKey("viewMandatoryMessage")) {
        msg = this.config.get("viewMandatoryMessage").toString();
      }
      Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      alert.addCommand(new Command(this.retryLabel, Command.OK, 1));
      alert.addCommand(new Command(this.exitLabel, Command.CANCEL, 2));
      alert.addCommand(new Command(this.helpLabel, Command.CANCEL, 3));
      alert.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(alert);
      this.errorShown = true;
      return;
    }
    finishAd(false);
  }

  private void parseAdTemplate(String json)
  {
    int i;
    try
    {
      ParsedObject parser = new ParsedObject(json); // create the parser.
      ParsedArray styleHash = null; 
      ParsedArray renderHash = null;
      ParsedArray actionHash = null;
      ParsedArray menuHash = null;
      ParsedArray advsHash = null;

      Enumeration mainTags = parser.keys();

      while (mainTags.hasMoreElements()) {
        String tagName = (String)mainTags.nextElement();
        if (tagName.equals("style")) {
          styleHash = parser.getArray("style");
        }
        else if (tagName.equals("render")) {
          renderHash = parser.getArray("render");
        }
        else if (tagName.equals("action")) {
          actionHash = parser.getArray("action");
        }
        else if (tagName.equals("menu")) {
          menuHash = parser.getArray("menu");
        }
        else if (tagName.equals("advs")) {
          advsHash = parser.getArray("advs");
        }
      } 
      String[] templateValues;

      try
      {
        if (styleHash != null) {
          ParsedObject[] field = new ParsedObject[styleHash.size()];
          styles = new Hashtable[styleHash.size()];
          for (i = 0; i < styleHash.size(); i++) {
            field[i] = (ParsedObject)styleHash.get(i);
            styles[i] = new Hashtable();
            if (field[i] != null) {
              Enumeration tags = field[i].keys();
              while (tags.hasMoreElements()) {
                String tagName = (String)tags.nextElement();
                styles[i].put(tagName, field[i].get(tagName));
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        finishAd(false);
      }
      try
      {
        if (renderHash != null) {
          ParsedArray tempField = null;
          ParsedArray notifyOnceArray = null;
          ParsedArray notifyArray = null;
          ParsedObject[] field = new ParsedObject[renderHash.size()];
          renders = new Hashtable[renderHash.size()];
          for (i = 0; i < renderHash.size(); i++) {
            field[i] = (ParsedObject)renderHash.get(i);
            renders[i] = new Hashtable();

            if (field[i] != null) {
              Enumeration tags = field[i].keys();
              while (tags.hasMoreElements()) {
                String tagName = (String)tags.nextElement();
                if (tagName.equals("form-elements")) {
                  tempField = field[i].getArray("form-elements");
                } else if (tagName.equals("notify-once")) {
                  notifyOnceArray = field[i].getArray("notify-once");
                } else if (tagName.equals("notify")) {
                  notifyArray = field[i].getArray("notify");
                } else {
                  renders[i].put(tagName, field[i].get(tagName));
                }

              }

              ParsedArray dataArray = null;
              if (tempField != null) {
                ParsedObject[] keyElement = new ParsedObject[tempField.size()];
                Hashtable[] currentArrayHashtable = new Hashtable[tempField.size()];
                for (int j = 0; j < tempField.size(); j++) {
                  keyElement[j] = (ParsedObject)tempField.get(j);
                  currentArrayHashtable[j] = new Hashtable();

                  if (keyElement[j] != null) {
                    Enumeration elementTags = keyElement[j].keys();
                    while (elementTags.hasMoreElements()) {
                      String tagName2 = (String)elementTags.nextElement();
                      if (tagName2.equals("element-data")) {
                        dataArray = keyElement[j].getArray("element-data");
                      } else {
                        currentArrayHashtable[j].put(tagName2, keyElement[j].get(tagName2));
                      }

                    }

                    if (dataArray != null) {
                      templateValues = new String[dataArray.size()];
                      for (int k = 0; k < templateValues.length; k++) {
                        templateValues[k] = ((String)dataArray.get(k));
                      }
                      currentArrayHashtable[j].put("element-data", templateValues);
                      dataArray = null;
                    }

                  }

                }

                renders[i].put("form-elements", currentArrayHashtable);
                tempField = null;
              }

              if (notifyOnceArray != null) {
                String[] data = new String[notifyOnceArray.size()];
                for (int j = 0; j < data.length; j++) {
                  data[j] = ((String)notifyOnceArray.get(j));
                }
                renders[i].put("notify-once", data);
                notifyOnceArray = null;
              }

              if (notifyArray != null) {
                String[] data = new String[notifyArray.size()];
                for (int j = 0; j < data.length; j++) {
                  data[j] = ((String)notifyArray.get(j));
                }
                renders[i].put("notify", data);
                notifyArray = null;
              }
            }

          }

        }

      }
      catch (Exception e)
      {
        finishAd(false);
      }
      try
      {
        if (actionHash != null) {

          ParsedObject[] field = new ParsedObject[actionHash.size()];
          actions = new Hashtable[actionHash.size()];
          ParsedArray notifyOnce = null;
          ParsedArray notify = null;
          for (i = 0; i < actionHash.size(); i++) {
            field[i] = (ParsedObject)actionHash.get(i);
            actions[i] = new Hashtable();
            if (field[i] != null) {
              Enumeration tags = field[i].keys();
              while (tags.hasMoreElements()) {
                String tagName = (String)tags.nextElement();
                if (tagName.equals("notify-once")) {
                  notifyOnce = field[i].getArray("notify-once");
                } else if (tagName.equals("notify")) {
                  notify = field[i].getArray("notify");
                } else {
                  actions[i].put(tagName, field[i].get(tagName));
                }
              }
              if (notifyOnce != null) {
                String[] data = new String[notifyOnce.size()];
                for (int j = 0; j < data.length; j++) {
                  data[j] = ((String)notifyOnce.get(j));
                }
                actions[i].put("notify-once", data);
                notifyOnce = null;
              }
              if (notify != null) {
                String[] data = new String[notify.size()];
                for (int j = 0; j < data.length; j++) {
                  data[j] = ((String)notify.get(j));
                }
                actions[i].put("notify", data);
                notify = null;
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        finishAd(false);
      }

      try
      {
        if (menuHash != null) {
          ParsedArray[] field = new ParsedArray[menuHash.size()];
          menus = new Hashtable[menuHash.size()][];
          for (i = 0; i < menuHash.size(); i++) {
            field[i] = ((ParsedArray)menuHash.get(i));
            if (field[i] != null) {
              ParsedObject[] entries = new ParsedObject[field[i].size()];
              menus[i] = new Hashtable[field[i].size()];
              for (int j = 0; j < field[i].size(); j++) {
                entries[j] = ((ParsedObject)field[i].get(j));
                menus[i][j] = new Hashtable();
                Enumeration tags = entries[j].keys();
                while (tags.hasMoreElements()) {
                  String tagName = (String)tags.nextElement();
                  menus[i][j].put(tagName, entries[j].get(tagName));
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        finishAd(false);
      }

      try
      {
        if (advsHash != null) {
          int k;
          ParsedObject[] field = new ParsedObject[advsHash.size()];
          events = new Hashtable[advsHash.size()];
          for (i = 0; i < advsHash.size(); i++) {
            field[i] = ((ParsedObject)advsHash.get(i));
            events[i] = new Hashtable();
            ParsedArray keyHash = null;
            ParsedArray notifyOnceHash = null;
            ParsedArray notifyHash = null;
            ParsedArray timeoutNotify = null;
            if (field[i] != null) {
              Enumeration tags = field[i].keys();
              while (tags.hasMoreElements()) {
                String tagName = (String)tags.nextElement();
                if (tagName.equals("key")) {
                  keyHash = field[i].getArray("key");
                } else if (tagName.equals("notify-once")) {
                  notifyOnceHash = field[i].getArray("notify-once");
                } else if (tagName.equals("notify")) {
                  notifyHash = field[i].getArray("notify");
                } else if (tagName.equals("timeout-notify")) {
                  timeoutNotify = field[i].getArray("timeout-notify");
                } else {
                  events[i].put(tagName, field[i].get(tagName));
                }
              }
              if (keyHash != null) {
                ParsedObject[] keyElement = new ParsedObject[keyHash.size()];
                Hashtable[] tempHashtable = new Hashtable[keyHash.size()];
                for (k = 0; k < keyHash.size(); k++) {
                  keyElement[k] = ((ParsedObject)keyHash.get(k));
                  tempHashtable[k] = new Hashtable();
                  if (keyElement[k] != null) {
                    Enumeration keyTags = keyElement[k].keys();
                    while (keyTags.hasMoreElements()) {
                      String name = (String)keyTags.nextElement();
                      tempHashtable[k].put(name, keyElement[k].get(name));
                    }
                  }
                }
                events[i].put("key", tempHashtable);
              }
              if (notifyOnceHash != null) {
                String[] tempStorage = new String[notifyOnceHash.size()];
                for (k = 0; k < tempStorage.length; k++) {
                  tempStorage[k] = ((String)notifyOnceHash.get(k));
                }
                events[i].put("notify-once", tempStorage);
              }
              if (notifyHash != null) {
                String[] tempStorage = new String[notifyHash.size()];
                for (k = 0; k < tempStorage.length; k++) {
                  tempStorage[k] = ((String)notifyHash.get(k));
                }
                events[i].put("notify", tempStorage);
              }
              if (timeoutNotify != null) {
                String[] tempStorage = new String[timeoutNotify.size()];
                for (k = 0; k < tempStorage.length; k++) {
                  tempStorage[k] = ((String)timeoutNotify.get(k));
                }
                events[i].put("timeout-notify", tempStorage);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        finishAd(false);
      }
    }
    catch (Exception e)
    {
      finishAd(false);
    }
  }

  private void notifyCurrentAction()
  {
    if (this.actions[this.actionIndex].containsKey("notify")) {
      runNotify(this.actions[this.actionIndex]);
    }
  }

  private void notifyOnceCurrentAction() {
    if ((this.actions[this.actionIndex].containsKey("notify-once")) && (!this.actionNotified[this.actionIndex])) {
      runNotifyOnce(this.actions[this.actionIndex]);
      this.actionNotified[this.actionIndex] = true;
    }
  }

  private void notifyCurrentRender() {
    if (this.renders[this.renderIndex].containsKey("notify"))
      runNotify(this.renders[this.renderIndex]);
  }

  private void notifyOnceCurrentRender() {
    if ((this.renders[this.renderIndex].containsKey("notify-once")) && (!this.renderNotified[this.renderIndex])) {
      runNotifyOnce(this.renders[this.renderIndex]);
      this.renderNotified[this.renderIndex] = true;
    }
  }

  private void drawTextAd()
  {
    int i;
    if ((!this.displayTimedOut) && (this.textDuration != -1) && (this.textShownAt != 0L) && 
      (System.currentTimeMillis() - this.textShownAt > this.textDuration * 1000)) {
      this.displayTimedOut = true;
    }

    graphics.setFont(this.font);
    try {
      this.contentX = 0;
      this.contentY = 0;
      this.contentWidth = 0;
      this.contentHeight = 0;
      for (i = 0; i < this.textLines.length; i++)
      {
        graphics.setColor(this.highlightColor);
        int lineX = screenWidth / 2 - this.font.stringWidth(this.textLines[i]) / 2;
        int lineY = screenHeight / 2 - this.textLines.length * (this.font.getHeight() + 5) / 2 + i * (this.font.getHeight() + 5);
        int lineWidth = this.font.stringWidth(this.textLines[i]);
        int lineHeight = this.font.getHeight();
        graphics.fillRect(lineX, lineY, lineWidth, lineHeight);
        if (i == 0) {
          this.contentX = lineX;
          this.contentY = lineY;
          this.contentWidth = lineWidth;
          this.contentHeight += lineHeight;
        } else {
          this.contentHeight += lineHeight + 5;
        }
        graphics.setColor(this.textColor);
        graphics.drawString(this.textLines[i], screenWidth / 2 - this.font.stringWidth(this.textLines[i]) / 2, screenHeight / 2 - this.textLines.length * (this.font.getHeight() + 5) / 2 + i * (this.font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);  
      }
      if (this.bannerText != null) {
        this.buttonX = (screenWidth / 2 - this.smallBoldFont.stringWidth(this.bannerText) / 2 - 2);
        this.buttonY = (this.contentY + this.contentHeight + 5);
        this.buttonWidth = (this.smallBoldFont.stringWidth(this.bannerText) + 4);
        this.buttonHeight = (this.smallBoldFont.getHeight() + 2);
        graphics.setFont(this.smallBoldFont);
        graphics.setColor(192, 192, 192);
        graphics.fillRect(this.buttonX, this.buttonY, this.buttonWidth, this.buttonHeight);
        graphics.setColor(0);
        graphics.drawString(this.bannerText, screenWidth / 2 - this.smallBoldFont.stringWidth(this.bannerText) / 2, this.contentY + this.contentHeight + 6, Graphics.TOP | Graphics.LEFT);
      }
    }
    catch (Exception e)
    {
      finishAd(false);
    }
  }

  private void fetchMedia(String url, int type) {
    HttpConnection conn = null;
    byte[] data = null;
    InputStream is = null;
    int responseCode = 0;
    this.idleSince = 0L;
    try {
      do {
        conn = (HttpConnection)Connector.open(url);
        if ((type != 3) && (this.idleSince == 0L)) {
          this.idleSince = System.currentTimeMillis();
        }
        if ((this.userAgent != null) && (this.userAgent.trim().length() != 0)) {
          conn.setRequestProperty("User-Agent", this.userAgent);
        }
        responseCode = conn.getResponseCode();
        if ((responseCode == HttpConnection.HTTP_TEMP_REDIRECT) || (responseCode == HttpConnection.HTTP_MOVED_TEMP) || (responseCode == HttpConnection.HTTP_MOVED_PERM)) {
          url = conn.getHeaderField("location");
          conn.close();
        } else {
          if (responseCode != HttpConnection.HTTP_OK)
            break;
          removeCommand(this.cancelCommand);

          this.idleSince = 0L;
          this.cancelShown = false;

          if (startAdDone) {
            break;
          }

          is = conn.openInputStream();
          if (type == 1) {
            data = readBody(is, conn.getLength());
            this.image = Image.createImage(data, 0, data.length);
            this.contentReady = true;
            this.imageReady = true;
            this.commandsDirty = true;
            this.imageShownAt = System.currentTimeMillis();
            break;
          }
          if (type != 2) {
            break;
          }
          this.player = Manager.createPlayer(is, conn.getType());
          this.contentReady = true;
          this.player.addPlayerListener(this);
          this.player.prefetch();
          this.player.realize();
          startVideo();
          break;
        }
      }
      while (true);
    }
    catch (Exception ex)
    {
      finishAd(false);
    }
    catch (Throwable t)
    {
      try
      {
        if (is != null) {
          is.close();
        }
        if (conn != null) {
          conn.close();
        }
        System.gc();
      }
      catch (Exception ex)
      {
        finishAd(false);
      }
      throw t;
    }
    try
    {
      if (is != null) {
        is.close();
      }
      if (conn != null) {
        conn.close();
      }
      System.gc();
    }
    catch (Exception ex)
    {
      finishAd(false);
    }
  }

  private void drawImageAd() {
    if (this.commandsDirty) {
      setupCommands();
      this.commandsDirty = false;
    }
    if (this.image != null) {
      if (this.bannerText != null) {
        this.buttonX = (screenWidth / 2 - this.smallBoldFont.stringWidth(this.bannerText) / 2 - 2);
        this.buttonY = (screenHeight / 2 + this.image.getHeight() / 2 + 5);
        this.buttonWidth = (this.smallBoldFont.stringWidth(this.bannerText) + 4);
        this.buttonHeight = (this.smallBoldFont.getHeight() + 2);
        graphics.setFont(this.smallBoldFont);
        graphics.setColor(192, 192, 192);
        graphics.fillRect(this.buttonX, this.buttonY, this.buttonWidth, this.buttonHeight);
        graphics.setColor(0);
        graphics.drawString(this.bannerText, screenWidth / 2 - this.smallBoldFont.stringWidth(this.bannerText) / 2, screenHeight / 2 + this.image.getHeight() / 2 + 6, Graphics.TOP | Graphics.LEFT);
      }

      graphics.drawImage(this.image, screenWidth / 2 - this.image.getWidth() / 2, screenHeight / 2 - this.image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      if ((!this.displayTimedOut) && (this.imageDuration != -1) && (this.imageShownAt != 0L) && 
        (System.currentTimeMillis() - this.imageShownAt > this.imageDuration * 1000)) {
        this.displayTimedOut = true;
      }

      this.contentX = (screenWidth / 2 - this.image.getWidth() / 2);
      this.contentY = (screenHeight / 2 - this.image.getHeight() / 2);
    }
  }

  private void startVideo() {
    try { VideoControl vc = (VideoControl)this.player.getControl("javax.microedition.media.control.VideoControl");
      if (vc == null) {
        throw new Exception("No VideoControl!!");
      }
      vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      vc.setDisplayFullScreen(true);
      vc.setVisible(true);
      graphics.setColor(this.videoBackground);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      Display.getDisplay(this.midlet).setCurrent(this);
      this.player.start();
      this.commandsDirty = true;
      if (this.commandsDirty) {
        setupCommands();
        this.commandsDirty = false;
      }
      this.videoReady = true;
    } catch (Exception ex) {
      finishAd(false);
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData)
  {
    if (event == PlayerListener.END_OF_MEDIA) {
      this.mediaEnded = true;
      this.mediaEndTime = System.currentTimeMillis();
    }
  }

  private void resumeVideo() {
    try {
      if (this.player != null) {
        this.nearEnd = false;
        if (this.mediaEnded) {
          this.mediaEnded = false;
        } else {
          this.player.stop();
          if (this.player.getMediaTime() != Player.TIME_UNKNOWN)
            this.player.setMediaTime(0L);
        }
        Display.getDisplay(this.midlet).setCurrent(this);
        this.player.start();
      }
    }
    catch (Exception ex) {
      try {
        Display.getDisplay(this.midlet).setCurrent(this);
        this.player.start();
      } catch (Exception ex1) {
        finishAd(false);
      }
    }
  }

  private boolean checkStartCount() {
    boolean flag = false;
    try {
      openSettings();
      if ((this.settingsStore.getNumRecords() != 0) || (this.settingsStore.getNextRecordID() != 1L)) {
        String count = readSetting(1);
        if (Integer.parseInt(count.trim()) > 0) {
          String remaining = "" + (Integer.parseInt(count.trim()) - 1);
          updateSetting(remaining, 1);
          if (Integer.parseInt(remaining.trim()) > 0)
            flag = true;
        }
      }
      else {
        if (!this.config.containsKey("startAfterCount")) {
          addSetting("0");
        } else {
          addSetting("" + Integer.parseInt(this.config.get("startAfterCount").toString().trim()));
          if (Integer.parseInt(this.config.get("startAfterCount").toString().trim()) > 0) {
            flag = true;
          }
        }
      }

      closeSettings();
    } catch (Exception e) {
      exitAd();
    }
    return flag;
  }

  private boolean initSettingsStore()
  {
    boolean flag = false;
    try {
      if ((this.config.containsKey("showAt")) && (this.config.get("showAt").toString().trim().length() < 32)) {
        int len = 32 - this.config.get("showAt").toString().trim().length() - 1;
        String name = this.midlet.getAppProperty("MIDlet-Name").toString().trim();
        int size = this.midlet.getAppProperty("MIDlet-Name").toString().trim().length();
        if ((len > 0) && (size > len)) {
          name = this.midlet.getAppProperty("MIDlet-Name").toString().trim().substring(0, len);
        }
        recordStoreName = this.config.get("showAt").toString().trim() + "_" + name;
      } else {
        recordStoreName = "vserv";
      }
      flag = checkStartCount();
    }
    catch (Exception e) {
      exitAd();
    }

    return flag;
  }

  private void exitAd() {
    if (this.config.get("showAt").toString().trim().equals("start")) {
      ((GameMidlet)this.midlet).onStartAdFinished();
    } else if (this.config.get("showAt").toString().trim().equals("end")) {
      
      Display.getDisplay(this.midlet).setCurrent(null);
      this.midlet.notifyDestroyed();
    }
  }

  // Obscures a digit string by shifting each digit through zoneKeyDigits by the zone id's digit root.
  private String encodeIdentifier(String value) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < this.config.get("zoneId").toString().trim().length(); i++) {
      sb.append(this.config.get("zoneId").toString().trim().charAt(i));
    }
    while (sb.length() > 1) {
      int sum = 0;
      for (int i = 0; i < sb.length(); i++) {
        StringBuffer temp = new StringBuffer();
        temp.append(sb.charAt(i));
        sum += Integer.parseInt(new String(temp));
      }
      sb = new StringBuffer("" + sum);
    }
    
    int offset = Integer.parseInt(new String(sb));
    StringBuffer mapped = new StringBuffer();
    for (int j = 0; j < value.length(); ++j) {
      for (int i = 0; i < this.zoneKeyDigits.length; ++i) {
        if (value.charAt(j) != this.zoneKeyDigits[i]) continue;
        if (i + offset < this.zoneKeyDigits.length) {
          mapped.append(i + offset);
          break;
        }
        mapped.append(Math.abs(i + offset - this.zoneKeyDigits.length));
        break;
      }
    }
    long result = Long.parseLong(new String(mapped));
    byte[] bytes = (this.config.get("zoneId").toString().trim() + "" + result).getBytes();
    return new String(bytes);
  }

  public AdCanvas(MIDlet midlet, Hashtable config)
  {
    try {
      if (this.endMode)
        return;
      this.midlet = midlet;
      this.config = config;
      this.touchEnabled = hasPointerEvents();
      if ((this.config.containsKey("geoData")) && 
        (this.config.get("geoData").toString().toLowerCase().trim().equals("true")))
        this.geoEnabled = true;
      if ((this.config.containsKey("staticDemo")) && 
        (this.config.get("staticDemo").toString().trim().equals("true"))) {
        this.random = new Random();
        this.staticDemo = true;
      }

      if (!this.config.containsKey("showAt")) {
        this.config.put("showAt", "both");
      }
      this.showAt = this.config.get("showAt").toString();
      this.adBannerText = ("[" + this.adLabel + "]");
      if (this.config.get("showAt").toString().equals("end")) {
        this.endMode = true;
      }
      if (this.config.containsKey("timeout")) {
        this.viewTimeout = Integer.parseInt(this.config.get("timeout").toString().trim());
      }
      if (this.config.containsKey("proceedTime")) {
        this.proceedTime = Integer.parseInt(this.config.get("proceedTime").toString().trim());
      }
      if (!this.config.containsKey("viewMandatory")) {
        this.config.put("viewMandatory", "false");
      }
      if (!this.config.containsKey("staticAdOnlyOnFailure")) {
        this.config.put("staticAdOnlyOnFailure", "false");
      }
      if (!this.config.containsKey("staticAdPosition"))
        this.config.put("staticAdPosition", "0");

      if (this.resumeCommand != null) {
        removeCommand(this.resumeCommand);
      }
      if (this.primaryCommand != null) {
        removeCommand(this.primaryCommand);
      }
      if (this.secondaryCommand != null) {
        removeCommand(this.secondaryCommand);
      }
      if (this.cancelCommand != null) {
        removeCommand(this.cancelCommand);
      }
      this.uiThread = null;
      this.notifyThread = null;

      this.running = true;

      beginAdFlow();
    } catch (Exception e) {
      finishAd(false);
    }
  }

  private void setupCommands() {
    try { this.bannerText = null;
      Hashtable[] keysHash = (Hashtable[])this.events[0].get("key");

      removeCommand(this.resumeCommand);

      removeCommand(this.primaryCommand);
      this.primaryCommand = null;
      removeCommand(this.secondaryCommand);

      removeCommand(this.cancelCommand);

      Vector commands = new Vector();

      String labelTag = "";
      if (this.config.get("showAt").equals("start"))
        labelTag = "label";
      else if (this.config.get("showAt").equals("end"))
        labelTag = "label_end";
      if (!keysHash[0].containsKey(labelTag))
        labelTag = "label";

      if ((keysHash[0].containsKey("only-first")) && (keysHash[0].get("only-first").toString().equals("false")) && (keysHash[0].containsKey(labelTag)))
      {
        this.primaryCommand = new Command(keysHash[0].get(labelTag).toString(), Command.OK, 1);
        commands.addElement(this.primaryCommand);
      } else if ((keysHash[0].containsKey("only-first")) && (keysHash[0].get("only-first").toString().equals("true")) && (!this.menuAltAction))
      {
        int menuIndex = ((Integer)keysHash[0].get("menu")).intValue();

        if (this.menus[menuIndex][0].containsKey("action")) {
          int actionIndex = ((Integer)this.menus[menuIndex][0].get("action")).intValue();

          this.primaryCommand = new Command(this.actions[actionIndex].get("label").toString(), Command.OK, 1);
          this.actionLabel = this.actions[actionIndex].get("label").toString();
        } else if (this.menus[menuIndex][0].containsKey("render")) {
          int renderIndex = ((Integer)this.menus[menuIndex][0].get("render")).intValue();

          this.primaryCommand = new Command(this.renders[renderIndex].get("label").toString(), Command.OK, 1);
          this.actionLabel = this.renders[renderIndex].get("label").toString();
        }

        commands.addElement(this.primaryCommand);
      } else if ((keysHash[0].containsKey("only-first")) && (keysHash[0].get("only-first").toString().equals("true")) && (this.menuAltAction) && (keysHash[0].containsKey(labelTag)))
      {
        int menuIndex = ((Integer)keysHash[0].get("menu")).intValue();

        if (((this.renders[this.renderIndex].get("type").equals("video")) && (this.menus[menuIndex].length >= 2)) || (this.menus[menuIndex].length > 2))
        {
          this.primaryCommand = new Command(keysHash[0].get(labelTag).toString(), Command.OK, 1);

          commands.addElement(this.primaryCommand);
        } else if ((this.renders[this.renderIndex].get("type").equals("video")) && (this.menus[menuIndex].length == 1)) {
          if (this.renders[this.renderIndex].containsKey("replay")) {
            this.replayLabel = this.renders[this.renderIndex].get("replay").toString();
          }
          this.primaryCommand = new Command(this.replayLabel, Command.OK, 1);
          commands.addElement(this.primaryCommand);
        } else if (this.menus[menuIndex].length >= 2) {
          if (this.menus[menuIndex][1].containsKey("action")) {
            int actionIndex = ((Integer)this.menus[menuIndex][1].get("action")).intValue();

            this.primaryCommand = new Command(this.actions[actionIndex].get("label").toString(), Command.OK, 1);
            this.secondaryLabel = this.actions[actionIndex].get("label").toString();
          } else if (this.menus[menuIndex][1].containsKey("render")) {
            int renderIndex = ((Integer)this.menus[menuIndex][1].get("render")).intValue();

            this.primaryCommand = new Command(this.renders[renderIndex].get("label").toString(), Command.OK, 1);
            this.secondaryLabel = this.renders[renderIndex].get("label").toString();
          }
          commands.addElement(this.primaryCommand);
        }
      } else if (this.renders[this.renderIndex].get("type").equals("video"))
      {
        if (this.renders[this.renderIndex].containsKey("replay")) {
          this.replayLabel = this.renders[this.renderIndex].get("replay").toString();
        }
        this.primaryCommand = new Command(this.replayLabel, Command.OK, 1);
        commands.addElement(this.primaryCommand);
      }

      if (keysHash.length == 2) {
        String label = "";
        if ((this.config.get("showAt").toString().toLowerCase().equals("start")) || (this.config.get("showAt").toString().equals("mid")))
        {
          label = this.skipLabel;
        }
        else if (this.config.get("showAt").toString().toLowerCase().equals("end")) {
          label = this.endExitLabel;
        }
        if ((!keysHash[1].containsKey("hide")) || ((keysHash[1].containsKey("hide")) && (!keysHash[1].get("hide").equals("true"))))
        {
          if (this.touchEnabled)
            this.secondaryCommand = new Command(label, Command.EXIT, 2);
          else {
            this.secondaryCommand = new Command(label, Command.CANCEL, 2);
          }
          commands.addElement(this.secondaryCommand);
        }
      }
      for (int i = 0; i < commands.size(); i++) {
        if (commands.elementAt(i).equals(this.primaryCommand)) {
          if ((this.touchEnabled) && ((this.imageMode) || (this.textMode))) {
            this.bannerText = this.primaryCommand.getLabel().trim();
          }
          else {
            addCommand(this.primaryCommand);
          }
        }
        if (commands.elementAt(i).equals(this.secondaryCommand))
          addCommand(this.secondaryCommand);
      }
      setCommandListener(this);
    } catch (Exception e) {
      finishAd(false);
    }
    if (this.primaryCommand != null)
      this.menuReady = true;
  }

  protected final void hideNotify()
  {
    try {
      if ((Display.getDisplay(this.midlet).getCurrent() instanceof Canvas)) {
        if ((this.imageShownAt == 0L) || (this.textShownAt == 0L) || (this.mediaEndTime == 0L)) {
          return;
        }
        resetTimers();
        if (!this.events[0].containsKey("key")) {
          return;
        }
        Hashtable[] keysHash = (Hashtable[])this.events[0].get("key");
        if (keysHash.length != 2) {
          return;
        }

        String label = "";
        if ((this.config.get("showAt").toString().toLowerCase().equals("start")) || (this.config.get("showAt").toString().toLowerCase().equals("mid")))
        {
          label = this.skipLabel;
        }
        else if (this.config.get("showAt").toString().toLowerCase().equals("end"))
          label = this.endExitLabel;
        boolean showSkipLabel = false;
        if ((this.events != null) && (this.events[0].containsKey("display-duration")))
        {
          if ((keysHash[1].containsKey("hide")) && (keysHash[1].get("hide").toString().equals("true"))) {
            showSkipLabel = true;
          }

        }

        if (showSkipLabel)
        {
          if (this.touchEnabled)
            this.secondaryCommand = new Command(label, Command.EXIT, 2);
          else {
            this.secondaryCommand = new Command(label, Command.CANCEL, 2);
          }

          addCommand(this.secondaryCommand);

          setCommandListener(this);
        }
      }

      if ((this.player != null) && (this.player.getState() == Player.STARTED)) {
        this.player.stop();
        removeCommand(this.primaryCommand);

        if (this.renders[this.renderIndex].containsKey("resume")) {
          this.resumeLabel = this.renders[this.renderIndex].get("resume").toString();
        }
        this.resumeCommand = new Command(this.resumeLabel, Command.OK, 1);
        addCommand(this.resumeCommand);
      }
    } catch (Exception e) {
      finishAd(false);
    }
  }

  private void startAdDisplay() {
    this.displayState = 4;
    screenWidth = getWidth();
    screenHeight = getHeight();
    resetState();
    this.staticAdShowing = true;
    Display.getDisplay(this.midlet).setCurrent(this);

    if (this.uiThread == null) {
      this.uiThread = new Thread(this);
      this.uiThread.start();
    }

    if (this.notifyThread == null) {
      this.notifyThread = new Thread(this);
      this.notifyThread.start();
    }

    this.staticAdPending = true;
  }

  private void beginAdFlow() {
    try
    {
      if (initSettingsStore()) {
        exitAd();
        return;
      }

      if (((this.showAt.equals("start")) && (this.config.get("staticAdPosition").equals("1"))) || ((this.showAt.equals("end")) && (this.config.get("staticAdPosition").equals("1")))) {
        startAdDisplay();
        return;
      }
      startSessionInit();
    }
    catch (Exception ex) {
      finishAd(false);
    }
  }

  // Picks the best fitting "name_WxH.ext" resource for the screen, falling back to "name.ext".
  private String buildImagePath(String imageName) {
    screenWidth = getWidth();
    screenHeight = getHeight();
    int devWidth = 0;
    int devHeight = 0;

    if (this.config.containsKey("supportedScreens"))
    {
      String[] array = splitString(this.config.get("supportedScreens").toString(), "|");
      int[] width = new int[array.length];
      int[] height = new int[array.length];
      for (int i = 0; i < array.length; i++) {
        String[] dims = splitString(array[i].toLowerCase(), "x");
        width[i] = Integer.parseInt(dims[0]);
        height[i] = Integer.parseInt(dims[1]);
      }

      for (int j = 0; j < array.length - 1; j++) {
        String temp = array[j];
        int max = width[j];
        int maxW = width[j];
        int maxH = height[j];
        int pos = j;
        for (int k = j; k < array.length - 1; k++) {
          if (width[(k + 1)] <= max)
            continue;
          max = width[(k + 1)];
          pos = k + 1;
        }

        array[j] = array[pos];
        width[j] = width[pos];
        height[j] = height[pos];

        array[pos] = temp;
        width[pos] = maxW;
        height[pos] = maxH;
      }

      for (int j = 0; j < array.length - 1; j++) {
        String temp = array[j];
        int max = height[j];
        int maxH = height[j];
        int maxW = width[j];
        int pos = j;
        for (int k = j; k < array.length - 1; k++) {
          if ((height[(k + 1)] <= max) || (width[(k + 1)] != maxW)) {
            continue;
          }
          max = height[(k + 1)];
          maxW = width[(k + 1)];
          pos = k + 1;
        }

        array[j] = array[pos];
        width[j] = width[pos];
        height[j] = height[pos];

        array[pos] = temp;
        width[pos] = maxW;
        height[pos] = maxH;
      }

      for (int i = 0; i < array.length; i++) {
        if ((screenWidth >= width[i]) && (screenHeight >= height[i])) {
          devWidth = width[i];
          devHeight = height[i];
          break;
        }
      }

      if ((devWidth == 0) || (devHeight == 0) || (screenWidth == 0) || (screenHeight == 0)) {
        devWidth = width[(array.length - 1)];
        devHeight = height[(array.length - 1)];
      }
    }
    int[] dimensions = new int[2];
    dimensions[0] = devWidth;
    dimensions[1] = devHeight;
    String imagePath = "";
    String[] imageNameArray = splitString(imageName, ".");
    String extension = imageNameArray[(imageNameArray.length - 1)];
    for (int i = 0; i < imageNameArray.length - 1; i++) {
      imagePath = imagePath + imageNameArray[i] + ".";
    }
    imagePath = imagePath.substring(0, imagePath.length() - 1);
    String[] names = new String[2];
    names[0] = imagePath;
    names[1] = extension;
    imagePath = "/" + names[0] + "_" + dimensions[0] + "x" + dimensions[1] + "." + names[1];
    if (getClass().getResourceAsStream(imagePath) == null) {
      imagePath = "/" + names[0] + "_" + dimensions[0] + "X" + dimensions[1] + "." + names[1];
      if (getClass().getResourceAsStream(imagePath) == null) {
        imagePath = "/" + names[0] + "." + names[1];
      }
    }
    return imagePath;
  }

  // Splits text into lines that fit the screen width.
  private String[] wrapText(String text) {
    String[] result = null;
    int index = 0;
    int width = 0;
    StringBuffer buff = new StringBuffer();
    String[] lines = new String[this.font.stringWidth(text) / screenWidth + 5];
    try {
      for (int i = 0; i < text.length(); i++) {
        if ((text.charAt(i) == '\n') || (text.charAt(i) == '\r') || (text.charAt(i) == '*'))
          continue;
        buff.append("" + text.charAt(i));
        if ((text.charAt(i) != ' ') && (i != text.length() - 1))
          continue;
        if (width + this.font.stringWidth(buff.toString()) >= screenWidth) {
          width = this.font.stringWidth(buff.toString());
          if (++index >= lines.length)
            break;
          if (lines[index] != null)
            lines[index] = (lines[index] + buff.toString());
          else
            lines[index] = buff.toString();
        } else {
          width += this.font.stringWidth(buff.toString());
          if (lines[index] != null)
            lines[index] = (lines[index] + buff.toString());
          else
            lines[index] = buff.toString();
        }
        buff.delete(0, buff.length());
      }
      int count = 0;
      for (int i = 0; i < lines.length; i++) {
        if (lines[i] != null) {
          ++count;
        }
      }
      result = new String[count];
      count = 0;
      for (int i = 0; i < lines.length; i++) {
        if (lines[i] != null) {
          result[(count++)] = lines[i];
        }
      }
      return result;
    }
    catch (Exception e)
    {
      finishAd(false);
    }
    return result;
  }

  private void showRender(int renderIndex) {
    this.imageMode = false;
    this.textMode = false;
    this.renderIndex = renderIndex;

    if (!this.renders[renderIndex].get("type").equals("form")) {
      this.menuReady = false;
      try {
        removeCommand(this.primaryCommand);
        if ((this.player != null) && (this.player.getState() != Player.CLOSED)) {
          this.player.stop();
          this.player.deallocate();
          this.player.close();
          this.player = null;
        }
        System.gc();
      } catch (Exception e) {
        finishAd(false);
      }
      if (this.image != null) {
        this.image = null;
      }
      this.imageReady = false;
      this.videoReady = false;
      resetTimers();
      this.imageShownAt = 0L;
      this.textShownAt = 0L;
      this.mediaEndTime = 0L;
    }

    if (this.renders[renderIndex].get("type").equals("video")) {
      this.displayState = 2;
      try {
        int displayDuration = -1;
        if (this.events[0].containsKey("display-duration")) {
          displayDuration = ((Integer)this.events[0].get("display-duration")).intValue();
        }
        Hashtable style = null;
        if (this.events[0].containsKey("style")) {
          style = this.styles[((Integer)this.events[0].get("style")).intValue()];
        }
        int background = 0;
        if (style != null) {
          if (style.containsKey("background-color")) {
            background = Integer.parseInt(style.get("background-color").toString().trim(), 16);
          }

        }

        this.videoBackground = background;
        int width = ((Integer)this.renders[renderIndex].get("width")).intValue();
        int height = ((Integer)this.renders[renderIndex].get("height")).intValue();
        this.videoUrl = this.renders[renderIndex].get("data").toString().trim();
        this.videoParam = this.videoParam.trim();
        this.videoDuration = displayDuration;
        this.pendingVideo = true;
      } catch (Exception e) {
        finishAd(false);
      }
    }
    else if (this.renders[renderIndex].get("type").equals("image")) {
      this.imageMode = true;
      this.displayState = 3;
      if (this.events[0].containsKey("display-duration")) {
        this.imageDuration = ((Integer)this.events[0].get("display-duration")).intValue();
      }

      this.imageUrl = this.renders[renderIndex].get("data").toString().trim();

      Hashtable style = null;
      if (this.events[0].containsKey("style")) {
        style = this.styles[((Integer)this.events[0].get("style")).intValue()];
      }
      int background = 0;
      if (style != null) {
        if (style.containsKey("background-color")) {
          background = Integer.parseInt(style.get("background-color").toString().trim(), 16);
        }

      }

      this.imageBackground = background;
      if (this.staticAdShowing) {
        try {
          this.image = Image.createImage(buildImagePath(this.imageUrl));
        }
        catch (Exception e) {
        }
        this.commandsDirty = true;
        this.imageReady = true;
      } else {
        this.pendingImage = true;
      }
    } else if (this.renders[renderIndex].get("type").equals("text")) {
      this.textMode = true;
      if (this.events[0].containsKey("display-duration")) {
        this.textDuration = ((Integer)this.events[0].get("display-duration")).intValue();
      }

      Hashtable style = null;
      if (this.renders[renderIndex].containsKey("style")) {
        style = this.styles[((Integer)this.renders[renderIndex].get("style")).intValue()];
      }

      Hashtable eventStyle = null;
      if (this.events[0].containsKey("style")) {
        eventStyle = this.styles[((Integer)this.events[0].get("style")).intValue()];
      }

      if (style != null) {
        setFontFace(style.containsKey("font-face") ? style.get("font-face").toString() : "");
        setFontStyle(style.containsKey("font-style") ? style.get("font-style").toString() : "");
        setFontSize(style.containsKey("font-size") ? style.get("font-size").toString() : "");
        this.backgroundColor = (style.containsKey("background-color") ? Integer.parseInt(style.get("background-color").toString().trim(), 16) : 0);
        this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
        this.textColor = (style.containsKey("foreground-color") ? Integer.parseInt(style.get("foreground-color").toString().trim(), 16) : 0);

        this.highlightColor = (style.containsKey("highlight-color") ? Integer.parseInt(style.get("highlight-color").toString().trim(), 16) : 16777215);
      }
      else
      {
        setFontFace("");
        setFontStyle("");
        setFontSize("");
        this.backgroundColor = 0;
        this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
        this.textColor = 0;

        this.highlightColor = 16777215;
      }

      if (eventStyle != null) {
        this.backgroundColor = (eventStyle.containsKey("background-color") ? Integer.parseInt(eventStyle.get("background-color").toString().trim(), 16) : 0);
      }

      this.textShownAt = System.currentTimeMillis();
      this.textData = this.renders[renderIndex].get("data").toString();
      this.textLines = wrapText(this.textData);
      notifyOnceCurrentRender();
      this.contentReady = true;
      setupCommands();
      this.displayState = 1;
    } else if (this.renders[renderIndex].get("type").equals("form")) {
      notifyOnceCurrentRender();

      this.form = (this.renders[renderIndex].containsKey("title") ? new Form("[" + this.adLabel + "] " + this.renders[renderIndex].get("title").toString()) : new Form("[" + this.adLabel + "]"));

      Hashtable[] formElementsHash = (Hashtable[])this.renders[renderIndex].get("form-elements");

      Vector formCommands = new Vector();

      int buttonSubmit = 0; int buttonClose = 0;

      for (int i = 0; i < formElementsHash.length; i++) {
        if (formElementsHash[i].get("form-element").toString().toLowerCase().equals("TextField".toLowerCase())) {
          String label = "";
          int maxSize = 30;
          if (formElementsHash[i].containsKey("label")) {
            label = formElementsHash[i].get("label").toString();
          }
          if (formElementsHash[i].containsKey("max-size")) {
            maxSize = ((Integer)formElementsHash[i].get("max-size")).intValue();
          }
          setInputConstraints(formElementsHash[i].containsKey("constraints") ? formElementsHash[i].get("constraints").toString() : "");

          TextField tf = new TextField(label, "", maxSize, this.inputConstraints);
          this.form.append(tf);
        }
        else if (formElementsHash[i].get("form-element").toString().toLowerCase().equals("ChoiceGroup".toLowerCase())) {
          String label = "";
          if (formElementsHash[i].containsKey("label")) {
            label = formElementsHash[i].get("label").toString();
          }

          setChoiceType(formElementsHash[i].containsKey("choice-type") ? formElementsHash[i].get("choice-type").toString() : "");
          String[] dataArray = (String[])formElementsHash[i].get("element-data");

          ChoiceGroup cg = new ChoiceGroup(label, this.choiceType, dataArray, null);
          if (formElementsHash[i].containsKey("style")) {
            int styleIndex = ((Integer)formElementsHash[i].get("style")).intValue();

            setFontFace((this.styles[styleIndex].containsKey("font-face")) ? this.styles[styleIndex].get("font-face").toString() : "");
            setFontStyle((this.styles[styleIndex].containsKey("font-style")) ? this.styles[styleIndex].get("font-style").toString() : "");
            setFontSize((this.styles[styleIndex].containsKey("font-size")) ? this.styles[styleIndex].get("font-size").toString() : "");
            Font font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);

            for (int j = 0; j < cg.size(); j++) {
              cg.setFont(j, font);
            }
          }
          this.form.append(cg);
        }
        else if (formElementsHash[i].get("form-element").toString().toLowerCase().equals("DateField".toLowerCase())) {
          String label = "";
          if (formElementsHash[i].containsKey("label")) {
            label = formElementsHash[i].get("label").toString();
          }

          setDateType(formElementsHash[i].containsKey("date-type") ? formElementsHash[i].get("date-type").toString() : "");
          DateField df = new DateField(label, this.dateType, TimeZone.getTimeZone("GMT"));
          this.form.append(df);
        }
        else if (formElementsHash[i].get("form-element").toString().toLowerCase().equals("submit".toLowerCase())) {
          buttonSubmit = 1;
          this.submitLabel = formElementsHash[i].get("label").toString();
          formCommands.addElement(new Command(this.submitLabel, Command.OK, 1));
        }
        else if (formElementsHash[i].get("form-element").toString().toLowerCase().equals("close".toLowerCase())) {
          buttonClose = 1;
          this.closeLabel = formElementsHash[i].get("label").toString();
          formCommands.addElement(new Command(this.closeLabel, Command.BACK, 2));
        }
      }

      if (buttonSubmit == 0)
        formCommands.addElement(new Command(this.submitLabel, Command.OK, 1));
      if (buttonClose == 0) {
        formCommands.addElement(new Command(this.closeLabel, Command.BACK, 2));
      }
      for (int i = 0; i < formCommands.size(); i++)
        this.form.addCommand((Command)formCommands.elementAt(i));
      this.form.setCommandListener(this);
      this.contentReady = true;
      Display.getDisplay(this.midlet).setCurrent(this.form);
    }
  }

  private static String urlEncode(String s)
  {
    if (s == null) {
      return null;
    }
    StringBuffer sbuf = new StringBuffer();


    for (int i = 0; i < s.length(); i++) {
      switch (s.charAt(i)) {
      case ' ':
        sbuf.append("%20");
        break;
      case ':':
        sbuf.append("%3A");
        break;
      case '-':
        sbuf.append("%2D");
        break;
      case '/':
        sbuf.append("%2F");
        break;
      case '<':
        sbuf.append("%3C");
        break;
      case '>':
        sbuf.append("%3E");
        break;

      default:
        sbuf.append(s.charAt(i));
      }

    }

    return sbuf.toString();
  }

  // Escapes what urlEncode leaves as it is (% & = +) but what would split or change a posted form value.
  private static String escapeFormValue(String s) {
    StringBuffer sbuf = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ("%&=+".indexOf(c) != -1) {
        sbuf.append("%" + Integer.toHexString(c).toUpperCase());
      } else {
        sbuf.append(c);
      }
    }
    return sbuf.toString();
  }

  private void startSession() {
    if (this.config.containsKey("zoneId")) {
      String url = this.requestUrl + "&showat=" + urlEncode(this.config.get("showAt").toString()) + "&zoneid=" + urlEncode(this.config.get("zoneId").toString());

      boolean cached = fetchAndCache(url, this.config.get("zoneId").toString());

      if (cached) {
        removeCommand(this.cancelCommand);

        this.idleSince = 0L;
      }

      if (!cached) {
        if (startAdDone)
          return;
        showMandatoryAlert();
      }
    }
    if ((!this.errorShown) && (this.config.containsKey("cache"))) {
      for (int i = 0; i < this.cacheUrls.length; i++) {
        String url = this.requestUrl + "&showat=end&zoneid=" + urlEncode(this.cacheUrls[i]);
        boolean cached = fetchAndCache(url, this.cacheUrls[i]);

        if (cached) {
          removeCommand(this.cancelCommand);

          this.idleSince = 0L;
        }
        if (!cached) {
          break;
        }
      }
    }

    if ((!this.errorShown) && (this.config.containsKey("zoneId")) && (adCache.containsKey(this.config.get("zoneId").toString())))
    {
      applyAdData((byte[])adCache.get(this.config.get("zoneId").toString()));
    }
    else if (!this.errorShown)
      finishAd(false);
  }

  public final void run()
  {
    try
    {
      while (this.running) {
        if (Thread.currentThread() == this.uiThread) {
          if ((this.menuReady) && (this.tapReady) && (!this.commandPending)) {
            this.tapCooldown = true;
            this.blinking = true;
            if ((this.tapTime != 0L) && (System.currentTimeMillis() - this.tapTime >= 10000L))
            {
              this.tapTime = System.currentTimeMillis();
              this.blinking = false;
              this.tapReady = false;
              this.tapCooldown = false;
            }

          }
          else if ((this.menuReady) && (this.commandPending) && (!this.tapReady)) {
            this.tapCooldown = true;
            if ((this.tapTime != 0L) && 
              (System.currentTimeMillis() - this.tapTime >= 1000L)) {
              this.tapTime = System.currentTimeMillis();
              this.commandPending = false;
              this.tapCooldown = false;
            }

          }

          if ((this.displayTimedOut) && (!this.actionTaken) && (!this.timeoutHandled)) {
            if (this.events[0].containsKey("timeout-notify")) {
              String[] timeoutNotify = (String[])this.events[0].get("timeout-notify");
              for (int i = 0; i < timeoutNotify.length; i++) {
                queueNotify(null, timeoutNotify[i].trim(), false);
              }
              this.notifyPending = true;
            }
            completeAd();
            this.timeoutHandled = true;
          }
          if ((this.cancelShown) && (this.proceedTime != -1) && (this.proceedSince != 0L) && 
            (System.currentTimeMillis() - this.proceedSince >= this.proceedTime * 1000))
          {
            removeCommand(this.cancelCommand);

            this.proceedSince = 0L;
            this.idleSince = 0L;
            this.cancelShown = false;
            finishAd(false);
          }
        }

        if ((Thread.currentThread() == this.uiThread) && (startAdDone) && (!this.notifyPending) && (this.config.get("showAt").equals("start")))
        {
          removeCommand(this.resumeCommand);
          removeCommand(this.primaryCommand);
          removeCommand(this.secondaryCommand);
          removeCommand(this.cancelCommand);
          if ((!this.config.get("staticAdPosition").equals("2")) || ((this.staticFallback) && (this.config.get("staticAdOnlyOnFailure").equals("true"))))
          {
            ((GameMidlet)this.midlet).onStartAdFinished();

            startAdDone = false;
            this.running = false;

            this.uiThread = null;
            this.notifyThread = null;
            return;
          }
          startAdDone = false;
          this.uiThread = null;
          this.notifyThread = null;

          startAdDisplay();
          return;
        }

        if ((Thread.currentThread() == this.uiThread) && (this.midAdDone) && (!this.notifyPending) && (this.config.get("showAt").equals("mid")))
        {
          ((GameMidlet)this.midlet).onMidAdFinished();

          this.midAdDone = false;
          this.running = false;

          this.uiThread = null;
          this.notifyThread = null;
          return;
        }

        if (Thread.currentThread() == this.notifyThread) {
          if (this.notifyPending) {
            Enumeration allKeys = this.pendingNotifications.keys();
            while (allKeys.hasMoreElements()) {
              String key = (String)allKeys.nextElement();
              if ((this.pendingNotifications.containsKey(key)) && (this.pendingNotifications.get(key).equals("false")))
              {
                this.pendingNotifications.put(key, "true");
                String message = this.notifyData;
                boolean showResponse = this.expectResponse;

                String notifyUrl = key.trim();
                HttpConnection conn = null;
                byte[] data = null;
                InputStream is = null;
                int responseCode = 0;
                OutputStream os = null;
                String output = "";
                try {
                  conn = (HttpConnection)Connector.open(notifyUrl, Connector.READ_WRITE);
                  if ((this.userAgent != null) && (this.userAgent.trim().length() != 0)) {
                    conn.setRequestProperty("User-Agent", this.userAgent);
                  }

                  if (message != null) {
                    output = "data=" + urlEncode(escapeFormValue(message));
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-length", output.getBytes().length + "");
                    os = conn.openOutputStream();
                    os.write(output.getBytes());
                  }

                  responseCode = conn.getResponseCode();

                  if ((showResponse) && (responseCode == HttpConnection.HTTP_OK)) {
                    is = conn.openInputStream();
                    data = readBody(is, conn.getLength());
                    if (message == null) {
                      notifyCurrentAction();
                    }

                    String msgText = "Thank You";
                    if (data.length != 0) {
                      msgText = new String(data);
                    }
                    this.alert = new Alert("Info", msgText, null, AlertType.INFO);
                    this.alert.setTimeout(Alert.FOREVER);
                    this.alert.setCommandListener(this);
                    Display.getDisplay(this.midlet).setCurrent(this.alert);
                  }
                }
                catch (Exception ex)
                {
                }
                finally {
                  try {
                    if (is != null) {
                      is.close();
                    }

                    if (os != null) {
                      os.close();
                    }
                    if (conn != null) {
                      conn.close();
                    }
                    System.gc();
                  }
                  catch (Exception ex)
                  {
                  }

                }
                this.pendingNotifications.remove(key); // sent: a later notify of the same URL is sent again
              }

            }
            this.notifyData = null; // the data and the alert belong to the notifications just sent
            this.expectResponse = false;
            this.notifyPending = false;
          }

          if (this.staticAdPending) {
            if (this.staticDemo) {
              Thread.sleep(randomBetween(2000, 3000));
            }

            String staticAdFile = "";
            if (this.showAt.equals("start")) {
              staticAdFile = this.config.containsKey("staticAdTemplate") ? this.config.get("staticAdTemplate").toString() : "staticAd_start.txt";
            }

            else if (this.showAt.equals("end")) {
              staticAdFile = this.config.containsKey("staticAdTemplate") ? this.config.get("staticAdTemplate").toString() : "staticAd_end.txt";
            }

            InputStream is = getClass().getResourceAsStream("/" + staticAdFile);
            try
            {
              byte[] data = readBody(is, -1L);
              is.close();
              applyAdData(data);
            }
            catch (Exception ex) {
              if (this.showAt.equals("start"))
              {
                if (this.config.get("staticAdPosition").equals("1"))
                  startSessionInit();
                else if (this.config.get("staticAdPosition").equals("2"))
                  finishAd(false);
              }
              else {
                if (this.config.get("staticAdPosition").equals("1"))
                  startSessionInit();
                else if (this.config.get("staticAdPosition").equals("2")) {
                  Display.getDisplay(this.midlet).setCurrent(null);
                  this.midlet.notifyDestroyed();
                }
              }
            }
            this.staticAdPending = false;
          }

          if (this.pendingSettings) {
            appendDeviceParams();
            this.pendingSettings = false;
          }
          if (this.pendingCacheLoad) {
            startSession();
            this.pendingCacheLoad = false;
          }
          if (this.pendingImage) {
            notifyOnceCurrentRender();
            fetchMedia(this.imageUrl, 1);
            this.pendingImage = false;
          }
          if (this.pendingVideo) {
            notifyOnceCurrentRender();
            if (this.staticAdShowing) {
              this.player = Manager.createPlayer(getClass().getResourceAsStream(buildImagePath(this.videoUrl)), "video/3gpp");
              this.contentReady = true;
              this.player.addPlayerListener(this);
              this.player.prefetch();
              this.player.realize();
              startVideo();
            } else {
              fetchMedia(this.videoUrl, 2);
            }
            this.pendingVideo = false;
          }
          if (this.contentReady) {
            notifyCurrentRender();
            this.contentReady = false;
          }

        }

        this.frameStart = System.currentTimeMillis();
        if (Thread.currentThread() == this.uiThread)
        {
          if (!this.videoReady) {
            repaint();
            serviceRepaints();
          } else {
            if ((this.player != null) && (!startAdDone) && (this.player.getState() == Player.STARTED) && (!this.nearEnd) && (this.player.getState() != Player.CLOSED) && (this.player.getMediaTime() != Player.TIME_UNKNOWN) && (this.player.getDuration() != Player.TIME_UNKNOWN) && (this.player.getMediaTime() > this.player.getDuration() - 40000L))
            {
              this.player.stop();
              this.mediaEndTime = System.currentTimeMillis();
              this.nearEnd = true;
            }

            if ((!this.displayTimedOut) && (this.videoDuration != -1) && (this.mediaEndTime != 0L) && (System.currentTimeMillis() - this.mediaEndTime >= this.videoDuration * 1000))
            {
              this.displayTimedOut = true;
            }
          }
        }
        this.frameEnd = System.currentTimeMillis();
        this.frameTime = (this.frameEnd - this.frameStart);
        if (this.frameTime < 80L) {
          Thread.sleep(80L - this.frameTime);
        }
        else Thread.yield(); 
      }
    }
    catch (Exception ex) {
      finishAd(false);
    }
  }

  private int randomBetween(int min, int max) {
    int range = max - min + 1;
    int num = Math.abs(this.random.nextInt() >>> 1) % range;
    return min + num;
  }

  private void startSessionInit() {
    lastWidth = screenWidth = getWidth();
    lastHeight = screenHeight = getHeight();
    resetState();
    Display.getDisplay(this.midlet).setCurrent(this);
    if (this.uiThread == null) {
      this.uiThread = new Thread(this);
      this.uiThread.start();
    }
    if (this.notifyThread == null) {
      this.notifyThread = new Thread(this);
      this.notifyThread.start();
    }
    this.displayState = 4;
    try {
      String profiles = System.getProperty("microedition.profiles");
      String conf = System.getProperty("microedition.configuration");
      String platform = System.getProperty("microedition.platform");
      if (platform != null) {
        this.userAgent = (platform + " Profile/" + profiles + " Configuration/" + conf); 
        if (this.userAgent.toLowerCase().indexOf("nokia") != -1) {
          this.nokiaDevice = true;
        }
      }
    } catch (Exception e) {
    }
    this.requestUrl = ("http://a.adnetwork.example/delivery/adapi.php?ua=" + urlEncode(this.userAgent) + "&sw=" + screenWidth + "&sh=" + screenHeight + "&vr=" + urlEncode("j0.1.15") + "&app=1");
    if (!this.nokiaDevice) {
      appendDeviceParams();
    } else
      try {
        int len = 32 - "vssettings".length() - 1;
        
        String name = this.midlet.getAppProperty("MIDlet-Name").toString().trim();
        int size = this.midlet.getAppProperty("MIDlet-Name").toString().trim().length();
        if ((len > 0) && (size > len)) {
          name = this.midlet.getAppProperty("MIDlet-Name").toString().trim().substring(0, len);
        }
        recordStoreName = "vssettings_" + name;
        openSettings();
        if ((this.settingsStore.getNumRecords() != 0) || (this.settingsStore.getNextRecordID() != 1L)) {
          String v = readSetting(1);
          if (v.equals("1"))
            firstRun = true;
          else
            firstRun = false;
        } else {
          addSetting("0");
          firstRun = false;
        }
        closeSettings();
        this.pendingSettings = true;
      } catch (Exception e) {
      }
  }

  private void appendDeviceParams() {
    if (!this.staticDemo) {
      try {
        if (this.midlet.getAppProperty("MIDlet-Name") != null) {
          this.requestUrl = this.requestUrl + "&mn=" + urlEncode(this.midlet.getAppProperty("MIDlet-Name"));
        }
      } catch (Exception e) {
      }
      try {
        if (System.getProperty("video.encodings") != null) {
          if (System.getProperty("video.encodings").indexOf("video/3gpp") != -1) {
            this.requestUrl = this.requestUrl + "&vs3=1";
          } else {
            this.requestUrl = this.requestUrl + "&vs3=0";
          }
        }
      } catch (Exception e) {
      }
      try {
        if (this.midlet.getAppProperty("jadParam") != null) {
          this.config.put("jadParam", this.midlet.getAppProperty("jadParam").toString().trim());
        }
      } catch (Exception e) {
      }
      try {
        if (this.midlet.getAppProperty("vservParam") != null) {
          this.config.put("vservParam", this.midlet.getAppProperty("vservParam").toString().trim());
        }
      } catch (Exception e) {
      }
      try {
        if (this.config.containsKey("vservParam")) {
          this.requestUrl = this.requestUrl + "&" + urlEncode(this.config.get("vservParam").toString().trim());
        }
      } catch (Exception e) {
      }
      try {
        if (this.config.containsKey("vservJarParam")) {
          this.requestUrl = this.requestUrl + "&" + urlEncode(this.config.get("vservJarParam").toString().trim());
        }
      } catch (Exception e) {
      }
      try {
        if (this.config.containsKey("categoryId")) {
          this.requestUrl = this.requestUrl + "&zc=" + urlEncode(this.config.get("categoryId").toString().trim());
        }
      } catch (Exception e) {
      }
      try {
        if (this.midlet.getAppProperty("MIDlet-Certificate-1-1") != null) {
          this.requestUrl = this.requestUrl + "&sg=1";
        }
      } catch (Exception e) {
      }
      try {
        if (hasPointerEvents()) {
          this.requestUrl = this.requestUrl + "&ts=1";
        }
      } catch (Exception e) {
      }
      try {
        if (System.getProperty("microedition.pim.version") != null) {
          this.requestUrl = this.requestUrl + "&ps=1";
        }
      } catch (Exception e) {
      }
      try {
        if (System.getProperty("microedition.locale") != null) {
          this.requestUrl = this.requestUrl + "&lc=" + urlEncode(System.getProperty("microedition.locale"));
        }
      } catch (Exception e) {
      }
      try {
        if (imei == null) {
          Vector names = new Vector();
          names.addElement("phone.imei");
          names.addElement("com.nokia.IMEI");
          names.addElement("com.nokia.mid.imei");
          names.addElement("com.sonyericsson.imei");
          names.addElement("IMEI");
          names.addElement("com.motorola.IMEI");
          names.addElement("com.samsung.imei");
          names.addElement("com.siemens.imei");
          names.addElement("com.lge.imei");
          boolean found = false;
          Enumeration en = names.elements();
          while (en.hasMoreElements()) {
            if (((imei = System.getProperty((String)en.nextElement())) != null) && (imei.trim().length() >= 8)) {
              found = true;
              this.requestUrl = this.requestUrl + "&im=" + urlEncode(encodeIdentifier(imei));
              break;
            }
          }
          if (!found) {
            imei = null;
          }
        } else {
          this.requestUrl = this.requestUrl + "&im=" + urlEncode(encodeIdentifier(imei));
        }
      } catch (Exception e) {
      }
      try {
        if (System.getProperty("wireless.messaging.sms.smsc") != null) {
          this.requestUrl = this.requestUrl + "&smsc=" + urlEncode(System.getProperty("wireless.messaging.sms.smsc"));
        }
      } catch (Exception e) {
      }
      if (firstRun) {
        boolean countryFound = false;
        try {
          if (networkCode == null) {
            Vector names = new Vector();
            names.addElement("com.nokia.mid.mnc");
            names.addElement("MNC");
            names.addElement("device.mnc");
            names.addElement("system.mnc");
            names.addElement("sim.mnc");
            names.addElement("com.sonyericsson.net.mnc");
            names.addElement("com.lge.net.mnc");
            names.addElement("com.lge.net.hmnc");
            names.addElement("com.nokia.mid.networkid");
            boolean found = false;
            Enumeration en = names.elements();
            while (en.hasMoreElements()) {
              String name = (String)en.nextElement();
              if (((networkCode = System.getProperty(name)) == null) || (networkCode.trim().length() < 0)) {
                continue;
              }
              if ((name.equals("com.nokia.mid.mnc")) && (networkCode.length() > 3)) {
                this.requestUrl = this.requestUrl + "&nc=" + urlEncode(networkCode.substring(3));
                this.requestUrl = this.requestUrl + "&cc=" + urlEncode(networkCode.substring(0, 3));
                countryCode = networkCode.substring(0, 3);
                networkCode = networkCode.substring(3);
                found = true;
                countryFound = true;
              } else {
                found = true;
                this.requestUrl = this.requestUrl + "&nc=" + urlEncode(networkCode);
              }
              break;
            }
            if (!found) {
              networkCode = null;
            }
            if (!countryFound) {
              countryCode = null;
            }
          } else {
            this.requestUrl = this.requestUrl + "&nc=" + urlEncode(networkCode);
          }
        } catch (Exception e) {
        }
        if (!countryFound) {
          try {
            if (countryCode == null) {
              Vector names = new Vector();
              names.addElement("com.nokia.mid.countrycode");
              names.addElement("MCC");
              names.addElement("device.mcc");
              names.addElement("system.mcc");
              names.addElement("sim.mcc");
              names.addElement("com.sonyericsson.net.mcc");
              names.addElement("com.lge.net.mcc");
              names.addElement("com.lge.net.hmcc");
              boolean found = false;
              Enumeration en = names.elements();
              while (en.hasMoreElements()) {
                if (((countryCode = System.getProperty((String)en.nextElement())) != null) && (countryCode.trim().length() >= 0)) {
                  this.requestUrl = this.requestUrl + "&cc=" + urlEncode(countryCode);
                  found = true;
                  break;
                }
              }
              if (!found) {
                countryCode = null;
              }
            } else {
              this.requestUrl = this.requestUrl + "&cc=" + urlEncode(countryCode);
            }
          } catch (Exception e) {
          }
        }
        if (this.geoEnabled) {
          try {
            if (cellId == null) {
              Vector names = new Vector();
              names.addElement("phone.cid");
              names.addElement("CellID");
              names.addElement("Cell-ID");
              names.addElement("com.nokia.mid.cellid");
              names.addElement("com.sonyericsson.net.cellid");
              names.addElement("com.samsung.cellid");
              names.addElement("com.siemens.cellid");
              names.addElement("com.lge.net.cellid");
              boolean found = false;
              Enumeration en = names.elements();
              while (en.hasMoreElements()) {
                if (((cellId = System.getProperty((String)en.nextElement())) != null) && (cellId.trim().length() >= 0)) {
                  this.requestUrl = this.requestUrl + "&ce=" + urlEncode(cellId);
                  found = true;
                  break;
                }
              }
              if (!found) {
                cellId = null;
              }
            } else {
              this.requestUrl = this.requestUrl + "&ce=" + urlEncode(cellId);
            }
          } catch (Exception e) {
          }
          try {
            if (locationAreaCode == null) {
              Vector names = new Vector();
              names.addElement("phone.lac");
              names.addElement("com.nokia.mid.lac");
              names.addElement("com.sonyericsson.net.lac");
              names.addElement("LAC");
              boolean found = false;
              Enumeration en = names.elements();
              while (en.hasMoreElements()) {
                if (((locationAreaCode = System.getProperty((String)en.nextElement())) != null) && (locationAreaCode.trim().length() >= 0)) {
                  this.requestUrl = this.requestUrl + "&lac=" + urlEncode(locationAreaCode);
                  found = true;
                  break;
                }
              }
              if (!found) {
                locationAreaCode = null;
              }
            } else {
              this.requestUrl = this.requestUrl + "&lac=" + urlEncode(locationAreaCode);
            }
          } catch (Exception e) {
          }
        }
      }
      try {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        new DateField("", DateField.DATE).setDate(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        this.dateString = String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
        if (this.dateString != null) {
          this.requestUrl = this.requestUrl + "&pd=" + urlEncode(this.dateString);
        }
        calendar.setTime(date);
        this.timeString = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        if (this.timeString != null) {
          this.requestUrl = this.requestUrl + "&pt=" + urlEncode(this.timeString);
        }
      } catch (Exception e) {
      }
      try {
        if ((this.config.containsKey("jadParam")) && (this.midlet.getAppProperty(this.config.get("jadParam").toString()) != null)) {
          this.requestUrl = this.requestUrl + "&userProfile=" + urlEncode(this.midlet.getAppProperty(this.config.get("jadParam").toString()));
        }
      } catch (Exception e) {
      }
      try {
        if (this.midlet.getAppProperty("MIDlet-Version").toString() != null) {
          this.requestUrl = this.requestUrl + "&av=" + urlEncode(this.midlet.getAppProperty("MIDlet-Version").toString());
        }
      } catch (Exception e) {
      }
    }
    if (this.config.containsKey("clearCache")) {
      String ids = this.config.get("clearCache").toString().trim();
      if (ids.trim().length() == 0) {
        adCache.clear();
      } else {
        String[] idList = splitString(ids, "|");
        for (int i = 0; i < idList.length; i++) {
          if (adCache.containsKey(idList[i])) {
            adCache.remove(idList[i]);
          }
        }
      }
    }
    if (this.config.containsKey("cache")) {
      this.cacheUrls = splitString(this.config.get("cache").toString(), "|");
    }
    this.pendingCacheLoad = true;
  }

  private void resetState() {
    this.actionLabel = "";
    this.menuAltAction = false;
    this.secondaryLabel = "";
    this.tapReady = false;
    this.tapCooldown = false;
    this.commandPending = false;
    this.tapTime = 0L;
    this.videoReady = false;
    this.nearEnd = false;
    this.mediaEndTime = 0L;
    try {
      if ((this.player != null) && (this.player.getState() != Player.CLOSED)) {
        this.player.stop();
        this.player.deallocate();
        this.player.close();
        this.player = null;
      }
      this.form = null;
      this.list = null;
      System.gc();
    } catch (Exception e) {
    }
  }

  private void openSettings() {
    try {
      this.settingsStore = RecordStore.openRecordStore(recordStoreName, true);
    } catch (Exception e) {
    }
  }

  private void closeSettings() {
    try {
      this.settingsStore.closeRecordStore();
    } catch (Exception e) {
    }
  }

  private void resetTimers() {
    this.videoDuration = -1;
    this.imageDuration = -1;
    this.textDuration = -1;
  }

  private void startTimers() {
    if (this.events[0].containsKey("display-duration")) {
      this.mediaEndTime = System.currentTimeMillis();
      this.videoDuration = ((Integer)this.events[0].get("display-duration")).intValue();
      this.imageShownAt = System.currentTimeMillis();
      this.imageDuration = ((Integer)this.events[0].get("display-duration")).intValue();
      this.textShownAt = System.currentTimeMillis();
      this.textDuration = ((Integer)this.events[0].get("display-duration")).intValue();
    }
  }

  private void finishAd(boolean timedOut) {
    if (adCache.containsKey(this.config.get("zoneId").toString())) {
      adCache.remove(this.config.get("zoneId").toString());
    }
    if ((!timedOut) && (this.config.get("showAt").equals("start"))) {
      startAdDone = true;
    } else if ((!timedOut) && (this.config.get("showAt").toString().toLowerCase().equals("mid"))) {
      this.midAdDone = true;
    }
    try {
      if ((this.player != null) && (this.player.getState() != Player.CLOSED)) {
        this.player.stop();
        this.player.deallocate();
        this.player.close();
        this.player = null;
      }
      this.form = null;
      this.list = null;
      System.gc();
    } catch (Exception e) {
    }
    if ((timedOut) || (this.config.get("showAt").equals("end"))) {
      if ((this.showAt.equals("end")) && (this.config.get("staticAdPosition").equals("2")) && (!timedOut)
        && (((this.config.get("staticAdOnlyOnFailure").equals("true")) && (!this.staticFallback)) || (this.config.get("staticAdOnlyOnFailure").equals("false")))) {
        if (!this.staticAdShowing) {
          startAdDisplay();
        }
        return;
      }
      Display.getDisplay(this.midlet).setCurrent(null);
      this.midlet.notifyDestroyed();
    }
  }

  private void queueNotify(String data, String url, boolean showResponse) {
    if ((!this.staticDemo) && (!this.pendingNotifications.containsKey(url))) {
      if (data != null) {
        this.notifyData = data;
      }
      if (showResponse) {
        this.expectResponse = showResponse;
      }
      this.pendingNotifications.put(url, "false");
    }
  }

  private void showAlert(String title, String message, AlertType type) {
    if (!this.alertShown) {
      this.alertShown = true;
      Alert alert = new Alert(title, message, null, type);
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(this.midlet).setCurrent(alert);
    }
  }

  private void addSetting(String value) {
    byte[] bytes = value.getBytes();
    try {
      this.settingsStore.addRecord(bytes, 0, bytes.length);
    } catch (Exception e) {
    }
  }

  private String readSetting(int position) {
    String value = "";
    try {
      byte[] data = new byte[5];
      for (int i = position; i < position + 1; i++) {
        if (this.settingsStore.getRecordSize(i) > data.length) {
          data = new byte[this.settingsStore.getRecordSize(i)];
        }
        int size = this.settingsStore.getRecord(i, data, 0);
        value = new String(data, 0, size);
      }
    } catch (Exception e) {
    }
    return value;
  }

  private void updateSetting(String value, int recordId) {
    byte[] bytes = value.getBytes();
    try {
      this.settingsStore.setRecord(recordId, bytes, 0, bytes.length);
    } catch (Exception e) {
    }
  }

  private static String[] splitString(String text, String separator) {
    Vector parts = new Vector();
    int index;
    while ((index = text.indexOf(separator)) >= 0) {
      parts.addElement(text.substring(0, index));
      text = text.substring(index + separator.length());
    }
    parts.addElement(text);
    String[] arr = new String[parts.size()];
    if (parts.size() > 0) {
      for (int i = 0; i < parts.size(); i++) {
        arr[i] = ((String)parts.elementAt(i)).trim();
      }
    }
    return arr;
  }

  private void setFontFace(String value) {
    if (value.toLowerCase().equals("system")) {
      this.fontFace = Font.FACE_SYSTEM;
      return;
    }
    if ((!value.toLowerCase().equals("monospace")) && (value.toLowerCase().equals("proportional"))) {
      this.fontFace = Font.FACE_PROPORTIONAL;
      return;
    }
    this.fontFace = Font.FACE_MONOSPACE;
  }

  private void setFontStyle(String value) {
    if (!value.toLowerCase().equals("plain")) {
      if (value.toLowerCase().equals("bold")) {
        this.fontStyle = Font.STYLE_BOLD;
        return;
      }
      if (value.toLowerCase().equals("italic")) {
        this.fontStyle = Font.STYLE_ITALIC;
        return;
      }
      if (value.toLowerCase().equals("underlined")) {
        this.fontStyle = Font.STYLE_UNDERLINED;
        return;
      }
      if (value.length() != 0) {
        String[] parts = splitString(value, ",");
        int combined = 0;
        for (int i = 0; i < parts.length; i++) {
          int style = Font.STYLE_PLAIN;
          if (parts[i].toLowerCase().equals("plain")) {
            style = Font.STYLE_PLAIN;
          }
          if (parts[i].toLowerCase().equals("bold")) {
            style = Font.STYLE_BOLD;
          }
          if (parts[i].toLowerCase().equals("italic")) {
            style = Font.STYLE_ITALIC;
          }
          if (parts[i].toLowerCase().equals("underlined")) {
            style = Font.STYLE_UNDERLINED;
          }
          combined = (i == 0) ? style : (combined | style);
        }
        this.fontStyle = combined;
        return;
      }
    }
    this.fontStyle = Font.STYLE_PLAIN;
  }

  private void setFontSize(String value) {
    if (this.staticAdShowing) {
      if (screenWidth < 240) {
        this.fontSize = Font.SIZE_SMALL;
        return;
      }
      if (screenWidth >= 480) {
        this.fontSize = Font.SIZE_LARGE;
        return;
      }
    } else {
      if (value.toLowerCase().equals("small")) {
        this.fontSize = Font.SIZE_SMALL;
        return;
      }
      if ((!value.toLowerCase().equals("medium")) && (value.toLowerCase().equals("large"))) {
        this.fontSize = Font.SIZE_LARGE;
        return;
      }
    }
    this.fontSize = Font.SIZE_MEDIUM;
  }

  private void setChoiceType(String value) {
    if (value.toLowerCase().equals("exclusive")) {
      this.choiceType = Choice.EXCLUSIVE;
      return;
    }
    if (value.toLowerCase().equals("multiple")) {
      this.choiceType = Choice.MULTIPLE;
      return;
    }
    value.toLowerCase().equals("popup");
    this.choiceType = Choice.POPUP;
  }

  private void setDateType(String value) {
    if (!value.toLowerCase().equals("Date")) {
      if (value.toLowerCase().equals("time")) {
        this.dateType = DateField.TIME;
        return;
      }
      if (value.toLowerCase().equals("date_time")) {
        this.dateType = DateField.DATE_TIME;
        return;
      }
    }
    this.dateType = DateField.DATE;
  }

  private void setInputConstraints(String value) {
    if (!value.toLowerCase().equals("any")) {
      if (value.toLowerCase().equals("email")) {
        this.inputConstraints = TextField.EMAILADDR;
        return;
      }
      if (value.toLowerCase().equals("numeric")) {
        this.inputConstraints = TextField.NUMERIC;
        return;
      }
      if (value.toLowerCase().equals("phonenumber")) {
        this.inputConstraints = TextField.PHONENUMBER;
        return;
      }
      if (value.toLowerCase().equals("url")) {
        this.inputConstraints = TextField.URL;
        return;
      }
      if (value.toLowerCase().equals("decimal")) {
        this.inputConstraints = TextField.DECIMAL;
        return;
      }
      if (value.toLowerCase().equals("password")) {
        this.inputConstraints = TextField.PASSWORD;
        return;
      }
    }
    this.inputConstraints = TextField.ANY;
  }

  private void drawBanner() {
    graphics.setFont(this.smallBoldFont);
    graphics.setColor(192, 192, 192);
    graphics.fillRect(screenWidth / 2 - this.smallBoldFont.stringWidth(this.adBannerText) / 2 - 2, 0, this.smallBoldFont.stringWidth(this.adBannerText) + 4, this.smallBoldFont.getHeight() + 2);
    graphics.setColor(0);
    graphics.drawString(this.adBannerText, screenWidth / 2 - this.smallBoldFont.stringWidth(this.adBannerText) / 2, 1, Graphics.TOP | Graphics.LEFT);
    if (this.menuReady) {
      int bannerHeight = this.smallBoldFont.getHeight() + 2;
      if (this.blinking) {
        // three boxes under the banner, one of them highlighted in turn, the next every 765 ms counted from tapTime
        int boxY = bannerHeight + 10 + 1;
        int boxX = screenWidth / 2 - 25;
        this.loadingTick = (byte)((System.currentTimeMillis() - this.tapTime) / 765L % 3);
        graphics.setColor(16777215);
        for (int i = 0; i < 3; i++) {
          graphics.setColor(16777215);
          graphics.fillRect(boxX, boxY, 10, 10);
          graphics.setColor(192, 192, 192);
          graphics.fillRect(boxX + 1, boxY + 1, 8, 8);
          if (i == this.loadingTick) {
            graphics.setColor(192, 192, 192);
          } else {
            graphics.setColor(16777215);
          }
          graphics.fillRect(boxX + 2, boxY + 2, 6, 6);
          boxX += 20;
        }
      }
    }
  }
  
  private void drawLoading(String msg) {
    if (this.loadingTick < 4)
      this.loadingTick = (byte)(this.loadingTick + 1);
    else
      this.loadingTick = 0;
    graphics.setColor(255, 255, 255);
    graphics.setFont(this.italicFont);
    if (this.loadingTick % 4 == 0) {
      graphics.drawString(msg + "....", getWidth() / 2 - this.italicFont.stringWidth(msg) / 2, getHeight() / 2 - this.italicFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      return;
    }
    if (this.loadingTick % 3 == 0) {
      graphics.drawString(msg + "...", getWidth() / 2 - this.italicFont.stringWidth(msg) / 2, getHeight() / 2 - this.italicFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      return;
    }
    if (this.loadingTick % 2 == 0) {
      graphics.drawString(msg + "..", getWidth() / 2 - this.italicFont.stringWidth(msg) / 2, getHeight() / 2 - this.italicFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      return;
    }
    graphics.drawString(msg + ".", getWidth() / 2 - this.italicFont.stringWidth(msg) / 2, getHeight() / 2 - this.italicFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
  }

  public final void paint(Graphics g) {
    graphics = g;
    try {
      if ((!this.cancelShown) && (this.idleSince != 0L) && (System.currentTimeMillis() - this.idleSince > this.viewTimeout * 1000)) {
        if ((!this.dataLoaded) && ((!this.config.containsKey("viewMandatory")) || (!this.config.get("viewMandatory").equals("false")))) {
          if ((!this.dataLoaded) && (this.config.containsKey("viewMandatory")) && (this.config.get("viewMandatory").equals("true"))) {
            this.cancelShown = true;
            this.idleSince = 0L;
            showMandatoryAlert();
          }
        } else {
          this.cancelShown = true;
          this.idleSince = 0L;
          if (this.proceedTime != -1) {
            this.proceedSince = System.currentTimeMillis();
          }
          if (this.touchEnabled)
            this.cancelCommand = new Command(this.cancelLabel, Command.EXIT, 2);
          else
            this.cancelCommand = new Command(this.cancelLabel, Command.CANCEL, 2);
          addCommand(this.cancelCommand);
          setCommandListener(this);
        }
      }
      if ((!this.cancelShown) && (this.idleSince != 0L) && (System.currentTimeMillis() - this.idleSince > this.viewTimeout * 1000)) {
        this.cancelShown = true;
        this.idleSince = 0L;
        this.proceedSince = System.currentTimeMillis();
        this.cancelCommand = new Command(this.cancelLabel, Command.CANCEL, 2);
        addCommand(this.cancelCommand);
        setCommandListener(this);
      }
      switch (this.displayState) {
      case 1:
        if ((screenWidth != this.lastWidth) && (screenHeight != this.lastHeight)) {
          this.lastWidth = screenWidth;
          this.lastHeight = screenHeight;
          this.textLines = wrapText(this.textData);
        }
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawTextAd();
        drawBanner();
        return;
      case 2:
        if (!this.videoReady) {
          g.setColor(0);
          g.fillRect(0, 0, screenWidth, screenHeight);
          drawLoading(this.loadingText);
          return;
        }
        g.setColor(this.videoBackground);
        g.fillRect(0, 0, screenWidth, screenHeight);
        return;
      case 3:
        if (!this.imageReady) {
          g.setColor(0);
          g.fillRect(0, 0, screenWidth, screenHeight);
          drawLoading(this.loadingText);
          return;
        }
        g.setColor(this.imageBackground);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawImageAd();
        drawBanner();
        break;
      case 4:
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawLoading(this.loadingText);
        return;
      default:
        break;
      }
    } catch (Exception e) {
      finishAd(false);
    }
  }
  
  private void backFromList() {
    if (this.list != null) {
      Display.getDisplay(this.midlet).setCurrent(this.list);
      return;
    }
    completeAd();
  }

  private void completeAd() {
    if (this.events[0].containsKey("key")) {
      Hashtable[] keysHash = (Hashtable[])this.events[0].get("key");
      if ((this.config.get("showAt").equals("end")) && (keysHash.length == 2) && (keysHash[1].containsKey("action"))) {
        executeAction(((Integer)keysHash[1].get("action")).intValue());
        this.actionTaken = true;
      }
    }
    finishAd(false);
  }
  
  private void sendSms(int index) {
    String text = this.actions[index].get("detail").toString();
    notifyOnceCurrentAction();
    String number = this.actions[index].get("data").toString();
    String address = "sms://" + number;
    MessageConnection conn = null;
    try {
      conn = (MessageConnection)Connector.open(address);
      TextMessage message = (TextMessage)conn.newMessage("text");
      message.setPayloadText(text);
      conn.send(message);
      notifyCurrentAction();
    } catch (Exception e) {
    }
    if (conn != null) {
      try {
        conn.close();
      } catch (IOException e) {
      }
    }
  }
  
  private void openPlatformLink(int index, String url) {
    String target;
    if (url == null) {
      target = this.actions[index].get("data").toString();
    } else {
      target = url;
    }
    try {
      notifyOnceCurrentAction();
      notifyCurrentAction();
      if (this.midlet.platformRequest(target)) {
        finishAd(true);
      }
    } catch (Exception e) {
      this.tapTime = 0L;
      this.blinking = false;
      this.tapReady = false;
      this.commandPending = false;
      this.tapCooldown = false;
    }
  }
  
  private void executeAction(int index) {
    this.actionIndex = index;
    String type = this.actions[index].get("type").toString();
    if (type.toLowerCase().equals("voice call")) {
      try {
        notifyOnceCurrentAction();
        notifyCurrentAction();
        if (this.midlet.platformRequest("tel:" + this.actions[index].get("data").toString())) {
          finishAd(true);
        }
        return;
      } catch (Exception e) {
        return;
      }
    }
    if (type.toLowerCase().equals("sms")) {
      sendSms(index);
      return;
    }
    if (type.toLowerCase().equals("ping")) {
      if (this.actions[index].containsKey("data")) {
        String url = this.actions[index].get("data").toString().trim();
        notifyOnceCurrentAction();
        queueNotify(null, url, true);
        this.notifyPending = true;
        return;
      }
    } else if (type.toLowerCase().equals("wap")) {
      openPlatformLink(index, this.actions[index].get("data").toString());
    }
  }
  
  private void executeMenuItem(int menuIndex, int entryIndex) {
    if (this.menus[menuIndex][entryIndex].containsKey("action")) {
      executeAction(((Integer)this.menus[menuIndex][entryIndex].get("action")).intValue());
      return;
    }
    if (this.menus[menuIndex][entryIndex].containsKey("render")) {
      int index = ((Integer)this.menus[menuIndex][entryIndex].get("render")).intValue();
      if (!this.renders[index].get("type").equals("form")) {
        Display.getDisplay(this.midlet).setCurrent(this);
        removeCommand(this.primaryCommand);
        removeCommand(this.secondaryCommand);
      }
      showRender(index);
    }
  }

  protected final void pointerPressed(int x, int y) {
    boolean hit = false;
    if (this.menuReady) {
      if ((this.displayState == 3) && (this.image != null)) {
        if (((x >= this.contentX) && (y >= this.contentY) && (x <= this.contentX + this.image.getWidth()) && (y <= this.contentY + this.image.getHeight()))
          || ((x >= this.buttonX) && (y >= this.buttonY) && (x <= this.buttonX + this.buttonWidth) && (y <= this.buttonY + this.buttonHeight))) {
          hit = true;
          if (!this.tapCooldown) {
            this.tapReady = true;
          }
        }
      } else if ((this.displayState == 1) && (this.textLines != null)) {
        if (((x >= this.contentX) && (y >= this.contentY) && (x <= this.contentX + this.contentWidth) && (y <= this.contentY + this.contentHeight))
          || ((x >= this.buttonX) && (y >= this.buttonY) && (x <= this.buttonX + this.buttonWidth) && (y <= this.buttonY + this.buttonHeight))) {
          hit = true;
          if (!this.tapCooldown) {
            this.tapReady = true;
          }
        }
      } else {
        hit = true;
        if (!this.tapCooldown) {
          this.tapReady = true;
        }
      }
    }
    if (hit) {
      handleMenuCommand((Hashtable[])this.events[0].get("key"), this.primaryCommand.getLabel());
    }
  }
  
  private void handleMenuCommand(Hashtable[] keysHash, String label) {
    if ((this.resumeCommand != null) && (label.toLowerCase().equals(this.resumeCommand.getLabel().toLowerCase()))) {
      try {
        startTimers();
        if ((this.player != null) && (this.player.getState() == Player.PREFETCHED)) {
          this.player.start();
          removeCommand(this.resumeCommand);
          addCommand(this.primaryCommand);
        }
        return;
      } catch (Exception e) {
        finishAd(false);
        return;
      }
    }
    if ((this.renders[this.renderIndex].get("type").equals("video")) && (label.toLowerCase().equals(this.replayLabel.toLowerCase()))) {
      resumeVideo();
      return;
    }
    if (label.toLowerCase().equals(this.secondaryLabel.toLowerCase())) {
      int menuIndex = ((Integer)keysHash[0].get("menu")).intValue();
      executeMenuItem(menuIndex, 1);
      if (this.menus[menuIndex][0].containsKey("action")) {
        resetTimers();
        this.actionTaken = true;
      }
      return;
    }
    if (label.toLowerCase().equals(this.actionLabel.toLowerCase())) {
      if (!this.tapCooldown) {
        this.menuAltAction = true;
        this.loadingTick = 0;
        this.tapTime = System.currentTimeMillis();
        int menuIndex = ((Integer)keysHash[0].get("menu")).intValue();
        executeMenuItem(menuIndex, 0);
        if (this.menus[menuIndex][0].containsKey("action")) {
          resetTimers();
          this.actionTaken = true;
        }
        return;
      }
    } else if ((keysHash[0].containsKey("label")) && (label.toLowerCase().equals(keysHash[0].get("label").toString().toLowerCase()))) {
      try {
        if (!keysHash[0].containsKey("menu")) {
          return;
        }
        int menuIndex = ((Integer)keysHash[0].get("menu")).intValue();
        int current = this.renderIndex;
        if (this.renders[current].get("type").equals("video")) {
          try {
            if ((this.player != null) && (this.player.getState() == Player.STARTED)) {
              this.player.stop();
            }
          } catch (Exception e) {
            finishAd(false);
          }
        }
        if ((this.renders[current].get("type").equals("video")) || (this.menus[menuIndex].length != 1)) {
          this.list = new List("Select Action", List.IMPLICIT);
          if (this.renders[this.renderIndex].get("type").equals("video"))
            this.actionIndexMap = new int[this.menus[menuIndex].length + 1];
          else
            this.actionIndexMap = new int[this.menus[menuIndex].length];
          int count = 0;
          for (int i = 0; i < this.menus[menuIndex].length; i++) {
            int index;
            Hashtable[] source;
            if (this.menus[menuIndex][i].containsKey("action")) {
              index = ((Integer)this.menus[menuIndex][i].get("action")).intValue();
              this.actionIndexMap[count] = i;
              source = this.actions;
            } else {
              if (!this.menus[menuIndex][i].containsKey("render")) {
                continue;
              }
              index = ((Integer)this.menus[menuIndex][i].get("render")).intValue();
              if (this.renderIndex == index) {
                continue;
              }
              this.actionIndexMap[count] = i;
              source = this.renders;
            }
            this.list.append(source[index].get("label").toString(), null);
            count++;
          }
          if (this.renders[this.renderIndex].get("type").equals("video")) {
            this.actionIndexMap[count] = -1;
            if (this.renders[this.renderIndex].containsKey("replay"))
              this.list.append(this.renders[this.renderIndex].get("replay").toString(), null);
            else
              this.list.append("Replay", null);
          }
          if (keysHash[0].containsKey("style")) {
            int styleIndex = ((Integer)keysHash[0].get("style")).intValue();
            setFontFace((this.styles[styleIndex].containsKey("font-face")) ? (String)this.styles[styleIndex].get("font-face") : "");
            setFontStyle((this.styles[styleIndex].containsKey("font-style")) ? (String)this.styles[styleIndex].get("font-style") : "");
            setFontSize((this.styles[styleIndex].containsKey("font-size")) ? (String)this.styles[styleIndex].get("font-size") : "");
            Font font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
            for (int i = 0; i < this.list.size(); i++) {
              this.list.setFont(i, font);
            }
          }
          if (this.events[0].containsKey("cancel")) {
            this.cancelMenuLabel = this.events[0].get("cancel").toString();
          }
          this.list.addCommand(new Command(this.cancelMenuLabel, Command.BACK, 2));
          if (this.events[0].containsKey("select")) {
            this.selectLabel = this.events[0].get("select").toString();
          }
          this.list.setSelectCommand(new Command(this.selectLabel, Command.OK, 1));
          this.list.setCommandListener(this);
          Display.getDisplay(this.midlet).setCurrent(this.list);
          return;
        }
        return;
      } catch (Exception e) {
        finishAd(false);
        return;
      }
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if ((this.staticAdShowing) && (command == this.secondaryCommand)) {
      this.staticAdShowing = false;
      removeCommand(this.resumeCommand);
      removeCommand(this.primaryCommand);
      removeCommand(this.secondaryCommand);
      removeCommand(this.cancelCommand);
      this.imageReady = false;
      this.image = null;
      if ((this.config.containsKey("showAds")) && (this.config.get("showAds").equals("false")) && (this.showAt.equals("start"))) {
        ((GameMidlet)this.midlet).onStartAdFinished();
        return;
      }
      if ((this.config.containsKey("showAds")) && (this.config.get("showAds").equals("false")) && (this.showAt.equals("end"))) {
        Display.getDisplay(this.midlet).setCurrent(null);
        this.midlet.notifyDestroyed();
        return;
      }
      if (this.config.get("staticAdPosition").equals("1")) {
        startSessionInit();
        return;
      }
      if (this.config.get("staticAdPosition").equals("2")) {
        if (this.showAt.equals("start")) {
          ((GameMidlet)this.midlet).onStartAdFinished();
          return;
        }
        if (this.showAt.equals("end")) {
          Display.getDisplay(this.midlet).setCurrent(null);
          this.midlet.notifyDestroyed();
        }
      }
      return;
    }
    if (!this.tapCooldown) {
      this.commandPending = true;
    }
    String label = command.getLabel();
    if (displayable.equals(this.list)) {
      if (label.toLowerCase().equals(this.cancelMenuLabel.toLowerCase())) {
        int current = this.renderIndex;
        startTimers();
        if (!this.renders[current].get("type").equals("video")) {
          Display.getDisplay(this.midlet).setCurrent(this);
          return;
        }
        try {
          if (this.player == null) {
            return;
          }
          if (this.player.getState() != Player.PREFETCHED) {
            Display.getDisplay(this.midlet).setCurrent(this);
            this.player.start();
            return;
          }
          if (this.nearEnd) {
            if (this.player.getDuration() != Player.TIME_UNKNOWN) {
              this.player.setMediaTime(this.player.getDuration() - 60000L);
            }
            this.nearEnd = false;
          }
          Display.getDisplay(this.midlet).setCurrent(this);
          this.player.start();
        } catch (Exception e) {
          try {
            Display.getDisplay(this.midlet).setCurrent(this);
            this.player.start();
            return;
          } catch (Exception e1) {
            finishAd(false);
            return;
          }
        }
      } else if (label.toLowerCase().equals(this.selectLabel.toLowerCase())) {
        resetTimers();
        Hashtable[] keysHash = (Hashtable[])this.events[0].get("key");
        int itemIndex = this.actionIndexMap[this.list.getSelectedIndex()];
        if (itemIndex == -1) {
          resumeVideo();
          return;
        }
        int menuIndex = ((Integer)keysHash[0].get("menu")).intValue();
        if (keysHash[0].containsKey("menu")) {
          executeMenuItem(menuIndex, itemIndex);
        }
      }
      return;
    }
    if (displayable instanceof Canvas) {
      if ((this.cancelShown) && (label.toLowerCase().equals(this.cancelLabel.toLowerCase()))) {
        removeCommand(this.cancelCommand);
        this.cancelShown = false;
        this.idleSince = 0L;
        finishAd(false);
        return;
      }
      Hashtable[] keysHash = (Hashtable[])this.events[0].get("key");
      String skip = "";
      if ((this.config.get("showAt").toString().toLowerCase().equals("start")) || (this.config.get("showAt").toString().toLowerCase().equals("mid"))) {
        skip = this.skipLabel;
      } else if (this.config.get("showAt").toString().toLowerCase().equals("end")) {
        skip = this.endExitLabel;
      }
      if ((keysHash.length == 2) && (label.toLowerCase().equals(skip.toLowerCase()))) {
        completeAd();
        return;
      }
      handleMenuCommand(keysHash, label);
      return;
    }
    if (displayable.equals(this.form)) {
      if (label.toLowerCase().equals(this.submitLabel.toLowerCase())) {
        String submitUrl = this.renders[this.renderIndex].get("data").toString().trim();
        Hashtable[] formElementsHash = (Hashtable[])this.renders[this.renderIndex].get("form-elements");
        String formData = "";
        for (int i = 0; i < this.form.size(); i++) {
          if (i != 0) {
            formData = formData + "|";
          }
          Item item = this.form.get(i);
          if (item instanceof TextField) {
            TextField tf = (TextField)item;
            formData = formData + formElementsHash[i].get("label") + ":" + tf.getString();
            if ((!formElementsHash[i].containsKey("is-required")) || (!formElementsHash[i].get("is-required").toString().toLowerCase().equals("true")) || (tf.getString().length() != 0)) {
              continue;
            }
            if (formElementsHash[i].containsKey("error-message"))
              showAlert("Error", formElementsHash[i].get("error-message").toString(), AlertType.ERROR);
            else
              showAlert("Error", "Please Enter " + formElementsHash[i].get("label"), AlertType.ERROR);
          } else if (item instanceof ChoiceGroup) {
            formData = formData + formElementsHash[i].get("label") + ":";
            ChoiceGroup cg = (ChoiceGroup)item;
            boolean[] selected = new boolean[cg.size()];
            cg.getSelectedFlags(selected);
            boolean anySelected = false;
            for (int j = 0; j < selected.length; j++) {
              if (selected[j]) {
                if (!anySelected) {
                  anySelected = true;
                  formData = formData + cg.getString(j);
                } else {
                  formData = formData + "," + cg.getString(j);
                }
              }
            }
            if ((!formElementsHash[i].containsKey("is-required")) || (!formElementsHash[i].get("is-required").toString().toLowerCase().equals("true")) || (anySelected)) {
              continue;
            }
            if (formElementsHash[i].containsKey("error-message"))
              showAlert("Error", formElementsHash[i].get("error-message").toString(), AlertType.ERROR);
            else
              showAlert("Error", "Please Enter " + formElementsHash[i].get("label"), AlertType.ERROR);
          } else if (item instanceof DateField) {
            DateField df = (DateField)item;
            formData = formData + formElementsHash[i].get("label") + ":" + df.getDate();
            if ((!formElementsHash[i].containsKey("is-required")) || (!formElementsHash[i].get("is-required").toString().toLowerCase().equals("true")) || (df.getDate() != null)) {
              continue;
            }
            if (formElementsHash[i].containsKey("error-message"))
              showAlert("Error", formElementsHash[i].get("error-message").toString(), AlertType.ERROR);
            else
              showAlert("Error", "Please Enter " + formElementsHash[i].get("label"), AlertType.ERROR);
          }
        }
        if (!this.alertShown) {
          queueNotify(formData, submitUrl, true);
          this.notifyPending = true;
        }
        this.alertShown = false;
        return;
      }
      if (label.toLowerCase().equals(this.closeLabel.toLowerCase())) {
        backFromList();
      }
      return;
    }
    if (displayable.equals(this.alert)) {
      backFromList();
      return;
    }
    if ((displayable instanceof Alert) && (this.errorShown)) {
      if (label.toLowerCase().equals(this.exitLabel.toLowerCase())) {
        Display.getDisplay(this.midlet).setCurrent(null);
        this.midlet.notifyDestroyed();
        return;
      }
      if (label.toLowerCase().equals(this.retryLabel.toLowerCase())) {
        this.errorShown = false;
        this.cancelShown = false;
        this.idleSince = 0L;
        removeCommand(this.cancelCommand);
        Display.getDisplay(this.midlet).setCurrent(this);
        this.pendingCacheLoad = true;
        return;
      }
      if (label.toLowerCase().equals(this.helpLabel.toLowerCase())) {
        try {
          if (this.midlet.platformRequest("http://www.adnetwork.example/gprshelp.php")) {
            this.midlet.notifyDestroyed();
          }
        } catch (Exception e) {
        }
      }
    }
  }

  // Saves the server's x-vserv-* response headers so they can be sent with later requests.
  private void storeHeaders(HttpConnection conn) {
    int index = 0;
    int stored = 0;
    String key = "";
    try {
      this.paramStore = RecordStore.openRecordStore("X_VSERV_PARAMETERS", true);
      int numRecords = this.paramStore.getNumRecords();
      while (key != null) {
        key = conn.getHeaderFieldKey(index);
        try {
          if (((key.startsWith("x-vserv-")) || (key.startsWith("X-VSERV-"))) && (!key.equals("X-VSERV-CONTEXT")) && (!key.equals("x-vserv-context"))) {
            String value = conn.getHeaderField(key);
            byte[] bytes = (key.trim() + ":" + value.trim()).getBytes();
            if (stored < numRecords) {
              this.paramStore.setRecord(stored + 1, bytes, 0, bytes.length);
            } else {
              this.paramStore.addRecord(bytes, 0, bytes.length);
            }
            stored++;
          }
        } catch (Exception e) {
        }
        index++;
      }
      this.paramStore.closeRecordStore();
    } catch (Exception e) {
    }
  }
  
  private void applyStoredHeaders(HttpConnection conn) {
    try {
      this.paramStore = RecordStore.openRecordStore("X_VSERV_PARAMETERS", true);
      RecordEnumeration records = this.paramStore.enumerateRecords(null, null, false);
      if (records.numRecords() > 0) {
        for (int i = 0; i < records.numRecords(); i++) {
          String entry = new String(records.nextRecord());
          String key = entry.substring(0, entry.indexOf(":"));
          String value = entry.substring(entry.indexOf(":") + 1);
          try {
            conn.setRequestProperty(key.trim(), value.trim());
          } catch (IOException e) {
          }
        }
      }
      records.destroy();
      this.paramStore.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }
  
}
