// Stand-in for the WMA TextMessage, which MicroEmulator 2.0.4 lacks: the members AdCanvas calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
  void setPayloadText(String data);
}
