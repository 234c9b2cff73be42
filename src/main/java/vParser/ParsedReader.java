package vParser;

// Reads JSON text into ParsedObjects and ParsedArrays; throws IllegalArgumentException on malformed text.
class ParsedReader {
  private String text;
  private int pos = 0;

  ParsedReader(String text) {
    this.text = text;
  }

  void readObject(ParsedObject object) {
    expect('{');
    if (peek() == '}') {
      this.pos++;
      return;
    }
    do {
      // readString does not skip white space itself, unlike peek.
      skipSpace();
      String key = readString();
      expect(':');
      Object value = readValue();
      // A null value leaves the key out. A repeated key replaces the earlier value, unless the
      // repeat is null.
      if (value != null) {
        object.values.put(key, value);
      }
    } while (next() == ',');
    // next() took the character after the value. Stepping back lets expect report it as the error
    // when it is not the closing brace.
    this.pos--;
    expect('}');
  }

  void expectEnd() {
    skipSpace();
    if (this.pos != this.text.length()) {
      throw error();
    }
  }

  private void readArray(ParsedArray array) {
    expect('[');
    if (peek() == ']') {
      this.pos++;
      return;
    }
    do {
      array.items.addElement(readValue());
    } while (next() == ',');
    this.pos--;
    expect(']');
  }

  private Object readValue() {
    char c = peek();
    if (c == '{') {
      ParsedObject object = new ParsedObject();
      readObject(object);
      return object;
    }
    if (c == '[') {
      ParsedArray array = new ParsedArray();
      readArray(array);
      return array;
    }
    if (c == '"') {
      return readString();
    }
    // Only integers are read. "-12" gives -12, while "1.5" stops at '.', which then fails as a
    // separator. A lone "-" or a value beyond int range throws NumberFormatException, itself an
    // IllegalArgumentException.
    if (c == '-' || (c >= '0' && c <= '9')) {
      int start = this.pos++;
      while (this.pos < this.text.length() && Character.isDigit(this.text.charAt(this.pos))) {
        this.pos++;
      }
      return new Integer(Integer.parseInt(this.text.substring(start, this.pos)));
    }
    String[] words = {"true", "false", "null"};
    for (int i = 0; i < words.length; i++) {
      // Words match as prefixes, so "trueX" reads "true" and fails at the 'X'.
      if (this.text.startsWith(words[i], this.pos)) {
        this.pos += words[i].length();
        // Index 2 is "null", which yields no value.
        return (i == 2) ? null : words[i];
      }
    }
    throw error();
  }

  private String readString() {
    if (this.pos >= this.text.length() || this.text.charAt(this.pos) != '"') {
      throw error();
    }
    this.pos++;
    StringBuffer sb = new StringBuffer();
    while (true) {
      char c = this.text.charAt(this.pos++);
      if (c == '"') {
        return sb.toString();
      }
      if (c == '\\') {
        c = this.text.charAt(this.pos++);
        switch (c) {
        case 'b': c = '\b'; break;
        case 'f': c = '\f'; break;
        case 'n': c = '\n'; break;
        case 'r': c = '\r'; break;
        case 't': c = '\t'; break;
        case 'u':
          c = (char)Integer.parseInt(this.text.substring(this.pos, this.pos + 4), 16);
          this.pos += 4;
          break;
        // These three stand for themselves.
        case '"': case '\\': case '/': break;
        default: throw error();
        }
      }
      sb.append(c);
    }
  }

  // Skips white space and gives the next character without taking it.
  private char peek() {
    skipSpace();
    if (this.pos >= this.text.length()) {
      throw error();
    }
    return this.text.charAt(this.pos);
  }

  private char next() {
    char c = peek();
    this.pos++;
    return c;
  }

  private void expect(char c) {
    if (next() != c) {
      throw error();
    }
  }

  private void skipSpace() {
    // Every character up to and including ' ' counts as white space, control characters too.
    while (this.pos < this.text.length() && this.text.charAt(this.pos) <= ' ') {
      this.pos++;
    }
  }

  private IllegalArgumentException error() {
    // pos is where reading stopped.
    return new IllegalArgumentException("Malformed template at " + this.pos);
  }
}
