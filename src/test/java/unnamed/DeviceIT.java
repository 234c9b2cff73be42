package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DeviceIT {
  // The suite with a blank staticAd_<size>.png beside staticAd.png for each size, as wide as its number.
  private static File suiteWithImages(String... sizes) throws Exception {
    // A copy of the built suite with extra entries, written under user.home.
    File jar = new File(System.getProperty("user.home"), "sized-suite.jar");
    ZipInputStream in = new ZipInputStream(new FileInputStream(System.getProperty("suite.jar")));
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
    for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
      out.putNextEntry(new ZipEntry(entry.getName()));
      byte[] buf = new byte[4096];
      for (int n = in.read(buf); n != -1; n = in.read(buf)) {
        out.write(buf, 0, n);
      }
    }
    for (int i = 0; i < sizes.length; i++) {
      out.putNextEntry(new ZipEntry("staticAd_" + sizes[i] + ".png"));
      // Widths are 10, 20, 30... in the order given, so each test size can be told apart by the
      // width shown.
      ImageIO.write(new BufferedImage(10 * (i + 1), 10, BufferedImage.TYPE_INT_RGB), "png", out);
    }
    in.close();
    out.close();
    return jar;
  }

  private static int staticImageWidth() throws Exception {
    Canvas ad = (Canvas) Phone.waitFor("AdCanvas", null);
    // Polls up to 100 × 50 ms = 5 s for the image to load.
    for (int i = 0; i < 100 && Phone.field(ad, "image") == null; i++) {
      Thread.sleep(50);
    }
    return ((Image) Phone.field(ad, "image")).getWidth();
  }

  @Test
  public void theStaticImageIsTheLargestSupportedSizeThatFitsTheScreenElseThePlainOne() throws Exception {
    File jar = suiteWithImages("128x128", "176x176", "240x320");
    Phone.serve("start");
    Phone.startSuite(jar, "staticAdPosition: 1", "supportedScreens: 128x128|240x320|176x176");
    // The screen is 176x176. 128x128 and 176x176 fit it, and the larger one's image is 20 wide.
    assertEquals(176, ((Canvas) Phone.waitFor("AdCanvas", null)).getWidth());
    assertEquals(20, staticImageWidth());
    Phone.startSuite(jar, "staticAdPosition: 1", "supportedScreens: 240x320|300x400");
    // Neither size fits 176x176, yet the 240x320 image, 30 wide, is the one shown.
    assertEquals(30, staticImageWidth());
    Phone.startSuite(jar, "staticAdPosition: 1", "supportedScreens: 100x100|300x400");
    // 100x100 fits but the suite holds no image for it, so the plain one, 120 wide, shows.
    assertEquals(120, staticImageWidth());
  }

  @Test
  public void theAdRequestCarriesTheDeviceAndSuiteParameters() throws Exception {
    // The emulator reads this for the IMEI. It is cleared once the request is seen, so later tests
    // do not get it.
    System.setProperty("phone.imei", "490154203237518");
    Phone.serve("start");
    Phone.start("categoryId: 7", "vservJarParam: jp=1", "vservParam: vp=2", "jadParam: UserProfile",
        "UserProfile: gamer");
    String request = Phone.waitLog("adapi.php");
    System.clearProperty("phone.imei");
    // "jadParam: UserProfile" brings the UserProfile attribute's value as "&userProfile=gamer&".
    // vservParam and vservJarParam go in as written.
    for (String part : new String[] {"&sw=176&sh=176&", "&mn=Game&", "&av=1.0&", "&zc=7&", "&ts=1&", "&lc=en&",
        "&vp=2&", "&jp=1&", "&userProfile=gamer&", "&im=1207410924305357296&"}) {
      assertTrue(part + " in " + request, request.contains(part));
    }
    // Date and time go as digits, with '/' sent as %2F and ':' as %3A.
    assertTrue(request, request.matches(".*&pd=\\d+%2F\\d+%2F\\d{4}&pt=\\d+%3A\\d+%3A\\d+&.*"));
  }
}
