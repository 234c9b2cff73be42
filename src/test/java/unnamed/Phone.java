package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import adserver.AdServer;

// Runs the built suite in MicroEmulator's Headless launcher, as the phone would, and watches what it shows,
// what the ad server stand-in printed and which URLs the suite handed to the platform.
public class Phone {
  /**
   * Emulator threads write to stdout, so the list is synchronized. Iterating still needs its lock,
   * which waitLog and count take.
   */
  public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
  /**
   * The real stdout is kept, so everything printed still shows.
   */
  private static final PrintStream out = System.out;

  static {
    System.setOut(new PrintStream(new OutputStream() {
      private final StringBuilder line = new StringBuilder();

      // Synchronized so that writes from two threads do not mix within one line.
      public synchronized void write(int b) {
        out.write(b);
        if (b == '\n') {
          log.add(line.toString());
          line.setLength(0);
        } else {
          line.append((char) b);
        }
      }
    }, true));
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable throwable) {
        // The emulator reports a platformRequest as a message whose last word is the URL.
        log.add("platformRequest " + text.substring(text.lastIndexOf(' ') + 1));
      }
    });
  }

  // Serves src/test/resources/<folder> through the ad server stand-in, the phone's HTTP proxy.
  public static void serve(String folder) throws Exception {
    serve(folder, 0);
  }

  public static void serve(String folder, int port) throws Exception {
    AdServer server = new AdServer(new File("src/test/resources/" + folder));
    proxy(server.start(port).getAddress().getPort());
  }

  // Points the phone's HTTP at a loopback port where nothing listens, and returns the port.
  public static int noServer() throws Exception {
    // Binding and closing frees a port that nothing listens on. serve(folder, port) can take it
    // later, as Retry needs.
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    proxy(port);
    return port;
  }

  static void proxy(int port) {
    // All of the suite's HTTP goes through this proxy, whatever host it names.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + port);
  }

  // Starts the suite with a JAD that adds the given "key: value" attributes to the manifest's; an attribute
  // that begins with "--" is an option of the emulator's instead, such as "--rms file".
  public static void start(String... attributes) throws Exception {
    startSuite(new File(System.getProperty("suite.jar")), attributes);
  }

  public static void startSuite(File jar, String... attributes) throws Exception {
    // Cleared on every start, so waits and counts see only this run.
    log.clear();
    File folder = new File(System.getProperty("user.home"));
    folder.mkdirs();
    File jad = File.createTempFile("game", ".jad", folder);
    StringBuilder text = new StringBuilder("MIDlet-Jar-URL: " + jar.toURI() + "\n");
    List<String> args = new ArrayList<String>();
    for (String attribute : attributes) {
      if (attribute.startsWith("--")) {
        // "--rms file" is split on spaces into separate emulator arguments.
        args.addAll(Arrays.asList(attribute.split(" ")));
      } else {
        text.append(attribute).append('\n');
      }
    }
    OutputStream os = new FileOutputStream(jad);
    os.write(text.toString().getBytes("UTF-8"));
    os.close();
    args.add(jad.getPath());
    // Waits up to 200 × 50 ms = 10 s for a new MIDlet to become current, and goes on silently if
    // none does.
    MIDlet before = midlet();
    Headless.main(args.toArray(new String[0]));
    for (int i = 0; i < 200 && (midlet() == before || midlet() == null); i++) {
      Thread.sleep(50);
    }
  }

  // Starts the suite on the rich ad of src/test/resources/ad and returns the ad screen once the ad shows.
  public static Canvas startTheRichAd() throws Exception {
    serve("ad");
    start();
    // This tracking request shows that the ad is on screen.
    waitLog("/t/seen");
    return (Canvas) waitFor("AdCanvas", null);
  }

  public static void waitForTheGameToClose() throws InterruptedException {
    // Waits up to 100 × 50 ms = 5 s for the emulator to leave the game's MIDlet.
    for (int i = 0; i < 100 && midlet().getClass().getName().equals("unnamed.GameMidlet"); i++) {
      Thread.sleep(50);
    }
    if (midlet().getClass().getName().equals("unnamed.GameMidlet")) {
      throw new AssertionError("the game is still running");
    }
  }

  public static MIDlet midlet() {
    return MIDletBridge.getCurrentMIDlet();
  }

  public static Displayable current() {
    return midlet() == null ? null : Display.getDisplay(midlet()).getCurrent();
  }

  // Waits until the current screen is of the class given (a simple name) and titled as given (null: any).
  public static Displayable waitFor(String kind, String title) throws InterruptedException {
    // Polls up to 200 × 50 ms = 10 s before failing with what is shown instead.
    for (int i = 0; i < 200; i++) {
      Displayable d = current();
      if (d != null && d.getClass().getSimpleName().equals(kind) && (title == null || title.equals(d.getTitle()))) {
        return d;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + kind + " " + title + " shown; current: " + current());
  }

  // Waits for a line of the log that holds the text given, and returns it.
  public static String waitLog(String text) throws InterruptedException {
    // Polls up to 10 s. Lines logged before the wait began count too, back to the last clear.
    for (int i = 0; i < 200; i++) {
      synchronized (log) {
        for (String line : log) {
          if (line.contains(text)) {
            return line;
          }
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("never logged: " + text);
  }

  // How many lines of the log hold the text given.
  public static int count(String text) {
    int n = 0;
    synchronized (log) {
      for (String line : log) {
        if (line.contains(text)) {
          n++;
        }
      }
    }
    return n;
  }

  public static List<String> commands() throws Exception {
    List<String> labels = new ArrayList<String>();
    for (Object command : commandsOf(current())) {
      labels.add(((Command) command).getLabel());
    }
    return labels;
  }

  // Presses the command of the current screen that has the label given, once it is there and the screen has
  // settled for a moment, as a person would.
  public static void press(String label) throws Exception {
    for (int i = 0; i < 200; i++) {
      if (commands().contains(label)) {
        // The pause lets the screen settle, and the screen is read again afterwards, since it may
        // have changed meanwhile.
        Thread.sleep(300);
        Displayable d = current();
        for (Object command : commandsOf(d)) {
          if (((Command) command).getLabel().equals(label)) {
            // The command goes in through the display, as a key press would.
            MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, d);
            return;
          }
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no command " + label + " on " + current() + "; there are " + commands());
  }

  // Chooses the entry of the current list that has the label given, and presses the list's select command.
  public static void select(String label) throws Exception {
    javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) waitFor("List", null);
    Thread.sleep(300);
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(label)) {
        list.setSelectedIndex(i, true);
        // The List keeps its select command in the private field selCommand.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) field(list, "selCommand"), list);
        return;
      }
    }
    throw new AssertionError("no entry " + label);
  }

  public static List<String> entries() throws Exception {
    javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) waitFor("List", null);
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < list.size(); i++) {
      labels.add(list.getString(i));
    }
    return labels;
  }

  // Taps the middle of the ad screen, once it is current again.
  public static void tapAd() throws Exception {
    Canvas ad = (Canvas) waitFor("AdCanvas", null);
    Thread.sleep(300);
    pointerPressed(ad.getWidth() / 2, ad.getHeight() / 2);
  }

  public static void pointerPressed(int x, int y) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
  }

  // Reads a field of an object of the suite, such as the ad screen's, declared in its class or a superclass.
  public static Object field(Object object, String name) throws Exception {
    // The first class up the chain that declares the name wins.
    for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  private static Vector<?> commandsOf(Displayable d) throws Exception {
    if (d == null) {
      return new Vector<Object>();
    }
    // getCommands is not public, so it is reached by reflection. No screen means no commands.
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    return (Vector<?>) getCommands.invoke(d);
  }
}
