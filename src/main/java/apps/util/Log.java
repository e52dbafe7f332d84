/*
 * Forwards debug messages to the Android log under one fixed tag, but only while the static Debug
 * flag is set, and it starts false.
 */
package apps.util;

public class Log
{
    private static final String TAG = "Wiz_app";
    private static boolean Debug = false;


	public static void d(String msg) {
		if(Debug==true)
		android.util.Log.d(TAG, msg);
	}

    public static boolean isInDebugMode()
    {
        return Debug;
    }
}
