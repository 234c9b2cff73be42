// Stand-in for the WMA Message, which MicroEmulator 2.0.4 lacks.
package javax.wireless.messaging;

public interface Message {
}
