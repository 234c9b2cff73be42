// Stand-in for the MMAPI VideoControl, which MicroEmulator 2.0.4 lacks: the members AdCanvas uses.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object arg);

  void setDisplayFullScreen(boolean fullScreenMode) throws javax.microedition.media.MediaException;

  void setVisible(boolean visible);
}
