/*
 * Holds one printer's reported properties and font list, and relays font, disk and reset requests
 * to native functions in the "fdl" library. getAllProperties or formatDisk fetches a reply string,
 * and parseString reads it with the getNext and getNextArrayElement scanners, which share the
 * propsStr text and the curr position. The getters, getFontProperties, removeFontDisk and the disk
 * choice in downloadFont all read what the last successful parse left. Until a parse succeeds, the
 * string fields and the font list are null and numdisks is -1.
 */
import java.util.Vector;

public class PrinterProperties
{

  String printerName;
  String productinfo;
  String truetype;
  String psversion;
  String pslanglvl;
  String totalram;
  String freeram;
  String type11Fonts;
  /**
   * Set to -1 by the constructor and replaced by each parse; downloadFont treats any value not
   * above zero as a printer without disks.
   */
  int numdisks;
  String disksize;
  String freedisk;
  DownloadProperties downloadProps;
  /**
   * Built by parseString from the combined and CID arrays. It is null before the first successful
   * parse, so getFontProperties returns null until then.
   */
  Vector compositeFontList;
  String statusStr;
  /**
   * Text read by the scanners, with curr as the read position; parseString repoints both to each
   * sub-array, so after a parse this is no longer the full reply.
   */
  String propsStr;
  /**
   * Starts as "0" and is passed unchanged to ResetPrinter and FormatDisk.
   */
  String exitserverpasswd;
  int curr;

  public static String US_LETTER_PAPERSIZE_STR = "US Letter";
  public static String US_LEGAL_PAPERSIZE_STR = "US Legal";
  public static String A4_PAPERSIZE_STR = "A4";

  /**
   * printSampleFont compares against these; any other index, A4's included, gets the A4 size.
   */
  public static int US_LETTER_PAPERSIZE_INDEX = 0;
  public static int US_LEGAL_PAPERSIZE_INDEX = 1;
  public static int A4_PAPERSIZE_INDEX = 2;

  public static int DEC_RADIX = 0;
  public static int HEX_RADIX = 1;

  public static int FTYPE_TRUETYPE = 0;
  public static int FTYPE_TYPE1_ASCII = 1;
  public static int FTYPE_TYPE1_BIN = 2;
  public static int FTYPE_TYPE42 = 3;
  public static int FTYPE_CID = 4;
  public static int FTYPE_CMAP = 5;

  /**
   * Used by downloadFont when GetEnvCMapPath returns null or only whitespace.
   */
  final   String DefaultCMapFolder ="/usr/dt/lib/fdl/adobe/CMap/";

  static
  {
    // Runs once when the class is initialised; if the library cannot be loaded, System.loadLibrary
    // throws UnsatisfiedLinkError and the class is unusable.
    System.loadLibrary("fdl"); 
  } 

  /**
   * Makes no native call, so nothing about the printer is known until getAllProperties is called.
   */
  public PrinterProperties(String printername) 
  {
    printerName = printername;
    exitserverpasswd = "0";
    numdisks = -1;
  }

  public String getExitServerPasswd()
  {
    return exitserverpasswd;
  }

  public void setExitServerPasswd(String passwd)
  {
    exitserverpasswd = passwd;
  }

  native int    DownloadProgress();
  native String getPrinterProperties(String printer);
  native void   ResetPrinter(String printer, String passwd);
  native String FormatDisk(String printer, String passwd);
  native void   DownloadRAM(String printer, String fontpathStr);
  native void   DownloadDisk(String printer, String fontpathStr);
  native void   DeleteDisk(String printer, String fontstr);
  native void   DeleteCIDDisk(String printer, String fontstr);
  native void   PrintSample(String printer, String fontstr, 
	                         int radix, int width, int height);
  native void   PrintFontList(String printer);
  native void   DownloadCIDFont(String printer, String fontpathStr, 
	                            boolean cmapflag, String cmapfolder);
  native static int    GetFileType(String fontpathStr);
  native         String GetEnvCMapPath();
  native         void   DownloadCMapFont(String printer, String cmapfilepathStr);


  public String getPrinterName()
  {
    return printerName;
  }

  public String getProductInfo() 
  {
    return productinfo;
  }

  public String isTrueType()
  {
    return truetype;
  }

  public String getPSVersion()
  {
    return psversion;
  }

  public String getPSLangLevel()
  {
    return pslanglvl;
  }

  public String getTotalRam()
  {
    return totalram;
  }

  public String isType11Fonts()
  {
   return type11Fonts;
  }
  public String getFreeRam()
  {
    return freeram;
  }

  public int getNumDisks()
  {
    return numdisks;
  }

  public String getFreeDisk()
  {
    return freedisk;
  }

  public String getDiskSize()
  {
    return disksize;
  }

