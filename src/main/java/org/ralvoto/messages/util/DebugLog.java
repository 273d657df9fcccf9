/*
 * Wraps android.util.Log and drops VERBOSE, DEBUG and INFO messages unless the RalvotoMms tag is
 * loggable at VERBOSE; WARN and ERROR messages are always written. Every level method goes through
 * println with an Android priority, from 2 (VERBOSE) to 6 (ERROR), and the short aliases just
 * forward to a level. The WithTrace variants append the throwable's stack trace to the message
 * after a newline.
 */
package org.ralvoto.messages.util;

import android.util.Log;

public final class DebugLog 
{
   /**
    * Read once at class load: whether the VERBOSE (2) level is enabled for tag "RalvotoMms".
    */
   public static final boolean ENABLED = Log.isLoggable("RalvotoMms", 2);

   /** Same switch as ENABLED, under the names most callers use. */
   public static final boolean DEBUG = ENABLED;
   public static final boolean enabled = ENABLED;

   public static int verbose(String tag, String msg) 
   {
      return println(2, tag, msg);
   }

   public static int debug(String tag, String msg) 
   {
      return println(3, tag, msg);
   }

   public static int d(String tag, String msg) 
   {
      return debug(tag, msg);
   }

   public static int log(String tag, String msg) 
   {
      return debug(tag, msg);
   }

   public static int print(String tag, String msg) 
   {
      return debug(tag, msg);
   }

   /**
    * Unlike log and print, this alias logs at INFO rather than DEBUG.
    */
   public static int logMessage(String tag, String msg) 
   {
      return info(tag, msg);
   }

   public static int info(String tag, String msg) 
   {
      return println(4, tag, msg);
   }

   public static int warn(String tag, String msg) 
   {
      return println(5, tag, msg);
   }

   public static int warnWithTrace(String tag, String msg, Throwable tr) 
   {
      String hex = msg + "\n" + Log.getStackTraceString(tr);
      
      return println(5, tag, hex);
   }

   public static int error(String tag, String msg) 
   {
      return println(6, tag, msg);
   }

   public static int e(String tag, String msg) 
   {
      return error(tag, msg);
   }

   public static int logError(String tag, String msg) 
   {
      return error(tag, msg);
   }

   public static int errorWithTrace(String tag, String msg, Throwable tr) 
   {
      String hex = msg + "\n" + Log.getStackTraceString(tr);
      
      return println(6, tag, hex);
   }

   /**
    * Returns 0 when a message is dropped, otherwise the value Log.println returns. The cut-off at
    * priority 4 is what keeps warn and error unconditional.
    */
   private static int println(int priority, String tag, String msg) 
   {
      if (priority <= 4 && !ENABLED) 
      {
         return 0;
      }

      return Log.println(priority, tag, msg);
   }

   /**
    * Nothing to set up, since ENABLED is fixed when the class loads.
    */
   public static void init() 
   {
   }

   /** Log.println writes straight through; there is nothing buffered to flush. */
   public static void flush() 
   {
   }
}
