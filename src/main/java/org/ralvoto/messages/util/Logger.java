/*
 * Formats messages with String.format, prefixes the current thread's id in brackets, and logs them
 * under the tag Mms at debug or error level with no loggable check.
 */
package org.ralvoto.messages.util;

import android.util.Log;

public final class Logger
{
    private static String formatMessage(String format, Object... args) 
    {
        // Go through the args and do any special processing needed.
        for (int i = 0; i < args.length; i++) 
        {
            // A String[] argument is replaced by text of the form [a, b]. The replacement is
            // written back into args, so a caller that passes its own Object[] sees it changed.
            if (args[i] instanceof String[]) 
            {
                String[] nicePrintString = (String[]) args[i];
                String s;
                if (nicePrintString.length == 0) {
                    // An empty array becomes [] and never reaches the loop below, which reads the
                    // last element.
                    s = "[]";
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    int j = 0;
                    for (; j < nicePrintString.length - 1; j++) {
                        sb.append(nicePrintString[j]);
                        sb.append(", ");
                    }
                    sb.append(nicePrintString[j]).append("]");
                    s = sb.toString();
                }
                args[i] = s;
            }
        }

        String msg = String.format(format, args);
        StringBuilder formatted = new StringBuilder();
        // From thread 7, logDebug("%s %s", "x", new String[]{"a","b"}) produces [7] x [a, b].
        formatted.append("[").append(Thread.currentThread().getId()).append("] ");
        formatted.append(msg);

        return formatted.toString();
    }

    public static void logDebug(String format, Object... args)
    {
            Log.d("Mms", formatMessage(format, args));
    }

    public static void logError(String format, Object... args) 
    {
        Log.e("Mms", formatMessage(format, args));
    }
}