  /**
   * Linear, case-sensitive search that returns the first match. CID entries are appended last, so
   * a name in both lists finds its non-CID entry.
   */
  public FontLocation getFontProperties(String fontname)
  {
    if (compositeFontList == null)
      return null;
    for (int i=0; i< compositeFontList.size(); i++)
    {
      FontLocation fontloc = (FontLocation)compositeFontList.elementAt(i);
      if (fontloc.fontname.equals(fontname))
        return fontloc;
    }
    return null;
  }

  public String getStatusMessage()
  {
    return new String();
  }

  public void close()
  { 
  }

  public int getDownloadProgress() 
  {
    return DownloadProgress();
  }

  public static int getFileType(String fontpath)
  {
    return GetFileType(fontpath);
  }

  /**
   * Returns the live Vector that getFontProperties searches, not a copy.
   */
  public Vector getCompositeFontList()
  {
    return compositeFontList;
  }

  /**
   * Picks the download path from the native file type. Type 42 and unrecognised types return false
   * and nothing is sent, as does a TrueType font that could not be converted or is sent to the
   * disk of a printer without one; every other handled case returns true.
   */
  public boolean downloadFont(DownloadProperties downloadProps) 
  {

    int filetype = -1;

    filetype = GetFileType(downloadProps.fontpathstr);

    int dest = downloadProps.destination;

    // case labels follow the FTYPE_* values
    switch (filetype)
    {
      case 1: // Type 1 ASCII
      case 2: // Type 1 binary
        // Unlike the TrueType case, an explicit disk request here is sent without checking
        // numdisks.
        if (dest == DownloadProperties.DEST_RAM)
          DownloadRAM(printerName, downloadProps.fontpathstr);
        else if (dest == DownloadProperties.DEST_DISK)
          DownloadDisk(printerName, downloadProps.fontpathstr); 
        // numdisks is -1 before any parse, so before getAllProperties this case always goes to
        // RAM.
        if (dest == DownloadProperties.DEST_DISK_OR_RAM)
        {
          if (numdisks>0)
            DownloadDisk(printerName, downloadProps.fontpathstr); 
          else
            DownloadRAM(printerName, downloadProps.fontpathstr); 
        }
        break;
      case 0: // TrueType
        // The converter's output is read back from the fixed path /tmp/tt2ps.out, so the
        // TrueType downloads of this program take turns, and a failed conversion sends nothing.
        synchronized (TrueTypeConvNative.class)
        {
          TrueTypeConvNative ttConv = new TrueTypeConvNative();
          if (ttConv.convert(downloadProps.fontpathstr, 
	                     downloadProps.encodingIndex) != 0)
            return false;
          if (dest == DownloadProperties.DEST_RAM)
            DownloadRAM(printerName, "/tmp/tt2ps.out"); 
          else if (dest == DownloadProperties.DEST_DISK)
          {
            // An explicit disk request on a printer with no disks sends nothing and returns false.
            if (numdisks > 0)
              DownloadDisk(printerName, "/tmp/tt2ps.out"); 
            else
              return false;
          }
          if (dest == DownloadProperties.DEST_DISK_OR_RAM)
          {
            if (numdisks>0)
              DownloadDisk(printerName, "/tmp/tt2ps.out"); 
            else
              DownloadRAM(printerName, "/tmp/tt2ps.out"); 
          }
        }
        break;
      case 4: // CID
          // Only the value 1 sets the flag; 0, 2 or any other value clears it.
          boolean cmapFlag = false;
          if (downloadProps.includeCMap == 1)
    	     cmapFlag = true;
    	  else
    	    cmapFlag = false;
 	  String cmapfolder = this.GetEnvCMapPath();
  	  if (cmapfolder == null)
             cmapfolder = this.DefaultCMapFolder;
          else if (cmapfolder.trim().length() == 0)
             cmapfolder = this.DefaultCMapFolder;
       	  DownloadCIDFont(printerName, downloadProps.fontpathstr, 
    			     cmapFlag, cmapfolder); 
          break;
      // A CMap is sent the same way whatever destination was requested.
      case 5: // CMap
	   DownloadCMapFont(printerName, downloadProps.fontpathstr);
	   break;
      default:
	return false;
   }
   // True only means a native call was issued; those calls return void, so whether the printer
   // accepted the font is not known here.
   return true;
  }

  public void resetPrinter()
  {
    // Sends whatever password is stored, which is "0" unless setExitServerPasswd was called on
    // this object.
    ResetPrinter(printerName, exitserverpasswd);
  }

  public void printFontList()
  {
    PrintFontList(printerName);
  }

