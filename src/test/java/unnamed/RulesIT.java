package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

// The rules that map the template's names to MIDP's constants, and the request's URL encoding.
public class RulesIT {
  /**
   * Calls a private method taking one String by reflection; getDeclaredMethod finds only methods
   * declared on the object's own class, not inherited ones.
   */
  private static Object call(Object ad, String method, String value) throws Exception {
    Method m = ad.getClass().getDeclaredMethod(method, String.class);
    m.setAccessible(true);
    return m.invoke(ad, value);
  }

  /**
   * Each case is {template name, expected constant}: the setter runs with the name, then the named
   * field must hold the constant.
   */
  private static void assertMapping(Object ad, String method, String field, Object[][] cases) throws Exception {
    for (Object[] c : cases) {
      call(ad, method, (String) c[0]);
      assertEquals(method + " " + c[0], c[1], Phone.field(ad, field));
    }
  }

  @Test
  public void theTemplatesNamesMapToMidpConstants() throws Exception {
    Phone.serve("start");
    Phone.start();
    Canvas ad = (Canvas) Phone.waitFor("AdCanvas", null);
    Phone.waitLog("adapi.php");
    // "Proportional" is capitalised, so face names must match whatever their case.
    assertMapping(ad, "setFontFace", "fontFace", new Object[][] {{"system", Font.FACE_SYSTEM},
        {"monospace", Font.FACE_MONOSPACE}, {"Proportional", Font.FACE_PROPORTIONAL}});
    // A comma list ORs the styles ("bold, underlined" gives 1 | 4 = 5), and an empty name gives
    // STYLE_PLAIN.
    assertMapping(ad, "setFontStyle", "fontStyle", new Object[][] {{"plain", Font.STYLE_PLAIN},
        {"bold", Font.STYLE_BOLD}, {"italic", Font.STYLE_ITALIC}, {"underlined", Font.STYLE_UNDERLINED},
        {"bold, underlined", Font.STYLE_BOLD | Font.STYLE_UNDERLINED}, {"", Font.STYLE_PLAIN}});
    assertMapping(ad, "setFontSize", "fontSize", new Object[][] {{"small", Font.SIZE_SMALL},
        {"medium", Font.SIZE_MEDIUM}, {"large", Font.SIZE_LARGE}});
    assertMapping(ad, "setChoiceType", "choiceType", new Object[][] {{"exclusive", Choice.EXCLUSIVE},
        {"multiple", Choice.MULTIPLE}, {"popup", Choice.POPUP}});
    assertMapping(ad, "setDateType", "dateType", new Object[][] {{"date", DateField.DATE},
        {"time", DateField.TIME}, {"date_time", DateField.DATE_TIME}});
    assertMapping(ad, "setInputConstraints", "inputConstraints", new Object[][] {{"any", TextField.ANY},
        {"email", TextField.EMAILADDR}, {"numeric", TextField.NUMERIC}, {"phonenumber", TextField.PHONENUMBER},
        {"url", TextField.URL}, {"decimal", TextField.DECIMAL}, {"password", TextField.PASSWORD}});
    // Every other character becomes upper-case %XX, even '-', and a space becomes %20, not '+';
    // '&' and '=' stay raw.
    assertEquals("%3Ca%20b%3E%3A%2F%2D&c=d", call(ad, "urlEncode", "<a b>:/-&c=d"));
  }
}
