package vParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ParsedObjectTest {
  @Test
  public void readsNestedObjectsArraysAndValues() {
    ParsedObject template = new ParsedObject(" {\"advs\": [{\"render\": 0, \"key\": [{\"hide\": true}, {\"x\": false}]}],"
        + " \"menu\": [[{\"action\": -12}], []], \"none\": null, \"empty\": {} } ");
    ParsedArray advs = template.getArray("advs");
    assertEquals(1, advs.size());
    ParsedObject event = (ParsedObject) advs.get(0);
    // Whole numbers read as Integer, but true and false read as the strings "true" and "false".
    assertEquals(new Integer(0), event.get("render"));
    ParsedArray key = event.getArray("key");
    assertEquals("true", ((ParsedObject) key.get(0)).get("hide"));
    assertEquals("false", ((ParsedObject) key.get(1)).get("x"));
    ParsedArray menus = template.getArray("menu");
    assertEquals(new Integer(-12), ((ParsedObject) ((ParsedArray) menus.get(0)).get(0)).get("action"));
    assertEquals(0, ((ParsedArray) menus.get(1)).size());
    // A JSON null is stored as a Java null.
    assertNull(template.get("none"));
    assertFalse(((ParsedObject) template.get("empty")).keys().hasMoreElements());
  }

  @Test
  public void readsStringEscapes() {
    ParsedObject object = new ParsedObject("{\"data\": \"a \\\"b\\\" \\\\ \\/ \\n\\t\\u00e9\"}");
    assertEquals("a \"b\" \\ / \n\t\u00e9", object.get("data"));
  }

  @Test
  public void malformedTextThrows() {
    // Only an object may be the top level; fractions, bare keys, trailing commas, unknown escapes
    // and trailing text all throw.
    String[] texts = {"", "[1]", "{\"a\": 1", "{\"a\" 1}", "{\"a\": 1,}", "{a: 1}", "{\"a\": \"open}",
        "{\"a\": 1.5}", "{\"a\": nope}", "{\"a\": [1 2]}", "{\"a\": 1} x", "{\"a\": \"\\q\"}"};
    for (String text : texts) {
      try {
        new ParsedObject(text);
        fail("no error for " + text);
      } catch (RuntimeException expected) {
      }
    }
  }
}