  /**
   * FormatDisk returns a reply in the same layout as getPrinterProperties. A non-empty reply is
   * parsed and refreshes every field; a null or empty one returns -1 and leaves the earlier values
   * in place.
   */
  public int formatDisk()
  {
    int exitValue;

    propsStr = FormatDisk(printerName, exitserverpasswd);
    if ((propsStr != null) && (propsStr.length() > 0))
    {
      parseString();
      exitValue = 0;
    }
    else
    {
      exitValue = -1;	
    }
    return exitValue;
  }

  public void setDownloadProperties(DownloadProperties downloadProps)
  {
    this.downloadProps = downloadProps;
  }

  /**
   * The printername argument is used rather than this object's printerName.
   */
  public void printSampleFont(String printername, String fontname, int radix, 
	                      int papertype)
  {

   int width, height;

   if (papertype == US_LETTER_PAPERSIZE_INDEX)
   {
     // Sizes are in points at 72 per inch: 8.5 by 11 inches gives 612 by 792, and 8.5 by 14 gives
     // 612 by 1008.
     width = 612;
     height = 792;
   }
   else if (papertype == US_LEGAL_PAPERSIZE_INDEX)
   {
     width = 612;
     height = 1008;
   }
   else  
   {
     width = 595;
     height = 841;
   }

   PrintSample(printername, fontname, radix, width, height);
  
  }

  /**
   * Returns the next parenthesised group at or after curr, keeping nested parentheses, and leaves
   * curr just past the closing one. For "(3010) (Printer (x))" with curr at 0, the first call
   * gives "3010" with curr 6, and the next gives "Printer (x)". There is no bounds check, so
   * running out of '(' or ')' makes charAt throw StringIndexOutOfBoundsException.
   */
  String getNext()
  {
    int start = 0;
    int end = 0;
    int parenCount = 0;

    while (propsStr.charAt(curr) != '(')
      curr++;
    while (true)
    {
      if (propsStr.charAt(curr) == '(')
      {
        parenCount++;
        curr++;
        if (parenCount == 1)
          start = curr;
        continue;
      }
      if (propsStr.charAt(curr) == ')')
      {
        parenCount--;
        if (parenCount == 0)
        {
          end = curr++;
          return propsStr.substring(start, end);
        }
      }
      curr++;
    }
  }

  /**
   * Replaces each non-overlapping match from left to right; for example, replaceWith("a-b-c", "-",
   * "+") gives "a+b+c".
   */
  public String replaceWith(String oldString, String pattern, String newPattern)
  {
    String modString = new String();
    int start = 0;
    int locindex;

    while (true)
    {
      locindex = oldString.indexOf(pattern, start);
      if (locindex < 0)
        break;
      String prestring = oldString.substring(start, locindex);
      modString += prestring.concat(newPattern);
      start = locindex + pattern.length();
    }
    modString += oldString.substring(start);
    return modString;
  }

  /**
   * Stateless form that returns the first parenthesised group in fromstr, or an empty string if
   * the input is empty or has no '('. For "(Courier)(1)" it gives "Courier".
   */
  String getNext(String fromstr)
  {
    int start = 0;
    int end = 0;
    int parenCount = 0;
    int fromcurr = 0;
    if (fromstr.length() == 0) 
      return new String();

    do
    {
      if (fromstr.charAt(fromcurr) == '(')
      {
        while (true)
        {
          if (fromstr.charAt(fromcurr) == '(')
          {
            parenCount++;
            fromcurr++;
            if (parenCount == 1)
              start = fromcurr;
            continue;
	  }
          if (fromstr.charAt(fromcurr) == ')')
          {
            parenCount--;
            if (parenCount == 0)
            {
              end = fromcurr++;
              return fromstr.substring(start, end);
            }
          }
          fromcurr++;
        }
      }
      fromcurr++;
    }
    while(fromcurr < fromstr.length());
    return new String();
  }

  /**
   * Returns the contents of the next bracket group at or after curr, keeping nested brackets, and
   * moves curr past it. It returns null when propsStr is null, curr is at the end, or no complete
   * group remains. For "[(A)(1)][(B)(2)]" successive calls give "(A)(1)", then "(B)(2)", then
   * null.
   */
  String getNextArrayElement()
  {
    int start = 0;
    int end = 0;
    int parenCount = 0;

    if (propsStr == null)
      return null;

    if (curr >= propsStr.length())
      return null;
    do
    {
      if (propsStr.charAt(curr) == '[')
      {
        if (curr >= (propsStr.length()-1))
          return null;

        while (true)
        {
          if (propsStr.charAt(curr) == '[')
  	  {
            parenCount++;
            curr++;
            if (parenCount == 1)
              start = curr;
            continue;
          }

          if (propsStr.charAt(curr) == ']')
          {
            parenCount--;
            if (parenCount == 0)
            {
              end = curr++;
              return propsStr.substring(start, end);
            }
          }

          curr++;

          if (curr >= propsStr.length())
            return null;
        }
      }
      curr++;
    }
    while(curr < (propsStr.length()-1));
    return null;
  }

