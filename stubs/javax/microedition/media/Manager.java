// Stand-in for the MMAPI Manager, ahead of MicroEmulator's (whose createPlayer gives no video player):
// createPlayer reads the clip and gives a ClipPlayer for it.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {
  /**
   * A null stream fails with NullPointerException, not MMAPI's IllegalArgumentException.
   */
  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
    ByteArrayOutputStream clip = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int n;
    while ((n = stream.read(buf)) != -1) {
      clip.write(buf, 0, n);
    }
    return new ClipPlayer(type, clip.size());
  }
}
