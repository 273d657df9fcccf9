/*
 * Collects static helpers for the messaging app: formatting message timestamps for lists and
 * settings, reading and writing preference flags, decoding and cropping image thumbnails, choosing
 * file icons and labels from names or MIME types, locating storage directories, and giving fixed
 * system accounts localized names. Preferences go through three stores: HomeSettings' shared
 * preferences for most flags, MessageStatusWriter for account, profile and language values, and
 * SettingsUtils for the full-version flag. The date helpers share the static dateFormatCache, so
 * each pattern string is built into a SimpleDateFormat once and then reused. The account helpers
 * all compare against the same address and number constants declared at the top of the class.
 */
package org.ralvoto.messages.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import mobi.ralvoto.utils.SettingsUtils;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.RalvotoIdDbHelper;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages7.R;

public final class MessageUtils2 {
   
   /**
    * Refilled from the em_week resource on every getWeekdayName call; index 0 holds the name for
    * Calendar's day value 1.
    */
   public static String [] weekdayNames = new String[7];
   /**
    * Maps a pattern string to its SimpleDateFormat, built with Locale.US and filled lazily by
    * getDateFormat.
    */
   public static HashMap dateFormatCache = new HashMap();
   /**
    * Maps a trimmed input date string to the text formatLocalDate produced for it, so a repeated
    * input skips formatting.
    */
   public static HashMap dateStringCache = new HashMap();

   /**
    * Addresses and numbers of the fixed system conversations; localizeSenderNames, getDisplayName,
    * isSystemAddress, isKnownAccount and isAccountNoticeAddress all match against these values.
    */
   public static String robotAddress = "xmppmaster@chat.example";
   public static String adminAddress = "xmppadm@chat.example";
   public static String assistantAddress = "xmpprobot@chat.example";
   public static String studioNumber = "+0111111";
   public static String robotNumber = "+0123456";
   public static String notesNumber = "+012345601";
   public static String diaryNumber = "+012345602";
   public static String notesAddress = "assistant.note@chat.example";
   public static String diaryAddress = "assistant.diary@chat.example";
   public static String cashesNumber = "+012345603";
   public static String balanceAddress = "assistant.balance@chat.example";
   public static String noticeAddress = "accnoticer@chat.example";
   public static String noticeNumber = "+012345607";
   
   public static int dpToPx(Context context,float dp){  
       float density = context.getResources().getDisplayMetrics().density;   
       // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3dp at
       // density 1.5 gives 4.5 + 0.5 = 5 px rather than 4.
       return (int) (dp * density + 0.5f);  
   }
   
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels of the default display, read through the deprecated Display getter,
		// hence the suppression.
		return wm.getDefaultDisplay().getWidth();
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
		// Same lookup as getScreenWidth, returning the height instead.
		return wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Format a message time for the conversation and chat lists:
	 * the time of day for today, "yesterday", the weekday within the
	 * last week, otherwise the system date.
	 * 
	 * @param context
	 * @param when
	 * @return
	 */
	public static String formatMessageTime(Context context, long when) {
		Date d=new Date(when);
		// Time splits the instant into year, month and day in the device time zone; the same
		// object is reused for the current time below.
		Time t = new Time();
		String fromDate = null;
		
		t.set(when);
		int thenYear = t.year;
		int thenMonth = t.month;
		int thenMonthDay = t.monthDay; 
		
		t.set(System.currentTimeMillis());
		int nowYear = t.year;
		int nowMonth = t.month;
		int curMonthDay = t.monthDay;
		// A plain day-of-month difference, meaningful only when year and month match; a message on
		// the 31st read on the 1st of the next month falls through to the date-pattern branch.
		int DaysBetween = curMonthDay - thenMonthDay;

		if (thenYear == nowYear && thenMonth == nowMonth
				&& DaysBetween == 0) {
			// Today's messages show only a time; the pattern follows the system 12/24-hour
			// setting, and 12-hour Chinese locales put the AM/PM marker first.
			boolean is24Format = DateFormat.is24HourFormat(context);
			String lo = Locale.getDefault()+"";
			try{
			if (is24Format) {
			    SimpleDateFormat  format  = getDateFormat("H:mm");
                fromDate =  format.format(d);
			} else {
				if(lo.startsWith("zh")){
					SimpleDateFormat  format  = getDateFormat("a h:mm");
					fromDate =  format.format(d);
				} else {
					SimpleDateFormat  format  = getDateFormat("h:mm a");
					fromDate =  format.format(d);
				}
			}}catch (Exception e) {
				// If formatting the time throws, the system date pattern is used instead, so a
				// string is still returned.
				fromDate = getDateFormat(getSystemDatePattern(context)).format(d);
			}
		} else if (thenYear == nowYear && thenMonth == nowMonth
				&& DaysBetween == 1) {
			fromDate =  context.getResources().getString(R.string.elp_screenlocker_fm_lock_yesterday);
		} else if (thenYear == nowYear && thenMonth == nowMonth
				&& DaysBetween > 1 && DaysBetween < 7) {
			// A message two to six days back within the same month shows its weekday name.
			fromDate = getWeekdayName(context, d);
		} else { 
			try{
			// A failure here leaves fromDate null, and null is then what the method returns.
			fromDate =  getDateFormat(getSystemDatePattern(context)).format(d);
			}catch (Exception t1) {}
		}
		

		return fromDate;

	}
	

	public static String formatTimeOfDay(Context context, long when) {
		Date d = new Date(when);

		// Prefix of the combined pattern; the trailing space separates date from time, e.g.
		// "yy-MM-dd H:mm" on a 24-hour device.
		String dateFormatString = getSystemDatePattern(context) + " ";
		// Reads the system 12/24 setting directly; any value other than "24", including null,
		// selects a 12-hour pattern.
		String timeMode = Settings.System.getString(context.getContentResolver(),
				Settings.System.TIME_12_24);
		
		String lo = Locale.getDefault()+"";
		
		if (timeMode != null && timeMode.equals("24")) {
			SimpleDateFormat  format  = getDateFormat(dateFormatString + "H:mm");
                return format.format(d);
		} else {
			if(lo.startsWith("zh")){
				SimpleDateFormat  format  = getDateFormat(dateFormatString + "a h:mm");
				return format.format(d);
			}else{
				SimpleDateFormat  format  = getDateFormat(dateFormatString + "h:mm a");
				return format.format(d);
			}
			
		}
	}
      
	private static SimpleDateFormat getDateFormat(String format){
		// Lookup by exact pattern text; formats always use Locale.US, so digits and AM/PM markers
		// come out in US form whatever the device locale.
		SimpleDateFormat result = (SimpleDateFormat) dateFormatCache.get(format);
		if(result == null){
			 result= new SimpleDateFormat(format,Locale.US);
			 dateFormatCache.put(format, result);
		}
		return result;
	}