  /**
   * Reads ten parenthesised scalars in a fixed order, then three bracket groups: disk font names,
   * combined fonts and CID fonts. curr is reset so the scan starts at the beginning of the reply.
   */
  void parseString()
  {
    curr = 0;

    psversion  = getNext();
    productinfo = getNext();
    pslanglvl = getNext();
    truetype = getNext();
    type11Fonts = getNext();
    totalram = getNext();
    freeram = getNext();
    // A non-integer value throws NumberFormatException; the fields assigned above keep their new
    // values.
    numdisks = Integer.parseInt(getNext());
    disksize = getNext();
    freedisk = getNext();
    String diskFontArray = getNextArrayElement();
    Vector diskFontList = new Vector();
    // Peels off one name at a time by dropping the group plus its two parentheses. For "(A)(B)"
    // this gives "A", then "(B)" is left, then "B", then an empty remainder ends the loop.
    while (true)
    {
      String diskFont = getNext(diskFontArray);

      if (diskFont.length() == 0) 
        break;
      diskFontList.addElement(diskFont);
      String leftarray  = diskFontArray.substring(diskFont.length()+2);

      if (leftarray.length() == 0) 
        break;
      diskFontArray = leftarray;
    }  
    String combinedFontArray = getNextArrayElement();
    String cidFontArray = getNextArrayElement();

    // getNextArrayElement only scans propsStr, so it is pointed at the combined array with curr
    // back at 0 to walk its entries.
    propsStr=combinedFontArray;
    curr=0;
    compositeFontList = new Vector();

    while (true)
    {
      String fontEntry = getNextArrayElement();

      if (fontEntry == null)
        break;
      
      // Each entry has the form "(name)(type)". The type is read after skipping the name and its
      // two parentheses, so "(Courier)(1)" gives the name "Courier" and the type "1". Location is
      // not set here; disk entries are marked below.
      String fontname = getNext(fontEntry);
      String type = getNext(fontEntry.substring(fontname.length()+2));

      FontLocation fontinfo = new FontLocation();
      fontinfo.fontname = fontname;
      fontinfo.fonttype = type;
      compositeFontList.addElement(fontinfo);
    }

    Vector cidFontList = new Vector();
    if (cidFontArray != null)
    {
       propsStr=cidFontArray;
       curr=0;

       while (true)
       {
         String fontEntry = getNextArrayElement();

         if (fontEntry == null)
           break;
      
         String fontname = getNext(fontEntry);
         String type = getNext(fontEntry.substring(fontname.length()+2));

         FontLocation fontinfo = new FontLocation();
         fontinfo.fontname = fontname;
         fontinfo.fonttype = type;
         // Every CID entry is recorded as being on disk.
         fontinfo.location = FontLocation.DISK;
         cidFontList.addElement(fontinfo);
       }
    }

    // Marks the composite entry whose name is listed on disk. Skipping entries that are already
    // marked means a name listed twice marks two different entries.
    for (int i=0; i<diskFontList.size(); i++)
    {
      String diskfont = (String)diskFontList.elementAt(i);
      for (int j=0; j<compositeFontList.size(); j++)
      {
        FontLocation fontloc = (FontLocation)compositeFontList.elementAt(j);
        if (fontloc.location == FontLocation.DISK)
          continue;
        if (fontloc.fontname.equals(diskfont))
        {
          fontloc.location = FontLocation.DISK;
          compositeFontList.setElementAt(fontloc, j);
          break;
        }
      }
    }
    // CID entries are added after all the others, so they come last in the list.
    for (int i=0; i< cidFontList.size(); i++)
    {
      FontLocation fontinfo = (FontLocation)cidFontList.elementAt(i);
      compositeFontList.addElement(fontinfo);
    }
 }


  /**
   * Returns 0 once a non-empty reply is parsed. It returns -1 when the native call gives null or
   * an empty string, and the earlier parsed values stay in place.
   */
  public int getAllProperties()
  {
    int exitValue;

    propsStr = getPrinterProperties(printerName);
    if ((propsStr != null) && propsStr.length() > 0)
    {
      parseString();
      exitValue = 0;
    }
    else
    {
      exitValue = -1;	
    }
    return exitValue;
  }

  public void removeFontDisk(String fontname)
  {
    FontLocation loc = getFontProperties(fontname);

    // Fonts of type "9" are deleted through the CID call; a name not in the list goes to the
    // other call.
    if (loc != null && loc.fonttype.trim().equals("9"))
      DeleteCIDDisk(printerName, fontname);
    else
      DeleteDisk(printerName, fontname);
  }

}
