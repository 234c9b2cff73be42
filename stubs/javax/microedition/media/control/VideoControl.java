// Stand-in for the MMAPI VideoControl, which MicroEmulator 2.0.4 lacks: the members AdCanvas calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
  Object initDisplayMode(int mode, Object arg);

  void setDisplayFullScreen(boolean fullScreenMode) throws javax.microedition.media.MediaException;

  void setVisible(boolean visible);
}
