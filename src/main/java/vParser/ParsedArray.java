package vParser;

import java.util.Vector;

// A JSON array of the ad template, holding the same kinds of values as a ParsedObject (null as null).
public class ParsedArray {
  /**
   * ParsedReader fills this in document order. Unlike ParsedObject, a null element is kept as
   * null.
   */
  Vector items = new Vector();

  public int size() {
    return this.items.size();
  }

  public Object get(int index) {
    return this.items.elementAt(index);
  }
}
