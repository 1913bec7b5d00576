/**
 * Holds a version string in a public static field, not final.
 */
public class fdlversion {
	static public String fdl_version = "1.0.5";
}
