/*
 * Gives app code one shared entry point to several content providers: it writes and reads message
 * rows, looks up fingerprints, thread ids and phone numbers, and keeps a table of numbers stamped
 * with the time they were last saved. Message inserts and deletes send a change notice on the
 * conversation URI. Static helpers pack four booleans into one character between codeMin and
 * codeMax, or into a decimal string, and the isOption and hasBit checks read those bits back.
 */
package org.ralvoto.messages.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public final class MessageStore {
	 /**
	  * Each code* value is codeMin with one low bit set, so any OR of them stays within
	  * codeMin..codeMax, and its low four bits, picked out by optionMask, carry the flags.
	  */
	 public static int codeMin = 0xfdd0;
	 public static int codeMax = 0xfddf; 
	 public static int optionMask = 0xf;
	 public static int codeBase = 0xfdd1; 
	 public static int optionOne = 0x1;  
	 public static int codeAlt = 0xfdd2;    
	 public static int optionTwo = 0x2;
	 public static int codeExtra = 0xfdd4;
	 public static int optionFour = 0x4;
	 public static int codeLast = 0xfdd8;
	 public static int optionEight = 0x8;
	 /**
	  * Same bit values as the option fields but without the code-point offset, for buildFlagText
	  * and the hasBit checks.
	  */
	 public static int bitOne = 0x1;
	 public static int bitTwo = 0x2;
	 public static int bitFour = 0x4; 
	 public static int bitEight = 0x8; 
	 private static MessageStore instance = null;
	 private final Context context;
	 private final ContentResolver resolver;

	 /**
	  * The resolver is taken once here; some methods use this field while others ask the context
	  * for a resolver on each call.
	  */
	 private MessageStore(Context context)
	 {
	   this.context = context;
	   this.resolver = this.context.getContentResolver();
	 }

	 
	 /**
	  * Builds the store on the first call only; the context given then is kept and later contexts
	  * are ignored.
	  */
	 public static MessageStore getInstance(Context context)
	 {
	   MessageStore store;
	   if (instance != null)
	   {
	     store = instance;
	   }
	   else
	   {
	     store = new MessageStore(context);
	     instance = store;
	   }
	   return instance;
	 }
	 
	  
	 
	 /**
	  * If the insert throws, the change notice is skipped, the trace is printed and null is
	  * returned.
	  */
	 public final Uri insertMessage(ContentValues values)
	 {
	   Uri uri = null;
	   try
	   {
	     uri = this.context.getContentResolver().insert(EmessageContract.CONTENT_URI, values);	     
	     this.context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
	   }
	   catch (Exception e)
	   {
	     e.printStackTrace();
	   }
	   return uri;
	 }

	 
	 
	 /**
	  * True only when at least one row with this _id was removed; a thrown delete also gives
	  * false.
	  */
	 public final boolean deleteMessage(int id)
	 {
	   int deleted = 0;
	   try
	   {
	     deleted = this.context.getContentResolver().delete(EmessageContract.CONTENT_URI, "_id = " + id, null);
	     this.context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
	   }
	   catch (Exception e)
	   {
	     e.printStackTrace();
	   }
	   return deleted > 0;
	 }
	 
	 
	 /**
	  * No exception is caught here, so a failed update reaches the caller and no notice is sent.
	  */
	 public final void markSpecialType(int id) {
	    ContentValues values = new ContentValues();
	    values.put("type", Integer.valueOf(5));
	    
	    context.getContentResolver().update(EmessageContract.CONTENT_URI, values, "_id = ?", new String[] { String.valueOf(id) });
	    
	    context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
	  }
	 
	 /*
	  * 根据sms id找出文件fingerprint
	  */
	 public final String getFingerprint(long sms_id)
	 {
	     Cursor cursor = null;
	     String fp = null;
	     
	     try {
	         try
	         {
	           // Reads only the first matching row; with no row, or on any exception, fp stays
	           // null.
	           cursor = this.context.getContentResolver().query(ExpandedMessageUris.CONTENT_URI, new String[]{ "fp" }, " sms_id = " + sms_id  , null, null);
	           if (cursor.moveToFirst())
	           {
	             int fpIndex = cursor.getColumnIndex("fp");
	             fp = cursor.getString(fpIndex);
	           }
	         }
	         catch (Exception e)
	         {
	           e.printStackTrace();
	         }
	       }
	        finally
	       {
	         if (cursor != null)
	         {
	           cursor.close();
	         }
	       }
	     return fp;
	 }
	 
	 /**
	  * Works as an upsert: the date on this number's row is refreshed, and a row is inserted only
	  * when the update matched none. Failures are not caught.
	  */
	 public final void saveNumber(String number) {      
	         ContentValues values = new ContentValues();
	         values.put("number", number);
	         values.put("date", System.currentTimeMillis());
	         if(context.getContentResolver().update(NoUserNumbersUris.CONTENT_URI, values, "number =? ", new String[]{number}) == 0){
	               context.getContentResolver().insert(NoUserNumbersUris.CONTENT_URI, values);
	         }
	       
	 }
	     
	 public final void deleteNumber(String number) {
	    try {
	         context.getContentResolver().delete(NoUserNumbersUris.CONTENT_URI, "number =? ", new String[]{number});
	   } catch (Exception e) {
	         e.printStackTrace();
	   }
	     
	 }
	 
	 /**
	  * 是否在8小时内收到过未注册用户的短消息
	  */
	 public final boolean isRecentNumber(String number) {
	         Cursor cursor = null;
	         try {
	               cursor = context.getContentResolver().query(NoUserNumbersUris.CONTENT_URI, new String[]{ "date" }, "number = ?", new String[]{number}, null);
	               // No cursor, or no row for the number, counts as not recent.
	               if (cursor == null || !cursor.moveToFirst()) {
	                     return false;
	               }
	               
	               long lastTime = cursor.getLong(0);
	               long currTime = System.currentTimeMillis();
	               // 1000 * 60 * 60 * 8 = 28,800,000 milliseconds.
	               long time = 1000 * 60 * 60 * 8;
	       
	               // Stale rows are deleted as they are read: a number last saved 9 hours ago
	               // (32,400,000 ms) returns false and loses its row, while an age of exactly
	               // 28,800,000 ms still counts as recent.
	               if (currTime - lastTime > time) {
	                  context.getContentResolver().delete(NoUserNumbersUris.CONTENT_URI, "number =? ", new String[]{number});
	                  return false;
	               } else {
	                  return true;
	               }
	       
	         } catch (Exception e) {
	         } finally {
	            if (cursor != null) {
	                  cursor.close();
	            }
	         }
	         // Reached only after an exception was caught.
	         return false;
	 }
	 
	 /**
	  * The address goes in as a selection argument with no selection string; the result is the
	  * first column of the first row, or -1 when there is no row or the query fails.
	  */
	 public final long getThreadId(String address) {
		    long threadId = -1L;
		    Cursor cursor = null;

		    try {
		      cursor = this.resolver.query(Uri.withAppendedPath(ConversationUris.CONTENT_URI, "otr_threads"), null, null, new String[] { address }, null);

		      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
		        threadId = cursor.getLong(0);
		      }
		    } catch (Exception e) {
		      e.printStackTrace();                                                                 
		    } finally {
		      if (cursor != null)
		        cursor.close();
		    }

		    return threadId;
		  }
	 
	 public final String getPhoneByRalvotoId(String ralvotoId)
	  {
	    String ret = null;
	    Cursor cursor = null;
	    try {
	         // Returns the phone of the first contact whose ralvoto_id matches, or null when none
	         // matches or the query fails.
	         cursor =	resolver.query(ContactUriHolder.CONTENT_URI, new String[] { "phone" }, "ralvoto_id= ? ", new String[]{ralvotoId}, null);
	          if (( cursor.getCount() > 0) && ( cursor.moveToFirst()) )
	        	  ret = cursor.getString(0);
	    } catch(Exception ex){
	    	ex.printStackTrace();
	        } finally{
	        	if (cursor != null)
	              cursor.close();
	        }
   
	  return ret;  
}
	 
	 public final boolean hasCompleteConversations()
	  {
	    Cursor cursor = null;
	    boolean bool = false;
	     try
	     {
	       // Only SQLiteException is caught, so other exceptions still propagate after the cursor
	       // is closed.
	       cursor = this.resolver.query(Uri.withAppendedPath(ConversationUris.CONTENT_URI, "complete-conversations"), 
	                                    new String[] { "_id" }, null, null, null);
	       bool =  cursor.moveToFirst();
	     }
	     catch(SQLiteException e) {
	    	 e.printStackTrace();
	     } finally{
	       if (cursor != null)
	          cursor.close();
	     }
	 return bool;
	 }
	 
	 
	  /**
	   * Returns null when every flag is false. flag2 sets both codeAlt and codeExtra, so it also
	   * turns on the bit that flag3 sets. Example: flag1 with flag4 gives 0xfdd1 | 0xfdd8 =
	   * 0xfdd9.
	   */
	  public static String buildFlagCode(boolean flag1, boolean flag2, boolean flag3, boolean flag4)
	  {
	    String str = null;
	    int i = 0;
	    if (flag1)
	      i |= codeBase;
	    if (flag2)
	      i = i | codeAlt | codeExtra;
	    if (flag3)
	      i |= codeExtra;
	    if (flag4)
	      i |= codeLast;
	    if (i != 0)
	    {
	      StringBuilder builder = new StringBuilder();
	      builder.appendCodePoint(i);
	      str = builder.toString();
	    }
	    return str;
	  }

	  private static boolean isInRange(int code)
	  {
	    return (code >= codeMin) && (code <= codeMax);
	  }
	  
	  /**
	   * For example 0xfdd9 passes here and in isOptionEight, while a bare 1 fails the range test.
	   */
	  public static boolean isOptionOne(int code)
	  {
	    boolean bool = false;
	    if ((isInRange(code)) && ((code & optionMask & optionOne) != 0))
	      bool = true;
	    return bool;
	  }
	  
	  public static boolean isOptionTwo(int code)
	  {
	    boolean bool = false;
	    if ((isInRange(code)) && ((code & optionMask & optionTwo) != 0))
	      bool = true;
	    return bool;
	  }
	 
	  public static boolean isOptionFour(int code)
	  {
	    boolean bool = false;
	    if ((isInRange(code)) && ((code & optionMask & optionFour) != 0))
	      bool = true;
	    return bool;
	  }
	  
	  public static boolean isOptionEight(int code)
	  {
	    boolean bool = false;
	    if ((isInRange(code)) && ((code & optionMask & optionEight) != 0))
	      bool = true;
	    return bool;
	  }
	 
	  /**
	   * No range test here, unlike the isOption checks: any int with the bit set passes.
	   */
	  public static boolean hasBitOne(int flags)
	  {
	    boolean bool = false;
	    if ((flags & bitOne) != 0)
	      bool = true;
	    return bool;
	  }

	  public static boolean hasBitTwo(int flags)
	  {
	    boolean bool = false;
	    if ((flags & bitTwo) != 0)
	      bool = true;
	    return bool;
	  }

	  public static boolean hasBitFour(int flags)
	  {
	    boolean bool = false;
	    if ((flags & bitFour) != 0)
	      bool = true;
	    return bool;
	  }
	  
	  public static boolean hasBitEight(int flags)
	  {
	    boolean bool = false;
	    if ((flags & bitEight) != 0)
	      bool = true;
	    return bool;
	  }

	  /**
	   * For example flag2 with flag4 gives 2 | 4 | 8 = 14, returned as "14"; all flags false gives
	   * null.
	   */
	  public static String buildFlagText(boolean flag1, boolean flag2, boolean flag3, boolean flag4)
	  {
	    String str = null;
	    int i = 0;
	    if (flag1)
	      i |= bitOne;
	    if (flag2)
	      i = i | bitTwo | bitFour;
	    if (flag3)
	      i |= bitFour;
	    if (flag4)
	      i |= bitEight;
	    if (i != 0)
	      str = Integer.toString(i);
	    return str;
	  }
	  
	  
	  
	  
	  /**
	   * Unlike insert and delete, this sends no change notice, and errors are not caught.
	   */
	  public final void setEmessageStatus(long smsId, int status)
	  {
	    ContentValues values = new ContentValues();
	    values.put("emessage_status", Integer.valueOf(status));
	    
	    resolver.update(EmessageContract.CONTENT_URI, values, "_id = " + smsId, null);
	  }
	  
}
