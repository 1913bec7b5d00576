/**
 * Loads the fdl native library on class load; parseFile runs natively.
 */
public class PSFileParser
{
    static {
        System.loadLibrary("fdl");
    }

    public native int parseFile(String fileName, String args[]);
}
