/*
 * A Hashtable that normalizes values as they are added: Float to Double; Integer, Byte and Short
 * to Long; Boolean to its string; and arrays element by element. Because of this the typed getters
 * need only check for Long, Double, String, arrays and dictionaries. It saves either by Java
 * serialization or as text made of sorted key = value; lines, with braces for nested dictionaries
 * and parentheses for arrays. readFromTextFile sets up a StreamTokenizer whose word and number
 * rules match what quotesNeeded leaves bare, then parseDictionary and getValue rebuild the table
 * recursively. The writers share the indent and needExtraLine fields across their recursion.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UserDefaults extends Hashtable {


  /**
   ** IVARS
   **/
  private int indent = 0;
  /**
   * indent counts spaces for the current nesting; needExtraLine records that an array element was
   * a non-empty dictionary written on its own line, so the next such element and the array's
   * closing parenthesis also go on new lines.
   */
  private boolean needExtraLine = false;


  /**
   ** METHODS
   **/

  /* Inserting items into a dictionary */
  public void add(String key, Object value) {
    // A number or Boolean held in an Object variable is converted as the typed forms do.
    Object o[] = { value };
    convertArray(o);
    this.put(key, o[0]);
  }

  public void add(String key, Float f) { 
    Double value = new Double(f.floatValue());  // Convert to Double
    this.put(key, value);
  }
  public void add(String key, Integer i) { 
    // Stored as Long, so longForKey finds it; the same holds for Byte and Short.
    Long value = new Long(i.intValue());
    this.put(key, value);
  }
  public void add(String key, Byte b) { 
    Long value = new Long(b.byteValue());  // Convert to Long
    this.put(key, value);
  }
  public void add(String key, Short s) { 
    Long value = new Long(s.shortValue());   // Convert to Long
    this.put(key, value);
  }
  public void add(String key, Boolean b) { 
    String value = b.toString();    // Convert to representive string
    this.put(key, value);
  }
  public void add(String key, Object o[]) { 
    convertArray(o);              // Convert array elements recursively
    this.put(key, o);
  }

  /* Extraction from a dictionary */
  public boolean searchForKey(String key) {
    return this.containsKey(key);
  }
  public String typeOfKey(String key) {
    Object v = this.get(key);
    if (v != null)
      return v.getClass().getName();
    return null;
  }
  public Object objectForKey(String key) {
    return this.get(key);
  }
  public Object[] arrayForKey(String key) {
    Object value = this.get(key);
    if (value != null && value.getClass().isArray()) 
      return (Object[])value;
    return null;
  }
  public Dictionary dictForKey(String key) {
    Object value = this.get(key);
    if (value != null && value instanceof Dictionary)
      return (Dictionary)value;
    return null;
  }
  public Long longForKey(String key) {
    Object value = this.get(key);
    if (value != null && value instanceof Long)
      return (Long)value;
    return null;
  }
  public String stringForKey(String key) {
    Object value = this.get(key);
    if (value != null && value instanceof String)
      return (String)value;
    return null;
  }
  public Double doubleForKey(String key) {
    Object value = this.get(key);
    if (value != null && value instanceof Double)
      return (Double)value;
    return null;
  }


  /* Reading from and writting to files (plain text) */
  public void saveToTextFile(String filename, boolean backup) 
  {                   
    File file = new File(filename);
    File backupFile;
    PrintWriter out;
    
    // An existing file is renamed to filename.bak, or deleted when no backup is wanted, before the
    // new file is written.
    if (file.exists()) {
      if (backup) {
        backupFile = new File(filename+".bak");
        file.renameTo(backupFile);
      } else file.delete();
    }

    try {
      out = new PrintWriter(new FileOutputStream(file));
      // The top level is written without braces, which parseDictionary accepts since its opening
      // brace is optional.
      writeDict(out, this);
      out.close();
    } catch(IOException e) { 
      System.err.println("Error writing to file '" + file.toString() + "'.");
    }
  }

  public void saveToBinaryFile(String filename, boolean backup) 
  {
    File file = new File(filename);
    File backupFile;
    ObjectOutputStream out;

    if (file.exists()) {
      if (backup) {
        backupFile = new File(filename+".bak");
        file.renameTo(backupFile);
      } else file.delete();
    }

    try {
      out = new ObjectOutputStream(new FileOutputStream(file));
      // Serializes the whole table, so every stored value must be serializable.
      out.writeObject(this);
      out.flush();
      out.close();
    } catch(IOException e) { 
      System.err.println("Error writing to file '" + file.toString() + "'.");
    }
  }

  static UserDefaults readFromBinaryFile(String filename) {
    ObjectInputStream in;
    UserDefaults userdefs;
    File file = new File(filename);

    // Null comes back for a missing file, a read error, or a class that cannot be found.
    if (file.exists()) {
      try {
        in = new ObjectInputStream(new FileInputStream(file));
        userdefs = (UserDefaults)in.readObject();
        in.close();
      } catch(IOException e) { 
        System.err.println("Error reading from '" + file.toString() + "'.");
        return null;
      } catch (ClassNotFoundException e) { 
        System.err.println("File '"+file.toString()+"' is corrupted.");
        return null;
      }
    } else return null;
    return userdefs;
  }

  static UserDefaults readFromTextFile(String filename) {
    StreamTokenizer scanner;
    UserDefaults dict;
    FileReader reader;
    File file = new File(filename);

    if (file.exists()) {
      try {
        reader = new FileReader(file);
        scanner = new StreamTokenizer(reader);
        // resetSyntax clears every character class, so it comes before the comment characters.
        scanner.resetSyntax();
        scanner.commentChar('\'');
        scanner.commentChar('#');
        scanner.commentChar('!');
        // With number parsing on, a token starting with a digit, '.' or '-' is read as a number,
        // which is why quotesNeeded quotes a string beginning with a digit.
        scanner.parseNumbers();
        // Digits are numeric characters rather than word characters, but the tokenizer keeps them
        // inside a word once it has started, so a key like a1 reads as one word.
        scanner.wordChars('A','Z');
        scanner.wordChars('_','_');
        scanner.wordChars('a','z');
        scanner.wordChars('/','/');
        scanner.whitespaceChars(0, ' ');
        scanner.quoteChar('"');
        scanner.ordinaryChar('(');
        scanner.ordinaryChar(')');
        scanner.ordinaryChar('{');
        scanner.ordinaryChar('}');
        scanner.ordinaryChar(';');
        scanner.ordinaryChar('=');
      } catch (IOException e) {
        System.err.println("Error opening file '" + filename + "'.");
        return null;
      }
    } else return null;
    // Parsing starts at the top level, where the opening brace is optional.
    dict = parseDictionary(scanner, filename);
    try {
      reader.close();
    } catch (IOException e) { }
    return dict;
  }

 
  /* Private methods */
  private static void convertArray(Object o[]) {
    // Replaces elements in place, so the caller's array is changed too.
    int l = o.length;
    if (l == 0) return;
    for (int i=0; i<l; i++) {
      if (o[i] instanceof Float) {
        Double n = new Double(((Float)o[i]).floatValue()); // Convert to Double
        o[i] = n;
      }
      if (o[i] instanceof Integer) {
        Long n = new Long(((Integer)o[i]).intValue());
        o[i] = n;
      }
      if (o[i] instanceof Byte) {
        Long n = new Long(((Byte)o[i]).byteValue());   // Convert to Long
        o[i] = n;
      }
      if (o[i] instanceof Short) {
        Long n = new Long(((Short)o[i]).shortValue()); // Convert to Long
        o[i] = n;
      }
      if (o[i] instanceof Boolean) {
        String n = new String(((Boolean)o[i]).toString()); // Convert to string
        o[i] = n;
      }
      // Nested arrays are converted too; a null element stays as it is.
      if (o[i] != null && o[i].getClass().isArray()) convertArray((Object[])o[i]);
    }
  }

  private void nextLineAndIndent(PrintWriter out) {
    // Example: indent 12 gives a new line, one tab (12/8 = 1) and four spaces (12 - 8).
    out.println("");
    for (int j=0; j<indent/8; j++) out.print("\t");
    for (int j=0; j<indent-indent/8*8; j++) out.print(" ");
  }

  private void writeObject(PrintWriter out, Object value, boolean arrayElement) 
  {

   /**
    ** Handles Dictionary, arrays, Double, Long, String and DownloadProperties;
    ** anything else is reported as unrecognized.
    **/

    if (value instanceof Dictionary) {
      boolean empty = ((Dictionary)value).isEmpty();
      // Example for an array of two non-empty dictionaries at indent 4: the first raises indent to
      // 8 and starts a new line, the second sees needExtraLine already set and stays at 8, and at
      // the end the array lowers indent back to 4 before its closing parenthesis.
      if (arrayElement & !empty) {
        if (!needExtraLine)
          indent += 4;
        nextLineAndIndent(out);
        needExtraLine = true;
      } 
      out.print("{");
      if (!empty) {
        out.println("");
        indent += 4;
        writeDict(out, (Dictionary)value);
        indent -= 4;
      }
      if (needExtraLine) nextLineAndIndent(out);
      out.print("}");
    } else if (value.getClass().isArray()) {
      boolean firstTime = true;
      out.print("(");
      Object arrValue[] = (Object[])value;
      needExtraLine = false;
      for (int i=0; i<arrValue.length; i++) {
        if (!firstTime)
          out.print(", ");
        else firstTime = false;
        writeObject(out, arrValue[i], true);
      }
      if (needExtraLine) {
        indent -= 4;
        nextLineAndIndent(out);
      }
      out.print(")");
    } else if (value instanceof Double) {
        // The tokenizer reads no exponent, so the number is written without one.
        String number = value.toString();
        // Example: 1.0E7 is written as 10000000; since it is whole, reading it back gives a Long,
        // as does any whole Double such as 2.0.
        out.print(number.indexOf('E') < 0 ? number : new BigDecimal(number).toPlainString());
    } else if (value instanceof Long)
        out.print(((Long)value).longValue());
    else if (value instanceof String) {
        // Escaping comes first, so a string with a quote, backslash or control character is also
        // quoted, since the backslash is not a bare character.
        String str = toPrintable((String)value);
        if (quotesNeeded(str))
          str = "\"" + str + "\"";
        out.print(str);
    } else if (value instanceof DownloadProperties) {
        DownloadProperties dp = (DownloadProperties)value;
        // A quoted string, whose text is escaped as any other string's.
        String str = dp.toString();
        // The first and last characters of toString() are dropped and the rest is escaped and
        // requoted; reading it back yields a plain String.
        out.print("\"" + toPrintable(str.substring(1, str.length() - 1)) + "\"");
    } else {
        System.err.println("Unrecognized data type: `"+value.getClass().getName()+"`");
    }

    return;
  }

  private void writeDict(PrintWriter out, Dictionary dict) 
  {
    // Keys are cast to String and sorted, so the same table always writes its entries in the same
    // order.
    Vector sortedKeys = sortKeys(dict.keys());

    for (int i=0; i<sortedKeys.size(); i++) {
      String key = toPrintable((String)sortedKeys.elementAt(i)); 
      Object value = dict.get(sortedKeys.elementAt(i));             // shouldn't be null...

      if (quotesNeeded(key))
        key = "\"" + key + "\"";

      for (int j=0; j<indent/8; j++) out.print("\t");
      for (int j=0; j<indent-indent/8*8; j++) out.print(" ");
      out.print(key + " = ");
      writeObject(out, value, false);
      out.println(";");
    }
    return;
  }

  /**
   * Bare strings use letters, '_' and '/' anywhere and digits after the first character, matching
   * the tokenizer's word rules; the empty string is always quoted. Example: abc_1 and a/b stay
   * bare, while 1abc, a-b and a b are quoted.
   */
  private static boolean quotesNeeded(String str) {

   /**
    ** Used above, to determine whether a string (from a dict) needs
    ** to be enclosed between "'s when written to file.
    **/

    if (str.length() == 0)
      return true;
    for (int i=0; i<str.length(); i++) {
      char Ch = str.charAt(i);
      if (Ch < 'a' || Ch > 'z') {
        if (Ch < 'A' || Ch > 'Z') {
          if (i <= 0 || Ch < '0' || Ch > '9')
            if (Ch != '_' && Ch != '/')
              return true;
        }
      }
    }
    return false;
  }

  /**
   * Escapes newline, backslash and double quote with a backslash, and writes other control
   * characters and 0x7f to 0xff as three-digit octal, which StreamTokenizer decodes inside quoted
   * strings. Example: a tab (9) becomes \011, padded from octal 11.
   */
  private static String toPrintable(String str) {
    StringBuffer tmp = new StringBuffer(str.length());

    for (int i=0; i<str.length(); i++) {
      char Ch = str.charAt(i);
      if (Ch == '\n')
        tmp.append("\\n");
      else if (Ch == '\\')
        tmp.append("\\\\");
      else if (Ch == '"')
        tmp.append("\\\"");
      // A three-digit octal escape holds no character above 0xff, so those are written as they are.
      else if (Ch < ' ' || (Ch >= 0x7f && Ch <= 0xff)) {
        String oct = Integer.toOctalString(Ch);
        tmp.append("\\");
        for (int j=0; j<3-oct.length(); j++) tmp.append("0");
        tmp.append(oct);
      } else tmp.append(Ch);
    }
    return tmp.toString();
  }

  private static Vector sortKeys(Enumeration e) {
    Vector keys = new Vector();
    while (e.hasMoreElements())
      keys.addElement(e.nextElement());
    if (keys.size() > 0)
      quickSort(keys, 0, keys.size()-1);
    return keys;
  }

  private static void quickSort(Vector v, int l, int r) {
    // Hoare-style partition around the middle element; for l = 0 and r = 4 the pivot is at index
    // 2.
    int i = l, j = r;
    int k = (l+r) >> 1;
    String x = (String)v.elementAt(k);
    String y;

    while (true) {
      while (x.compareTo((String)v.elementAt(i)) > 0) i++;
      while (x.compareTo((String)v.elementAt(j)) < 0) j--;
      if (i <= j) {
        y = (String)v.elementAt(i);
        v.setElementAt(v.elementAt(j), i++);
        v.setElementAt(y, j--);
      }
      // The scans stop once i and j cross, and each side that still has more than one element is
      // sorted recursively.
      if (i>j) break;
    }
    if (l<j) quickSort(v, l, j);
    if (i<r) quickSort(v, i, r);
  }

  /**
   * Reads one value: a number, a word or quoted string, a parenthesized list or a braced
   * dictionary. It returns null on ')' and on any error, so callers treat null as failure except
   * inside a list.
   */
  private static Object getValue(StreamTokenizer scanner, String filename)
  {
    Object ret;
    int token;
    try {
      switch(token = scanner.nextToken()) {
        case StreamTokenizer.TT_NUMBER:     // Let's remember: scanner's '.parseNumbers()' is set on!
          // Whole numbers become Long, others Double: 3 gives 3L, 2.5 gives 2.5.
          if (Math.round(scanner.nval) == scanner.nval) {
            Long longVal = new Long(Math.round(scanner.nval));
            ret = longVal; 
          } else { 
            Double dblVal = new Double(scanner.nval);
            ret = dblVal; 
          }
          break;
        case StreamTokenizer.TT_WORD:
        case '"':
          ret = scanner.sval;
          break;
        case '(': {
          Vector vector = new Vector();
          do {
            Object obj = getValue(scanner, filename);
            // A null from ')' is not added, which lets () give an empty array and a trailing
            // comma, as in (a, ), be accepted.
            if (obj != null) vector.addElement(obj);
            token = scanner.nextToken();
            if (token == ')')
              break;
          }
          while (token == ',');

          if (token != ')') {
            System.err.println(filename+": "+scanner.lineno()+" Error: ')' or ',' expected. Got: "+token+".");
            return null;
          }      
          Object arrVal[] = new Object[vector.size()];
          vector.copyInto(arrVal);
          ret = arrVal;
          break;
        }
        case ')':
          ret = null;
          // Pushed back so the list loop reads the ')' itself and ends.
          scanner.pushBack();
          break;

        case '{':
          UserDefaults dictValue; 
          // Pushed back so parseDictionary sees the brace and then requires the closing one.
          scanner.pushBack();
          dictValue = parseDictionary(scanner, filename);
          if (dictValue == null) return null;
          ret = dictValue;
          break;
        default:
          System.err.println(filename+": "+scanner.lineno()+" Error: unrecognized token. Got: "+token+".");
          ret = null;
      }
    } catch(IOException e) {
      System.err.println(filename+": Error reading file.");
      ret = null;
    }
    return ret;
  }

  private static UserDefaults parseDictionary(StreamTokenizer scanner, String filename)
  {
      UserDefaults dict = new UserDefaults();
      boolean needCloseBrace = false;
      int token;

      try {
        // With an opening brace the dictionary must end at '}', and without one it must end at end
        // of file, which is how the top level written by saveToTextFile is read.
        if ((token = scanner.nextToken()) == '{')
          needCloseBrace = true;
        else 
          scanner.pushBack();

        while (true) {
          token = scanner.nextToken();
          switch (token) {
            // Keys may be words or quoted strings; a number in key position reaches the default
            // case and fails.
            case StreamTokenizer.TT_WORD:
            case '"':
            {
              String key = scanner.sval;
              Object value;

              if ((token = scanner.nextToken()) != '=') {
                System.err.println(filename+": "+scanner.lineno()+" Error: '=' expected.");
                return null;
              }
              if ((value = getValue(scanner, filename)) == null) {
                return null;
              }
              if ((token = scanner.nextToken()) != ';') {
                System.err.println(filename+": "+scanner.lineno()+" Error: ';' expected. Got: "+token+".");
                return null;
              }
              // A repeated key keeps the later value.
              dict.put(key, value);
              break;
            }
            case StreamTokenizer.TT_EOF:
              if (needCloseBrace) {
                System.err.println(filename+": "+scanner.lineno()+" Error: '}' expected.");
                return null;
              }
              return dict;
            case '}':
              if (needCloseBrace)
                return dict;
              else {
                System.err.println(filename+": "+scanner.lineno()+" Error: '}' unexpected.");
                return null;
              }
            default:
              System.err.println(filename+": "+scanner.lineno()+" Error: string expected. Got "+token+".");
              return null;
          }
        }
     } catch(IOException e) {
        System.err.println(filename+": Error reading file.");
        return null;
      }
  }

}
