package vParser;

import java.util.Enumeration;
import java.util.Hashtable;

// A JSON object of the ad template. Values are String (true and false as "true" and "false"),
// Integer, ParsedObject or ParsedArray; a null member is left out. Malformed text throws.
public class ParsedObject {
  Hashtable values = new Hashtable();

  /**
   * Package-private so that ParsedReader can fill an empty one for a nested object.
   */
  ParsedObject() {
  }

  public ParsedObject(String text) {
    ParsedReader reader = new ParsedReader(text);
    reader.readObject(this);
    // Anything other than white space after the closing brace throws.
    reader.expectEnd();
  }

  public Enumeration keys() {
    return this.values.keys();
  }

  public Object get(String key) {
    return this.values.get(key);
  }

  /**
   * Gives null when the key is absent, and throws ClassCastException when the member is not an
   * array.
   */
  public ParsedArray getArray(String key) {
    return (ParsedArray)this.values.get(key);
  }
}
