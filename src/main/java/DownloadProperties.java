/*
 * Holds one font's download settings: its path, encoding index, destination and CMap flag. The
 * settings convert to and from a semicolon-separated text form. The DEST_ and ENC_ constants name
 * the allowed values for destination and encodingIndex. ENC_BEST_MATCH is the default encoding,
 * and DEST_RAM is the default destination.
 */
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *    This class contains the properties associated with the
 * downloading of fonts.
 */
public class DownloadProperties implements Serializable {

    public static int DEST_RAM = 1;
    public static int DEST_DISK = 2;
    public static int DEST_DISK_OR_RAM = 3;

    public static int ENC_BEST_MATCH = -1;
    public static int ENC_STANDARD = -2;
    public static int ENC_ISOLATIN_1 = 0;
    public static int ENC_ISOLATIN_2 = 1;
    public static int ENC_ISOLATIN_3 = 2;
    public static int ENC_ISOLATIN_4 = 3;
    public static int ENC_ISOLATIN_5 = 4;
    public static int ENC_ISOLATIN_6 = 5;
    public static int ENC_ISOLATIN_7 = 6;
    public static int ENC_ISOLATIN_8 = 7;
    public static int ENC_ISOLATIN_9 = 8;
    public static int ENC_ISOLATIN_10 = 9;
    public static int ENC_TIS_620_2533 = 10;

    public String fontpathstr;
    public int encodingIndex = ENC_BEST_MATCH;
    public int destination = DEST_RAM;
    public int includeCMap = 0;
    public int filetype = -1;

    public boolean equals(Object obj) {
        DownloadProperties dp = (DownloadProperties) obj;
        // Only the path, encoding and destination are compared; includeCMap and filetype do not
        // affect equality.
        if (dp.fontpathstr.equals(fontpathstr) && dp.encodingIndex == encodingIndex && dp.destination == destination) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The first three tokens are required, and the fourth (includeCMap) falls back to 0 if it is
     * missing or cannot be parsed. Integer.decode also accepts 0x hexadecimal. For example,
     * "/f/a.pfa;-1;2" gives encoding -1 (best match), destination 2 (disk) and includeCMap 0.
     */
    public static DownloadProperties decode(String str) {
        StringTokenizer tok = new StringTokenizer(str, ";");
        DownloadProperties dp = new DownloadProperties();
        // The path token is not trimmed, unlike the numeric tokens.
        dp.fontpathstr = tok.nextToken();
        dp.encodingIndex = Integer.decode(tok.nextToken().trim()).intValue();
        dp.destination = Integer.decode(tok.nextToken().trim()).intValue();
        try {
            dp.includeCMap = Integer.decode(tok.nextToken().trim()).intValue();
        } catch (Exception e) {
            dp.includeCMap = 0;
        }
        return dp;
    }

    /**
     * Writes the path, encoding, destination and CMap flag joined by "; " inside double quotes,
     * for example "/f/a.pfa; -1; 1; 0"; filetype is not written.
     */
    public String toString() {
        String outstr = new String("\"" + fontpathstr);
        outstr += ("; " + encodingIndex);
        outstr += ("; " + destination);
        outstr += ("; " + includeCMap);
        outstr += "\"";
        return outstr;
    }
}
