// Stand-in for the phone's SMS sender, which MicroEmulator 2.0.4 lacks: Connector.open("sms://<number>")
// gives this connection, and send prints the number and the text; no phone network is rebuilt.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
  private String number;

  public javax.microedition.io.Connection open(String name) throws IOException {
    Connection connection = new Connection();
    connection.number = name.substring(name.indexOf("://") + 3);
    return connection;
  }

  /**
   * The type is ignored: always a text message, unlike WMA.
   */
  public Message newMessage(String type) {
    return new Text();
  }

  public void send(Message msg) throws IOException {
    System.out.println("SMS to " + this.number + ": " + ((Text)msg).text);
  }

  public void close() {
  }

  private static class Text implements TextMessage {
    private String text;

    public void setPayloadText(String data) {
      this.text = data;
    }
  }
}
