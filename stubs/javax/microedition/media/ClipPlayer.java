// Stand-in for a phone's video player, which MicroEmulator 2.0.4 lacks: it moves through the Player states,
// keeps a media time over a clip of a few seconds and ends it with END_OF_MEDIA. Its VideoControl draws
// nothing: no video renderer is rebuilt.
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;

class ClipPlayer implements Player, VideoControl {
  static final long DURATION = 5000000L; // microseconds
  private String type;
  private int state = UNREALIZED;
  private long mediaTime = 0L;
  private long startedAt;
  private int run = 0; // counts starts and stops, so that an old run's timer does not end a new one
  private Vector listeners = new Vector();

  ClipPlayer(String type, int size) {
    this.type = type;
    System.out.println("Video player: " + type + ", " + size + " bytes");
  }

  public synchronized void realize() {
    if (this.state == UNREALIZED) {
      this.state = REALIZED;
    }
  }

  public synchronized void prefetch() {
    realize();
    if (this.state == REALIZED) {
      this.state = PREFETCHED;
    }
  }

  /**
   * A closed player returns silently here, where MMAPI's Player throws IllegalStateException.
   */
  public synchronized void start() {
    prefetch();
    if (this.state != PREFETCHED) {
      return;
    }
    if (this.mediaTime >= DURATION) {
      this.mediaTime = 0L;
    }
    this.state = STARTED;
    this.startedAt = System.currentTimeMillis();
    final int thisRun = ++this.run;
    final long left = (DURATION - this.mediaTime) / 1000L;
    new Thread() {
      public void run() {
        try {
          Thread.sleep(left);
        } catch (InterruptedException e) {
        }
        endOfMedia(thisRun);
      }
    }.start();
    notifyListeners(PlayerListener.STARTED, new Long(this.mediaTime));
  }

  private void endOfMedia(int thisRun) {
    synchronized (this) {
      if (thisRun != this.run || this.state != STARTED) {
        return;
      }
      this.run++;
      this.state = PREFETCHED;
      this.mediaTime = DURATION;
    }
    notifyListeners(PlayerListener.END_OF_MEDIA, new Long(DURATION));
  }

  public synchronized void stop() {
    if (this.state == STARTED) {
      this.mediaTime = getMediaTime();
      this.state = PREFETCHED;
      this.run++;
      notifyListeners(PlayerListener.STOPPED, new Long(this.mediaTime));
    }
  }

  public synchronized void deallocate() {
    stop();
    if (this.state == PREFETCHED) {
      this.state = REALIZED;
    }
  }

  public synchronized void close() {
    if (this.state != CLOSED) {
      stop();
      this.state = CLOSED;
      notifyListeners(PlayerListener.CLOSED, null);
    }
  }

  public synchronized long setMediaTime(long now) {
    boolean playing = this.state == STARTED;
    stop();
    this.mediaTime = Math.max(0L, Math.min(now, DURATION));
    if (playing) {
      start();
    }
    return this.mediaTime;
  }

  public synchronized long getMediaTime() {
    if (this.state == STARTED) {
      return Math.min(DURATION, this.mediaTime + (System.currentTimeMillis() - this.startedAt) * 1000L);
    }
    return this.mediaTime;
  }

  public int getState() {
    return this.state;
  }

  public long getDuration() {
    return DURATION;
  }

  public String getContentType() {
    return this.type;
  }

  /**
   * The count is ignored, so a clip plays once; MMAPI's Player repeats it, -1 meaning forever.
   */
  public void setLoopCount(int count) {
  }

  public void addPlayerListener(PlayerListener listener) {
    this.listeners.addElement(listener);
  }

  public void removePlayerListener(PlayerListener listener) {
    this.listeners.removeElement(listener);
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  public Control getControl(String name) {
    return "javax.microedition.media.control.VideoControl".equals(name) ? this : null;
  }

  public Object initDisplayMode(int mode, Object arg) {
    return null;
  }

  public void setDisplayFullScreen(boolean fullScreenMode) {
  }

  public void setVisible(boolean visible) {
  }

  private void notifyListeners(String event, Object data) {
    for (int i = 0; i < this.listeners.size(); i++) {
      ((PlayerListener)this.listeners.elementAt(i)).playerUpdate(this, event, data);
    }
  }
}
