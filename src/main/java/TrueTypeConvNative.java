/**
 * Loads a native library at class load; both methods run natively.
 */
public class TrueTypeConvNative
{
	static
	{
		System.loadLibrary("fdl");
	}

	public native int convert(String path, int ID);

	public native int parseInfo(String fontPath, String infoVecPtr[]);
}