	/**
	 * Get full timestamp for show in settings: today, yesterday or the
	 * weekday followed by the time; older dates also show the date.
	 * @param context
	 * @param when
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String formatFullTimestamp(Context context, long when) {
   
		Date d = new Date(when);
        // The deprecated Date getters give the parts in the default time zone; getYear counts from
        // 1900, hence the offset.
        int thenYear =d.getYear()+1900; 
        int thenMonth = d.getMonth(); 
        int thenDay = d.getDate(); 

        Calendar nowCal= Calendar.getInstance(Locale.getDefault());
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH);
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
        
		// Starts as "HH:mm", but one of the three patterns below always replaces it before use.
		SimpleDateFormat dataformat = new SimpleDateFormat("HH:mm", Locale.US);
		
		boolean is24Format = DateFormat.is24HourFormat(context);
		// True when the message is under 365 days old; the 365l literal keeps the product in long
		// arithmetic, since 31,536,000,000 overflows an int.
		boolean isInYear = (System.currentTimeMillis()-when)<365l*24*60*60*1000;
		String lo = Locale.getDefault()+"";
		if (is24Format) {
			dataformat.applyPattern("H:mm");
		} else {
			if(lo.startsWith("zh")){
				dataformat.applyPattern("a h:mm");
			}else{
				dataformat.applyPattern("h:mm a");
			}
			
		}

		// Same day differences as in formatMessageTime: 0 gives today, 1 yesterday, 2 to 6 the
		// weekday name, each followed by the time.
		if (thenYear == nowYear && thenMonth == nowMonth
				&& nowDay -thenDay == 0) {
			return context.getResources().getString(R.string.label_today)+" "+dataformat.format(d);
		} else if (thenYear == nowYear && thenMonth == nowMonth
				&& nowDay -thenDay == 1) {
			return context.getResources().getString(R.string.elp_screenlocker_fm_lock_yesterday)+" "+dataformat.format(d);
		} else if (thenYear == nowYear && thenMonth == nowMonth
				&& nowDay -thenDay > 1 && nowDay -thenDay < 7) {
			return getWeekdayName(context, d)+" "+dataformat.format(d);
		} else if (thenYear != nowYear && !isInYear) {
			return new SimpleDateFormat(getSystemDatePattern(context), Locale.US).format(d)+" "+
				getWeekdayName(context, d)+" "+dataformat.format(d);
		} else {
			return new SimpleDateFormat("MM-dd", Locale.US).format(d)+" "+
				getWeekdayName(context, d)+" "+dataformat.format(d);
		}
 }
	
	private static String getSystemDatePattern(Context context) {
		// Reads the user's system date-format setting; null or empty falls back to "yyyy-MM-dd".
		String retVal = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		if (retVal == null || retVal.equals("")) {
			retVal = "yyyy-MM-dd";
		} else {
			// Drops two characters to shorten a four-digit year: "yyyy-MM-dd" becomes "yy-MM-dd",
			// and a pattern ending in the year such as "MM-dd-yyyy" becomes "MM-dd-yy".
			if (retVal.startsWith("y")) {
				retVal = retVal.substring(2, retVal.length());
			} else {
				retVal = retVal.substring(0, retVal.length() - 2);
			}
		}
		return retVal;
	}
	  
	/**
	 *  Localized weekday name of the given date
	 * @param d
	 * @return 
	 */
	private static  String getWeekdayName(Context context, Date d) {
			// The array is reloaded from resources on each call and stored in the static field,
			// replacing its previous contents.
			weekdayNames = context.getResources().getStringArray(R.array.em_week);	
			
			Calendar cal=Calendar.getInstance();
	        cal.setTime(d);
	        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the resource array must list
	        // names starting with Sunday; values outside 1..7 return null.
	        int week_of_year = cal.get(Calendar.DAY_OF_WEEK);
          
	            if ((week_of_year > 0) && (week_of_year <= 7)) {
	                 return weekdayNames[week_of_year - 1];
	            }
	            return null;
	 }
	

