/**
 * Holds a font's name, type and location, defaulting to MEMORY (1).
 */
public class FontLocation {

    public String fontname;
    public int location = MEMORY;
    public String fonttype;
    public static int MEMORY = 1;
    public static int DISK = 2;
}