    public static void setEmessageEnabled(Context context, boolean enabled){
    	// The flag is saved before the service call, so the stored value changes even when
    	// disconnecting throws a RemoteException.
    	saveBooleanPref(context, "emessage_key", enabled);
    	if(enabled){
    		MmsApp.getInstance().bindXmppAndCheck();
    	}else{
    		MmsApp.getInstance();
    		IXMPPScript xmppScript = MmsApp.getXmppScript();
    		if(xmppScript != null){
    			try{
    				// A RemoteException from the bound service is only logged; the preference is
    				// already saved as disabled.
    				xmppScript.disconnect();
    			}catch(RemoteException e){
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    public static boolean isEmessageEnabled(Context context){
    	// Defaults to true, so the feature counts as enabled until the user turns it off.
    	return getBooleanPref(context, "emessage_key", true);
    }
    
    public static void setSendAsSms(Context context, boolean enabled){
    	saveBooleanPref(context, "send_as_sms_key", enabled);
    }
    
    public static boolean isSendAsSms(Context context){
    	// This and the flag pairs that follow each wrap one key in the HomeSettings preferences;
    	// the getter's default applies until its setter is first called.
    	return getBooleanPref(context, "send_as_sms_key", true);
    }
    
    public static void setShowHiddenFiles(Context context, boolean enabled){
    	saveBooleanPref(context, "show_hidden_files", enabled);
    }
    
    public static boolean isShowHiddenFiles(Context context){
    	return getBooleanPref(context, "show_hidden_files", true);
    }
    
    public static void setShowEmptyFiles(Context context, boolean enabled){
    	saveBooleanPref(context, "show_empty_files", enabled);
    }
    
    public static boolean isShowEmptyFiles(Context context){
    	return getBooleanPref(context, "show_empty_files", true);
    }
    
    public static void setSendReadReceipts(Context context, boolean enabled){
    	saveBooleanPref(context, "send_read_receipts_key", enabled);
    }
    
    public static boolean isSendReadReceipts(Context context){
    	return getBooleanPref(context, "send_read_receipts_key", false);
    }
    
    public static void setShowSubjectField(Context context, boolean enabled){
    	saveBooleanPref(context, "show_subject_field_key", enabled);
    }
    
    public static boolean isShowSubjectField(Context context){
    	return getBooleanPref(context, "show_subject_field_key", false);
    }
    
    public static void setSmsSoundUri(Context context, String uri){
    	saveStringPref(context, "sms_sound_uri", uri);
    }
    
    public static String getSmsSoundUri(Context context){
    	// The default is the four-character text "null", not a Java null, so callers must compare
    	// against that text.
    	return getStringPref(context, "sms_sound_uri", "null");
    }
    
    /* Sound && Voice settings */
    public static boolean isSmsEmoji(Context context) {
    	// Defaults differ per key: emoji is on by default, while keyboard, shielded, silent and
    	// vibrate are off.
    	return getBooleanPref(context, "sms_emoji", true);
    }
    public static void setSmsEmoji(Context context, boolean enabled) {
    	saveBooleanPref(context, "sms_emoji", enabled);
    }
    public static boolean isSmsKeyboard(Context context) {
    	return getBooleanPref(context, "sms_keyboard", false);
    }
    public static void setSmsKeyboard(Context context, boolean enabled) {
    	saveBooleanPref(context, "sms_keyboard", enabled);
    }
    
    public static boolean isSmsShielded(Context context) {
    	return getBooleanPref(context, "sms_shielded", false);
    }
    public static void setSmsShielded(Context context, boolean enabled) {
    	saveBooleanPref(context, "sms_shielded", enabled);
    }
    
    public static boolean isSmsSilent(Context context) {
    	return getBooleanPref(context, "sms_silent", false);
    }
    public static void setSmsSilent(Context context, boolean enabled) {
    	saveBooleanPref(context, "sms_silent", enabled);
    }
    
    public static boolean isSmsVibrate(Context context) {
    	return getBooleanPref(context, "sms_vibrate", false);
    }
    public static void setSmsVibrate(Context context, boolean enabled) {
    	saveBooleanPref(context, "sms_vibrate", enabled);
    }
    
    /* Full version settings */
	public static void setFullVersion(Context context, boolean enabled) {
		// Stored through SettingsUtils rather than HomeSettings, so this flag lives apart from the
		// other preferences here.
		SettingsUtils.putBoolean(context, "FULL_VERSION_TAG", enabled);
	}
	public static boolean isFullVersion(Context context) {
		// A missing key yields whatever default SettingsUtils applies.
		return SettingsUtils.getBoolean(context, "FULL_VERSION_TAG");
	}

	/**
	 * Records the licence state reported to the app's state listeners; isFullVersion reads it.
	 */
	public static void setStateFlag(Context context, boolean granted) {
		SettingsUtils.putBoolean(context, "FULL_VERSION_TAG", granted);
	}
    
	/**
	 * 设置sms_me的回话的Id
	 * @param context
	 * @param id
	 */
	public static void setSmsMeId(Context context, Long id){
		// The Long is unboxed when passed to saveLongPref, so a null id throws
		// NullPointerException.
		saveLongPref(context, "sms_me_id", id);
	}
	
	public static long getSmsMeId(Context context){
		// -1 means no conversation id has been stored.
		return getLongPref(context, "sms_me_id", -1);
	}
    
	
	public static void setSmsNotification(Context context, boolean enabled){
		saveBooleanPref(context, "sms_notification", enabled);
	}
	
	public static boolean isSmsNotification(Context context){
		return getBooleanPref(context, "sms_notification", true);
	}
	
    /**
     * Set charge sound settings
     * 
     * @param context
     * @param path
     */
	public static void setChargeSoundPath(Context context, String path){
		saveStringPref(context, "charge_sound_path", path);
	}
	public static String getChargeSoundPath(Context context){
		// Same "null" text default as getSmsSoundUri; the charge sound path and URI are kept under
		// separate keys.
		return getStringPref(context, "charge_sound_path", "null");
	}
	public static void setChargeSoundUri(Context context, String uri){
		saveStringPref(context, "charge_sound_uri", uri);
	}
	public static String getChargeSoundUri(Context context){
		return getStringPref(context, "charge_sound_uri", "null");
	}
	public static void setCustomChargeSoundsOpen(Context context, boolean enabled){
		saveBooleanPref(context, "messages_custom_charge_sounds_open_key", enabled);
	}
	public static boolean isCustomChargeSoundsOpen(Context context){
		// Custom charge sounds are off by default, while the built-in list setting below defaults
		// to on.
		return getBooleanPref(context, "messages_custom_charge_sounds_open_key", false);
	}
	/**
     * Charge sound open from charge sounds list settings
     * 
     * @param context
     */
	public static boolean isChargeSoundsOpen(Context context){
		return getBooleanPref(context, "messages_charge_sounds_open_key", true);
	}
	public static void setChargeSoundsOpen(Context context, boolean enabled){
		saveBooleanPref(context, "messages_charge_sounds_open_key", enabled);
	}
	
	/**
     * Modem reopen dialog settings
     * 
     * @param context
     */
	public static boolean isShowDialog(Context context){
		// Defaults to showing the dialog until it is turned off.
		return getBooleanPref(context, "messages_show_dialog", true);
	}
	public static void setShowDialog(Context context, boolean enabled){
		saveBooleanPref(context, "messages_show_dialog", enabled);
	}
	

	/**
	 * To get current none action
	 * @param context
	 * @return
	 */
	public static long getCurrentNoneAction(Context context){
		// Uses its own private preferences file, separate from the HomeSettings store the other
		// getters use; 0 is returned when nothing was saved.
		final SharedPreferences action = context.getSharedPreferences("ralvoto_share_data", Context.MODE_PRIVATE);
		return Long.valueOf(action.getLong("current_none_action", 0 ));
	}
	/**
	 * To set current none action
	 * @param context
	 * @param id
	 */
	public static void setCurrentNoneAction(Context context, long id ){
		final SharedPreferences action = context.getSharedPreferences("ralvoto_share_data",Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = action.edit();
		
		editor.putLong("current_none_action", id);
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}
	
	public static boolean getBooleanPref(Context context, String key, boolean defVal){
		// Every boolean, string and long helper below reads and writes the one preferences object
		// HomeSettings provides.
		return HomeSettings.getInstance(context).getPreferences().getBoolean(key, defVal);
	}
	
	private static void saveBooleanPref(Context context, String key, boolean value){
		SharedPreferences pref = HomeSettings.getInstance(context).getPreferences();
		SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit blocks until the write finishes; each save opens its own editor for a single key.
        editor.commit();
	}
	
	private static String getStringPref(Context context, String key, String defVal){
		return HomeSettings.getInstance(context).getPreferences().getString(key, defVal);	
	}
	
	public static void saveStringPref(Context context, String key, String value){
		SharedPreferences pref = HomeSettings.getInstance(context).getPreferences();
		SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
	}
	
	private static Long getLongPref(Context context, String key, long defVal){
		// Returns a boxed Long, which the public long getters unbox.
		return HomeSettings.getInstance(context).getPreferences().getLong(key, defVal);	
	}
	
	private static void saveLongPref(Context context, String key, long value){
		SharedPreferences pref = HomeSettings.getInstance(context).getPreferences();
		SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
	}
	
	
	public static float measureTextWidth(String text, float textSize){
	    // A fresh Paint with the default typeface on each call, so the width matches only text
	    // drawn with that typeface at textSize.
	    Paint mPaint = new Paint();
	    mPaint.setTextSize(textSize);
		
		return mPaint.measureText(text);
	}
	
	// Decode a downsampled bitmap and crop its transparent borders
	private static int[] pixelBuffer = new int[(512 + 1)];
	/**
	 * Decodes in two passes, bounds first to choose a sample size and then the pixels, and finally
	 * trims transparent margins. Returns null on an unparseable URI, an unopenable stream, a
	 * failed decode or out of memory.
	 */
	public static Bitmap decodeThumbnail(Context context, String uri){
		
		Uri imageUri = null;
		try{
			// A null or unparseable uri returns null before any stream is opened.
			imageUri = Uri.parse(uri);
		}catch(Exception e){
			return null;
		}
		
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass fills only outWidth and outHeight and allocates no pixel memory.
	    options.inJustDecodeBounds = true;
	    InputStream imgis = null;
	    String scheme = imageUri.getScheme();
	    // On KitKat and later a content URI is read through the ContentResolver; anything else,
	    // and any URI on older releases, goes to openLocalStream with the raw string.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ContentResolver.SCHEME_CONTENT.equals(scheme)){
			try {
				imgis = context.getContentResolver().openInputStream(imageUri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return null;
			}
		}else{
			imgis = MessageUtils2.openLocalStream(context, uri);
		}
		if (imgis != null) {
				BitmapFactory.decodeStream(imgis, null, options);
				try {
					// The bounds pass consumed the stream, so it is closed here and reopened below
					// for the real decode.
					imgis.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				
				int maxSide = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
				int scale = 1;
				// Grow the sample size until two thirds of the size fall below the screen's long side
				while(!((maxSide * 0.6666667f) < DisplayUtil.getLongSide(context))){
					maxSide = (int) (maxSide * 0.6666667f);
					++scale;
				}
			
				// Fresh options leave inJustDecodeBounds false; BitmapFactory may round
				// inSampleSize down to a power of two.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				imgis = null;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ContentResolver.SCHEME_CONTENT.equals(scheme)){
					try {
						imgis = context.getContentResolver().openInputStream(imageUri);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return null;
					}
				}else{
					imgis = MessageUtils2.openLocalStream(context, uri);
				}
				
				Bitmap result = null;
				try{
					if(imgis != null){
						result = BitmapFactory.decodeStream(imgis, null, options);
					}
				}catch(OutOfMemoryError oom){
					// An out-of-memory decode is swallowed, leaving result null so the method
					// returns null.
					System.gc();
					oom.printStackTrace();
				}finally{
					
					if(imgis != null){
						try {
							imgis.close();
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
					}
				}
					
				// The image is too large to be decoded.
				if (result == null) {
				    return null;
				}
				
					
				int w = result.getWidth();
				int h = result.getHeight();
				// xs and ys start at the full width and height, meaning no opaque pixel found yet;
				// the scans can only lower them.
				int xs = w;
				int ys = h;
				// Each scan is capped at 512 pixels per row or column so it fits pixelBuffer.
				int right = (xs < 512) ? xs : 512;
				int bottom = 512;
				if (h < bottom) {
				    bottom = h;
				}
			
				// Rows are sampled at quarter heights: for h = 300 the step is 75, so rows 75, 150
				// and 225 are read. xs becomes the smallest x at which any sampled row has a pixel
				// with nonzero alpha.
				int step = h >> 2;
				// A height below 4 gives step 0 and skips this scan.
				for (int y = step; step > 0 && y < h; y += step) {
				    // Cleared so pixels left from the previous scan do not count as opaque.
				    Arrays.fill(pixelBuffer, 0);
				    result.getPixels(pixelBuffer, 0, w, 0, y, right, 1);
				    for (int x = 0; x < right; ++x) {
				        if (((pixelBuffer[x] >> 24) & 0xff) > 0) {
				            if (x < xs) {
				                xs = x;
				            }
				            break;
				        }
				    }
			
				}
			
				// Columns at quarter widths are scanned the same way from the top; ys becomes the
				// smallest y with a nonzero-alpha pixel.
				step = w >> 2;
				for (int x = step; step > 0 && x < w; x += step) {
				    Arrays.fill(pixelBuffer, 0);
				    // Stride 1 with width 1 packs one column of bottom pixels into consecutive
				    // buffer slots.
				    result.getPixels(pixelBuffer, 0, 1, x, 0, 1, bottom);
				    for (int y = 0; y < bottom; ++y) {
				        if (((pixelBuffer[y] >> 24) & 0xff) > 0) {
				            if (ys >= y) {
				                ys = y;
				            }
				            break;
				        }
				    }
			
				}
			
				// Crops only when a margin exceeds 10 pixels and both scans found an opaque pixel.
				// The crop is symmetric: for w = 400, h = 300, xs = 20, ys = 15 it keeps the 360
				// by 270 area starting at (20, 15), taking the right and bottom margins equal to
				// the left and top ones.
				if ((xs > 10 || ys > 10) && xs < w && ys < h) {
				    int width = w - (xs << 1);
				    if (width < 0) {
				        width = 1;
				    }
				    int height = h - (ys << 1);
				    if (height < 0) {
				        height = 1;
				    }
				    Bitmap cropped = Bitmap.createBitmap(result, xs, ys, width, height);
				    // createBitmap can return the source itself; only a distinct new bitmap lets
				    // the old one be recycled.
				    if (cropped != result) {
				        result.recycle();
				        result = cropped;
				    }
				}

			return result;
		}
		return null;
	}


	/**
	 * Opens the string as a stream for non-content URIs and reports failure with a toast.
	 */
	private static FileInputStream openLocalStream(Context context,
			String uri) {
		FileInputStream imgis = null;
		if(!TextUtils.isEmpty(uri)){
			try {
				// openFileInput takes a bare name in the app's private files directory; a name
				// containing a path separator makes it throw IllegalArgumentException, and the
				// string is then tried as an absolute file path.
				imgis = context.openFileInput(uri);
			} catch (FileNotFoundException e1) {
				// A missing private file returns null at once, without the toast below.
				return null;
			} catch (IllegalArgumentException e2){
				try {
					imgis = new FileInputStream(uri);
				} catch (FileNotFoundException e) {
					imgis = null;
				}
			}
		}
		
		if(imgis == null){
			// Shown when the uri is empty or the absolute path could not be opened.
			Toast.makeText(context, context.getResources().getString(R.string.em_setting_toast_error), Toast.LENGTH_SHORT).show();
		}
		return imgis;
	}

	

	public static void localizeSenderNames(Context context,
			ContactList newSenderContacts) {
		// Localize names
		for(Object item : newSenderContacts){
			Contact c = (Contact) item;
			if(c.getNumber().startsWith(assistantAddress) || c.getNumber().equals(robotNumber)){
				c.setName(context.getResources().getString(R.string.em_robot_andrew));
			}else if(c.getNumber().startsWith(adminAddress) || c.getNumber().equals(studioNumber)){
				c.setName(context.getResources().getString(R.string.ralvoto_studio));
			}else if(c.getNumber().startsWith(robotAddress)){
				c.setName(context.getResources().getString(R.string.em_system));
			}else if(c.getNumber().startsWith(notesAddress) || c.getNumber().equals(notesNumber)){
				c.setName(context.getResources().getString(R.string.em_my_notes));
			}else if(c.getNumber().startsWith(diaryAddress) || c.getNumber().equals(diaryNumber)){
				c.setName(context.getResources().getString(R.string.em_my_diary));
			}else if(c.getNumber().startsWith(balanceAddress) || c.getNumber().equals(cashesNumber)){
				c.setName(context.getResources().getString(R.string.em_my_cashes));
			}else if(c.getNumber().startsWith(noticeAddress) || c.getNumber().equals(noticeNumber)){
				c.setName(context.getResources().getString(R.string.em_title_acc_notices));
			}
		}
	}

	public static String getDisplayName(Context context, String key){
		String result = key;
		// Only the three addresses tested by isSystemAddress map to names here; any other key is
		// returned unchanged.
		if(isSystemAddress(key)){
			if(assistantAddress.endsWith(key))
				result = context.getResources().getString(R.string.em_robot_andrew);
			else if(adminAddress.endsWith(key))
				result = context.getResources().getString(R.string.ralvoto_studio);
			else if(robotAddress.endsWith(key))
				result = context.getResources().getString(R.string.em_system);
		}
		return result;
	} 
	
	public static boolean isSystemAddress(String key){
		
		// Matches when an address ends with key, so a full address or any trailing part of it
		// qualifies; an empty key matches every address, since any string ends with "".
		return assistantAddress.endsWith(key) || adminAddress.endsWith(key)
				|| robotAddress.endsWith(key);
			
	}
	
	public static boolean isKnownAccount(String key){
		// The same suffix test against every account address and number, including the notes,
		// diary, balance and notice accounts.
		return (assistantAddress.endsWith(key) || adminAddress.endsWith(key) || robotAddress.endsWith(key) || notesAddress.endsWith(key) 
					|| diaryAddress.endsWith(key) || balanceAddress.endsWith(key) ) 
					|| (studioNumber.endsWith(key) || robotNumber.endsWith(key)  || notesNumber.endsWith(key) 
							|| diaryNumber.endsWith(key) || cashesNumber.endsWith(key))
							|| (noticeAddress.endsWith(key) || noticeNumber.endsWith(key));
	}
	
	public static boolean isAccountNoticeAddress(String key){
		// True for the notice account's address or number, or any trailing part of either.
		return noticeAddress.endsWith(key) || noticeNumber.endsWith(key);
	}
	
	 /**
     * Get improved file icon image base on file extension.
     * @param path The path can be a physical file path or uri.
     * @return The drawable resource that match the file extension.
     */
    public static int getFileIcon(String path) {
        int fileImage = 0;
        // Two steps: the extension picks a category number, then the category picks a drawable.
        int category = getFileCategory(path);
        fileImage = getFileTypeDrawable(category);
        return fileImage;
    }
	
    public static int getFileTypeDrawable(int type) {
        // Category 0 (video) and any value outside 1 to 12 fall to the default video drawable.
        int resId = R.drawable.videos_blue;
        switch (type) {
            case 1: // picture
                resId = R.drawable.pic_blue;
                break;
            case 2: // audio
                resId = R.drawable.audio_frequency_blue;
                break;
            case 3: // contact
                resId = R.drawable.vcf_blue;
                break;
            case 4: // document
                resId = R.drawable.doc_blue;
                break;
            case 5: // ppt
                resId = R.drawable.ppt_blue;
                break;
            case 6: // xls
                resId = R.drawable.excel_blue;
                break;
            case 7: // apk
                resId = R.drawable.apk_blue;
                break;
            case 8: // pdf
                resId = R.drawable.pdf_blue;
                break;
            case 9: // zip
                resId = R.drawable.zip_file_blue;
                break;
            case 10: // txt
                resId = R.drawable.txt_blue;
                break;
            case 11: // other
                resId = R.drawable.unknown_blue;
                break;
            case 12: // share
                resId = R.drawable.local_share_blue;
                break;
            default: // video and anything else
                break;
        }
        
        return resId;
    }
    
    /**
     * Get the file type of the file.
     * @param path The path can be a physical file path or uri.
     * @return The file category: 0 video, 1 picture, 2 audio, 3 contact,
     *         4 document, 5 ppt, 6 xls, 7 apk, 8 pdf, 9 zip, 10 txt, 11 other.
     */
    public static int getFileCategory(String path) {
    	int category = 0;
        // A null or empty path counts as other (11).
        if (TextUtils.isEmpty(path)) {
            return 11;
        }
        
        // Fix path
        String base = path;
        // Keeps only the last path segment, so file paths and URI strings both yield a base name,
        // e.g. "/sdcard/a.docx" gives "a.docx".
        int slash = base.lastIndexOf('/');
        if (slash >= 0) {
        	base = base.substring(slash + 1);
        }
        
        // Get extension of base name.
        String ext = null;
        if (!base.isEmpty()) {
        	// The extension is the text after the last dot, so "a.tar.gz" gives "gz"; a name with
        	// no dot leaves ext null.
        	int dot = base.lastIndexOf('.');
	        if (dot >= 0) {
	            ext = base.substring(dot + 1);
	        }
        }
        
        // The type comes from the extension, and the prefix checks below choose the category:
        // application/msword gives 4, while a type such as
        // application/vnd.openxmlformats-officedocument... contains no "/msword" and lands on
        // document-like 10.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
        	if (mime.startsWith("video/")) {
        		category = 0;
        	} else if (mime.startsWith("image/")) {
        		category = 1;
        	} else if (mime.startsWith("audio/")) {
        		category = 2;
        	} else if (mime.startsWith("text/")) {
        		// A text type is contact (3) only when it contains "/x-vcard"; every other text
        		// type is plain text (10).
        		category = mime.contains("/x-vcard")
        				? 3 : 10;
        	} else if (mime.equals("chemical/x-")) {
        		category = 10;
        	} else if (mime.startsWith("application/")) {
        		if (mime.contains("/msword")) {
        			category = 4;
        		} else if (mime.contains("/vnd.ms-powerpoint")) {
        			category = 5;
        		} else if (mime.contains("/vnd.ms-excel")) {
        			category = 6;
        		} else if (mime.contains("/vnd.android.package-archive")) {
        			category = 7;
        		} else if (mime.contains("/pdf")) {
        			category = 8;
        		} else if (mime.contains("/x-msi") || mime.contains("/x-cab")
        				|| mime.contains("/zip") || mime.contains("/rar")
        				|| mime.contains("/x-tar") || mime.contains("/x-gtar-compressed")
        				|| mime.contains("/java-archive") || mime.contains("/x-debian-package")
        				|| mime.contains("/x-redhat-package-manager") || mime.contains("/x-7z-compressed")
        				|| mime.contains("/x-apple-diskimage") || mime.contains("/x-iso9660-image")) {
        			category = 9;
        		} else if (mime.contains("/vnd.ms-") || mime.contains("/vnd.openxmlformats-officedocument")
        				|| mime.contains("/vnd.oasis.opendocument.") || mime.contains("/vnd.sun.xml.")
        				|| mime.contains("/rtf") || mime.contains("/msaccess")
        				|| mime.contains("/xml") || mime.contains("/postscript")) {
        			category = 10;
        		} else {
            		// Unrecognized types fall back to MessageUtils.isImageFile on the base name,
            		// giving picture (1) or other (11).
            		category = MessageUtils.isImageFile(base) ? 1 : 11;
        		}
        	} else {
        		category = MessageUtils.isImageFile(base) ? 1 : 11;
        	}
        } else if (MessageUtils.isImageFile(base)) {
        	category = 1;
        } else {
        	category = 11;
        }
        
        return category;
    }

	public static int getGrayFileIcon(String filename) {
        // Tests are case-sensitive suffix checks in a fixed order, and the first match wins; only
        // ".JPG" has an upper-case form, so "A.PNG" stays unknown. The last test uses regular
        // expressions in which '.' matches any character, so names ending in "enc" or "asc" after
        // at least one character, or in "enc" plus exactly two characters, get the encrypted-file
        // icon.
        int resId = R.drawable.file_unknown_gray;
        if (filename == null)
            return resId;
        if (filename.endsWith(".zip") || filename.endsWith(".rar"))
            resId = R.drawable.file_zip_file_gray;
        else if (filename.endsWith(".doc") || filename.endsWith(".docx"))
            resId = R.drawable.file_doc_gray;
        else if (filename.endsWith(".apk"))
            resId = R.drawable.file_apk_gray;
        else if (filename.endsWith(".mp3") || filename.endsWith(".wma") || filename.endsWith(".wav") || filename.endsWith(".m4a")
                || filename.endsWith(".amr"))
            resId = R.drawable.file_audio_frequency_gray;
        else if (filename.endsWith(".xlsx") || filename.endsWith(".xls") || filename.endsWith(".xlt"))
            resId = R.drawable.file_excel_gray;
        else if (filename.endsWith(".pdf"))
            resId = R.drawable.file_pdf_gray;
        else if (filename.endsWith(".ppt") || filename.endsWith(".pptx"))
            resId = R.drawable.file_ppt_gray;
        else if (filename.endsWith(".txt"))
            resId = R.drawable.file_txt_gray;
        else if (filename.endsWith(".mp4") || filename.endsWith(".rm")
                || filename.endsWith(".rmvb") || filename.endsWith(".avi") || filename.endsWith(".wmv")
                ||filename.endsWith(".3gp"))
            resId = R.drawable.file_videos_gray;
        else if (filename.endsWith(".vcf"))
            resId = R.drawable.file_vcf_gray;
        else if (filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".jpg")
                || filename.endsWith(".JPG"))
            resId = R.drawable.file_pic_gray;
        else if (!TextUtils.isEmpty(filename) && (filename.matches(".*.enc..") || filename.matches(".*.enc") || filename.matches(".*.asc")))
            resId = R.drawable.pgp_file_g;
        return resId;
    }
	
	public static int getWhiteFileIcon(String filename) {
        // Same order and matching rules as getGrayFileIcon, returning the white icon set.
        int resId = R.drawable.file_unknown_white;
        if (filename == null)
            return resId;
        if (filename.endsWith(".zip") || filename.endsWith(".rar"))
            resId = R.drawable.file_zip_file_white;
        else if (filename.endsWith(".doc") || filename.endsWith(".docx"))
            resId = R.drawable.file_doc_white;
        else if (filename.endsWith(".apk"))
            resId = R.drawable.file_apk_white;
        else if (filename.endsWith(".mp3") || filename.endsWith(".wma") || filename.endsWith(".wav") || filename.endsWith(".m4a")
                || filename.endsWith(".amr"))
            resId = R.drawable.file_audio_frequency_white;
        else if (filename.endsWith(".xlsx") || filename.endsWith(".xls") || filename.endsWith(".xlt"))
            resId = R.drawable.file_excel_white;
        else if (filename.endsWith(".pdf"))
            resId = R.drawable.file_pdf_white;
        else if (filename.endsWith(".ppt") || filename.endsWith(".pptx"))
            resId = R.drawable.file_ppt_white;
        else if (filename.endsWith(".txt"))
            resId = R.drawable.file_txt_white;
        else if (filename.endsWith(".mp4") || filename.endsWith(".rm") || filename.endsWith(".rmvb")
                || filename.endsWith(".avi") || filename.endsWith(".wmv") ||filename.endsWith(".3gp"))
            resId = R.drawable.file_videos_white;
        else if (filename.endsWith(".vcf"))
            resId = R.drawable.file_vcf_white;
        else if (filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".jpg")
                || filename.endsWith(".JPG"))
            resId = R.drawable.file_pic_white;
        else if (!TextUtils.isEmpty(filename) && (filename.matches(".*.enc..") || filename.matches(".*.enc") || filename.matches(".*.asc")))
            resId = R.drawable.pgp_file_w;   
        return resId;
    }
	
	/**
     * Get mms_panel_item mimetype label resid by its mimetype
     * 
     * @param mimeType
     * @return
     */
    public static int getMimeTypeLabelRes(String mimeType) {
    	// The label stays "other" for null and for any type no branch below matches.
    	int labelRes = R.string.em_other;
    	
    	if (mimeType != null) {
    		if (mimeType.startsWith("image/")) {
    			labelRes = R.string.em_type_picture;
    		} else if (mimeType.startsWith("video/")) {
    			labelRes = R.string.em_attach_video;
    		} else if (mimeType.startsWith("audio/")) {
    			labelRes = R.string.em_music;
    		} else if (mimeType.startsWith("text/") ||
    				mimeType.startsWith("chemical/x-") ||
    				mimeType.startsWith("application/vnd.ms-") ||
    				mimeType.startsWith("application/vnd.openxmlformats-officedocument") ||
    				mimeType.startsWith("application/vnd.oasis.opendocument") ||
    				mimeType.startsWith("application/vnd.sun.xml") ||
    				mimeType.equals("application/pdf") ||
    				mimeType.equals("application/rtf") ||
    				mimeType.equals("application/msword") ||
    				mimeType.equals("application/msaccess") ||
    				mimeType.equals("application/postscript") ||
    				mimeType.equals("application/xml") ||
    				mimeType.startsWith("application/") && mimeType.endsWith("+xml")) {
    			labelRes = R.string.em_document;
    		} else if (mimeType.equals("application/vnd.android.package-archive") ||
    				mimeType.equals("application/x-msi") ||
    				mimeType.equals("application/x-cab") ||
    				mimeType.equals("application/zip") ||
    				mimeType.equals("application/rar") ||
    				mimeType.equals("application/x-tar") ||
    				mimeType.equals("application/x-gtar-compressed") ||
    				mimeType.equals("application/java-archive") ||
    				mimeType.equals("application/x-debian-package") ||
    				mimeType.equals("application/x-redhat-package-manager") ||
    				mimeType.equals("application/x-7z-compressed") ||
    				mimeType.equals("application/x-apple-diskimage") ||
    				mimeType.equals("application/x-iso9660-image")) {
    			labelRes = R.string.em_compressed_pkg;
    		}
    	}
    	
        return labelRes;
    }
    
    public static String getMimeTypeFromUrl(String url) {
    	
    	MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
    	String mimeType = "*/*";
    	if(mimeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(url))){
    	 mimeType = mimeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    	}
    	return mimeType;
    }
    
    public static File getExternalStorageDir(){
    	
    	// Without the variable (hosts other than the device), the storage Environment names.
    	File file = getEnvDir("EXTERNAL_STORAGE", android.os.Environment.getExternalStorageDirectory().getPath());
    	return isEmptyDir(file) ? null : file;
    }
    public static File getSecondaryStorageDir(){
    	// "/mnt/extSdCard" is the fallback path when the variable is absent.
    	File file = getEnvDir("SECONDARY_STORAGE", "/mnt/extSdCard");
    	
    	return isEmptyDir(file) ? null : file;
    }
    
    /**
     * If no files in directory, we believe it is an empty directory
     * @param directory
     * @return true/false
     */
    private static boolean isEmptyDir(File directory){
    
    	// listFiles returns null when the path is not a directory or cannot be read, so missing
    	// and unreadable paths both count as empty.
    	File[] files = directory.listFiles();
    	return files == null || files.length <=0;
    }    
    
    private static File getEnvDir(String envDir, String def){
    	String secondaryStorageDir = System.getenv(envDir);
    	
    	
        if(secondaryStorageDir != null){
        	// The variable may hold several paths separated by colons, and only the first is used:
        	// "/storage/sdcard1:/storage/usb" gives "/storage/sdcard1".
        	secondaryStorageDir =  secondaryStorageDir.split(":")[0];
        }
    	
        File file = secondaryStorageDir == null ? new File(def) : new File(secondaryStorageDir);
        
        return file;
    }
    
    public static int getOrderType(Context context){
    	// Sort settings stored through HomeSettings' int helpers; type and direction both default
    	// to 0.
    	return HomeSettings.getInt2(context, "ralvoto_order_type_key", 0);
    }
    
    public static void setOrderType(Context context, int type){
    	HomeSettings.putInt2(context, "ralvoto_order_type_key", type);
    }
    
    
    public static int getOrderDirection(Context context){
    	return HomeSettings.getInt2(context, "ralvoto_order_direction_key", 0);
    }
    
    public static void setOrderDirection(Context context, int dir){
    	HomeSettings.putInt2(context, "ralvoto_order_direction_key", dir);
    }
    
    /**
     * Only a true result sticks; while it is false, each call queries the telephony service again.
     */
    private static boolean smsCapable = false;// cached: whether the device can handle sms
    public static boolean hasSmsCapability(Context context){
    	if(!smsCapable){
    		TelephonyManager manager = 
        			(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        	
        	// Any phone radio type counts as capable; without one, isSmsCapable is tried by
        	// reflection.
        	smsCapable = TelephonyManager.PHONE_TYPE_NONE != manager.getPhoneType()
        			|| querySmsCapable(context);
	    	}
    	return smsCapable;
    }
    
    private static boolean querySmsCapable(Context context){
    	boolean smsCapable_ = false;
    	
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	try {
			// Reflective lookup; a missing method or any failure during the call leaves the result
			// false.
			Method getMethod = TelephonyManager.class.getMethod("isSmsCapable");
			smsCapable_ = getMethod != null ? (Boolean)getMethod.invoke(tm) : false;
		}catch (NoSuchMethodException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (IllegalAccessException e) {
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return smsCapable_;
    }
    
    /**
     * Get the key server
     * @param context
     * @return
     */
    public static String getKeyServer(Context context){
    	// The resource default applies until setKeyServer stores a value.
    	return getStringPref(context, "keyserver", context.getResources().getString(R.string.em_default_key_server));
    }
    
    public static String getDefaultKeyServer(Context context){
    	return context.getResources().getString(R.string.em_default_key_server);
    }
    
    public static void setKeyServer(Context context, String server){
    	saveStringPref(context, "keyserver", server);
    }
    
    /**
	 * Pgp delete encrypted file option
	 * 
	 * @param context
	 * @return isDelete
	 */
	public static boolean isPgpDeleteFile(Context context) {
		return getBooleanPref(context, "pgp_delete_file_option", false);
	}
	
	public static void setPgpDeleteFile(Context context, boolean enabled) {
		saveBooleanPref(context, "pgp_delete_file_option", enabled);
	}
	/**
	 * Pgp new message preference in phone contacts
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNotInContacts(Context context) {
		return getBooleanPref(context, "not_in_contacts", false);
	}
	
	public static void setNotInContacts(Context context, boolean enabled) {
		saveBooleanPref(context, "not_in_contacts", enabled);
	}
	
	/**
	 * Pgp delete file time
	 * 
	 * @param context
	 * @return the time in milliseconds
	 */
	public static long getPgpDeleteFileTime(Context context) {
		// The default of 600000 ms is ten minutes.
		return getLongPref(context, "pgp_delete_file_time", 600000);
	}
	
	public static void setPgpDeleteFileTime(Context context, long time) {
		saveLongPref(context, "pgp_delete_file_time", time);
	}
	
	public static String[] getStoredAccounts(Context context){
		// A new helper is created on each call to read the stored accounts.
		return new RalvotoIdDbHelper(context).getAccounts();
	}
	
	public static String [] getAccountCredentials(Context context){
		// Slot 0 holds the email lower-cased with Locale.US, or null; slot 1 holds the password,
		// or null.
		String credentials [] = new String[2];
		String email  = MessageStatusWriter.getString(context, "ralvoto_email_key",(String)null);
		if(!TextUtils.isEmpty(email)){
			credentials[0] = email.toLowerCase(Locale.US);
		}
		credentials[1] = MessageStatusWriter.getString(context, "ralvoto_pass_key",(String)null);
		return credentials;
	}
	
	public static String getRegisterNickname(Context context){
		return MessageStatusWriter.getString(context, "ralvoto_register_nickname_key", (String)null);
	}
	
	public static void setRegisterNickname(Context context, String nickname){
		MessageStatusWriter.putString(context, "ralvoto_register_nickname_key", nickname);
	}
	
	public static String getEmail(Context context){
		String email = MessageStatusWriter.getString(context, "ralvoto_email_key",(String)null);
		if(!TextUtils.isEmpty(email)){
			return email.toLowerCase(Locale.US);
		}
		return email;
	}
	
	public static void saveCredentials(Context context,String email, String password){
		// The email is stored lower-cased with Locale.US so later reads match however it was
		// typed; the password key is removed or written by the same email test.
		if(TextUtils.isEmpty(email)){
			MessageStatusWriter.remove(context, "ralvoto_email_key");
		}else{
			MessageStatusWriter.putString(context, "ralvoto_email_key", email.toLowerCase(Locale.US));
		}
		
		if(TextUtils.isEmpty(email)){
			MessageStatusWriter.remove(context, "ralvoto_pass_key");
		}else{
			MessageStatusWriter.putString(context, "ralvoto_pass_key", password);
		}
	}
	public static void saveImsiAndNumber(Context context, String imsi, String myNumber){
		// A usable number (not empty and not the text "null") empties the HomeSettings copy that
		// getMyNumber falls back to; both MessageStatusWriter values are then written
		// unconditionally.
		if(!TextUtils.isEmpty(myNumber) && !"null".equals(myNumber)){
			HomeSettings.putString2(context, "ralvoto_my_number_key", "");
		}
		MessageStatusWriter.putString(context, "ralvoto_imsi_key", imsi);
		MessageStatusWriter.putString(context, "ralvoto_my_number_key", myNumber);
	}
	
	public static String getMyNumber(Context context){
		// The MessageStatusWriter copy wins; an empty value falls back to the HomeSettings copy,
		// and "" results when neither is set.
		String number = MessageStatusWriter.getString(context, "ralvoto_my_number_key","");
		if(TextUtils.isEmpty(number)){
			number = HomeSettings.getString2(context, "ralvoto_my_number_key","");
		}
		return number;
	}
	
	public static String getSubscriberId2(Context context) {
		String subscriberId2=null;

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the IMSI from the telephony service on each call, unlike getStoredImsi, which
		// returns the saved copy.
		subscriberId2 = manager.getSubscriberId();
		return subscriberId2;
	}
	
	

	public static String getStoredImsi(Context context){
		return MessageStatusWriter.getString(context, "ralvoto_imsi_key",(String)null);
	}
	
	public static void clearMyNumber(Context context){
		// Clears the number in the id database and in the HomeSettings copy.
		new RalvotoIdDbHelper(context).clearNumber();
		HomeSettings.putString2(context, "ralvoto_my_number_key", "");
	}

	
	public static long getDefaultMasterKeyId(Context context) {
		// 0 means no default key has been stored.
		return MessageStatusWriter.getLong(context, "def_master_key_id", Long.valueOf(0L));
	}
	
	public static void setDefaultMasterKeyId(Context context, long keyId) {
		MessageStatusWriter.putLong(context, "def_master_key_id", Long.valueOf(keyId));
	}
	public static File getEncryptedDir(){
		File dir = null;
		// Same variable-first lookup as getEnvDir, but the Environment path is used only when
		// external storage is mounted.
		String externalStorageDir = System.getenv("EXTERNAL_STORAGE");
		
		if(externalStorageDir != null){
			externalStorageDir =  externalStorageDir.split(":")[0];
        } else if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			// Hosts without the EXTERNAL_STORAGE variable: the storage Environment names.
			externalStorageDir = android.os.Environment.getExternalStorageDirectory().getPath();
		}
		
		if(externalStorageDir != null){
			dir = new File(externalStorageDir + "/ralvoto/em/Encrypted");
			// Returns the existing directory, or creates it with its parents; null when it is
			// missing and mkdirs fails.
			if((dir = dir.exists() ? dir : dir.mkdirs() ? dir : null) != null){
				return dir;
			}
		}
		return null;
	}
	
	public static void setFileEditExtension(Context context, Boolean enabled){
    	saveBooleanPref(context, "file_edit_extension", enabled);
    }
    
    public static boolean isFileEditExtension(Context context){
    	return getBooleanPref(context, "file_edit_extension", false);
    }
    
    public static void setLanguage(Context context, String language){
    	MessageStatusWriter.putString(context, "language_key", language);
    }
	
	public static String getLanguage(Context context){
		String[] languageCodes = AccHelper.getLanguageCodes(context);
		String ret = context.getResources().getConfiguration().locale.getLanguage();
		// The last entry of the code list is left out of the matching. If the device language
		// equals none of the others, the loop ends at that last index and the first code is used:
		// with four codes and a device language absent from the first three, i reaches 3 and
		// languageCodes[0] is chosen.
		final int defLanguageCodeIndex = languageCodes.length - 1;
		int i = 0;
		for (; i < defLanguageCodeIndex; i++){
			if (ret.equals(languageCodes[i]))
				break;
		}
		if (i == defLanguageCodeIndex)
			ret = languageCodes[0];
		
		// A language saved with setLanguage overrides the detected one.
		return MessageStatusWriter.getString(context, "language_key", ret);
	}
	/**converg the serverTime to local time*/
	@SuppressWarnings("deprecation")
	public static String convertServerDateToLocal(Context context, String time) {

		String res = time;
		SimpleDateFormat inputformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		SimpleDateFormat outputformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		String datestr = time;
		Date localtime = null;
		String localid = "";
		String gmtstr = "";
		try {
			// The server writes its times in GMT: the string is parsed in GMT, then printed in the
			// device time zone and parsed again there, so the local time is the same instant. Any
			// parse failure returns the input unchanged.
			inputformat.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = inputformat.parse(datestr);
			
			localid = TimeZone.getDefault().getID();
			inputformat.setTimeZone(TimeZone.getTimeZone(localid));
			
            gmtstr = inputformat.format(date);
            localtime = outputformat.parse(gmtstr);
            
            DebugLog.debug("abc","----------datestr:" + datestr + "----------localid:" + localid + "----longtime:" + date.getTime() + "----------gmtstr:" + gmtstr + "----longtime:" + localtime.getTime() );
           
            // The local instant is rendered with formatFullTimestamp's relative forms, such as
            // today or yesterday followed by the time.
            res = formatFullTimestamp(context, localtime.getTime());
            
			} catch (Exception e) {
				e.printStackTrace();
			} 
		
			return res;
		}
	/*the following methods store the user's profile info*/
	public static void setUserNickname(Context context, String nickname){
		// Profile fields are stored through MessageStatusWriter; the getters default to empty
		// strings, except age 20 and gender "a".
		MessageStatusWriter.putString(context,"user_info_nick_name", nickname);
	}
	
	public static String getUserNickname(Context context){
		return MessageStatusWriter.getString(context, "user_info_nick_name", "");
	}
	public static void setUserAvatar(Context context, String avatar){
		MessageStatusWriter.putString(context,"user_info_avatar", avatar);
	}
	
	public static String getUserAvatar(Context context){
		return MessageStatusWriter.getString(context, "user_info_avatar", "");
	}
	public static void setUserAge(Context context, int age){
		MessageStatusWriter.putInt(context,"user_info_age", age);
	}
	
	public static int getUserAge(Context context){
		return MessageStatusWriter.getInt(context, "user_info_age", 20);
	}
	public static void setUserGender(Context context, String gender){
		MessageStatusWriter.putString(context,"user_info_gender", gender);
	}
	
	public static String getUserGender(Context context){
		return MessageStatusWriter.getString(context, "user_info_gender", "a");
	}
	public static void setUserSignature(Context context, String signature){
		MessageStatusWriter.putString(context,"user_info_signature", signature);
	}
	
	public static String getUserSignature(Context context){
		return MessageStatusWriter.getString(context, "user_info_signature", "");
	}
    
	/**
	 * Using Uri to get the file path.
	 * 
	 * @param context
	 * @param uri
	 * @return the file path, or null
	 */
	public static String getFilePathFromUri(Context context, Uri uri){
		String result = null;
		String scheme = uri.getScheme();
        
		// android.resource URIs are queried first; file URIs give their path directly.
		if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
        	
			Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), uri, 
        			null, null, null, null);
        	
        	if (cursor != null) {
        		if (cursor.moveToFirst()) {
		            // Reads the MediaStore data column, which holds a file path for media rows.
		            int columnIndex = cursor.getColumnIndexOrThrow(Images.ImageColumns.DATA);
		            
		            if (columnIndex > -1) {
		                result = cursor.getString(columnIndex);
		            }
	        	}
        	
        		try {
        			// Close errors are ignored; a path already read is kept.
        			cursor.close();
        		} catch (Exception e) {
        		}
        	}
        }else if(ContentResolver.SCHEME_FILE.equals(scheme)){
        	result = uri.getPath();
        }
        
        // Any other scheme, or a first query that found no path, gets a second query on the same
        // URI.
        if (result == null) {
        	
        	Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), uri, 
        			null, null, null, null);
        	
        	if (cursor != null) {
	            if (cursor.moveToFirst()) {
	                int columnIndex = cursor.getColumnIndexOrThrow(Images.ImageColumns.DATA);
	                
	                if (columnIndex > -1) {
	                    result = cursor.getString(columnIndex);
	                }
	            }
	            
	            try {
	            	cursor.close();
	            } catch (Exception e) {
	            }
        	}
        }
        
		return result;
	}
	
	public static String formatLocalDate(String date){
		// Returns "" for null or empty input.
		if (TextUtils.isEmpty(date))
			return "";
		
		String result;
		try{
			date = date.trim();
		 	// The date part is the text before the first space, e.g. year-month-day in
		 	// "year-month-day hour:minute".
		 	String [] dateParts = date.split(" ");
		 	String locale = Locale.getDefault().toString();
		 	
		 	Log.i("LocalDate", "local  "+ locale.toString());
		 	
		 	if(locale.startsWith("zh")){
		 		// Chinese locales keep the raw date part unchanged.
		 		result = dateParts[0];
		 	}else{
		 		
		 		String[] ymd = dateParts[0].split("-");
		 		
		 		Log.i("LocalDate", "data lenght "+ ymd.length);	
		 		
		 		// Anything that "-" does not split into exactly three parts is returned as its raw
		 		// date part.
		 		if(ymd.length != 3){
		 			// date format error, can not be formated.
		 			result = dateParts[0];
		 		}else{
		 			// The Calendar starts at the current moment, and only year, month and day are
		 			// replaced; the time of day does not affect the date-only output.
		 			Calendar c = Calendar.getInstance();
		 			c.set(Calendar.YEAR, Integer.parseInt(ymd[0]));
		 			int month = Integer.parseInt(ymd[1]);
		 			// Month 0 is treated as January, the same as month 1.
		 			if(month != 0){
		 				c.set(Calendar.MONTH, month - 1);
		 			}else{
		 				c.set(Calendar.MONTH, 0);
		 			}
		 			
		 			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ymd[2]));
		 			long dateLong = c.getTimeInMillis();
		 			// Keyed by the whole trimmed input, so inputs that differ only in their time
		 			// are cached separately; cached text keeps the locale that was active when it
		 			// was first formatted.
		 			if(dateStringCache.containsKey(date)){
		 				result = (String)dateStringCache.get(date);
		 			}else{
		 				// Uses the default locale's default date style.
		 				result = java.text.DateFormat.getDateInstance().format(new Date(dateLong));
		 				dateStringCache.put(date, result);
		 			}
		 		}
		 	}
		}catch(Exception e){
            // A number parse error or any other failure returns the trimmed input.
            result = date;
            e.printStackTrace();
        }
        return result;
		
	}
};
