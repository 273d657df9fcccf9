/*
 * Static helpers for a messaging app. They launch call, SMS, contact, file and share screens
 * through intents, and they query contacts, media and the app's own message providers. They also
 * insert and read file-message rows with their image data, normalize phone numbers, and compress,
 * scale and round bitmaps. resolveDialingNumber stores a dialing code under "dialing_Code_key" in
 * HomeSettings. normalizePhoneNumber reads that code to turn local numbers into "+" form, and
 * resolveXmppAddress builds on that normalization. Some state is built lazily and kept for reuse:
 * a typeface, the international-prefix map and two compiled regexes.
 */
package org.ralvoto.messages.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ralvoto.image.drawable.AnimatedDrawable;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.activity.ContactDetailActivity;
import org.ralvoto.messages.activity.GuideRalvotoIdActivity;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.activity.SmsContactsDetailsActivity;
import org.ralvoto.messages.contact.DeliveryStatus;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.pinyin.PinyinCaseType;
import org.ralvoto.messages.pinyin.PinyinFormat;
import org.ralvoto.messages.pinyin.PinyinHelper;
import org.ralvoto.messages.pinyin.PinyinToneType;
import org.ralvoto.messages.pinyin.PinyinVCharType;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.ContactProviderUris;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.RecipientValidator;
import org.ralvoto.messages.ui.UriImage;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.dialog.DialogUtil;

/**
 * Holds only static members; the static caches below live as long as the class is loaded.
 */
public final class MessageUtils {

	/**
	 * Places a call to the number, or opens the dialer with an empty "tel:" URI when the number is
	 * null or blank. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Failures such as
	 * a missing CALL_PHONE permission are only printed.
	 */
	public static void callNumber(Context context, String number) {
        Uri uri = TextUtils.isEmpty(number) || number.trim().length() == 0 ? Uri.parse("tel:") : Uri.parse("tel:" + number);
        try {
            Intent intent = new Intent("android.intent.action.CALL", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * The prefix is the app's own package name, and that package matches its own pattern, so the
	 * check passes for the app itself. The app's custom SENDTO action is therefore tried first.
	 * The platform SENDTO action is used when the custom one throws. A null or blank number opens
	 * a compose screen with no recipient.
	 */
	public static void openSmsApp(Context context, String number) {
        Uri uri = Uri.parse(TextUtils.isEmpty(number) || number.trim().length() == 0 ? "smsto:" : "smsto:" + number);
        if(hasPackageWithPrefix(context, context.getPackageName())){
            try {
                Intent intent = new Intent("org.ralvoto.intent.action7.SENDTO", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }catch (Exception e){
                Intent intent = new Intent("android.intent.action.SENDTO", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }else {
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
	}
	
	/**
	 * The custom action carries the body and an auto-send flag. Both platform SENDTO fallbacks
	 * carry only the recipient URI, without the body.
	 */
	public static void sendSmsWithBody(Context context, String number, String text) {
        Uri uri = TextUtils.isEmpty(number) || number.trim().length() == 0 ? Uri.parse("smsto:") : Uri.parse("smsto:" + number);
        if(isPackageInstalled(context, context.getPackageName())){
            try {
                Intent intent = new Intent("org.ralvoto.intent.action7.SENDTO", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sms_body", text);
                intent.putExtra("auto_send_sms", true);
                context.startActivity(intent);
            }catch (Exception e){
                Intent intent = new Intent("android.intent.action.SENDTO", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }else {
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
	}
	
	/**
	 * Opens the in-app compose screen directly with an explicit intent. No NEW_TASK flag is set,
	 * so the context is expected to be an Activity.
	 */
	public static void openComposeMessage(Context context, String number) {
        Uri uri = TextUtils.isEmpty(number) || number.trim().length() == 0 ? Uri.parse("smsto:") : Uri.parse("smsto:" + number);
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
	}
	
	/**
	 * Uses the old text-only ClipboardManager from android.text; the copied text replaces the
	 * current clip.
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard =
			(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	/**
	 * Always shows a chooser, even when one app handles the URI. Both the inner intent and the
	 * chooser get NEW_TASK so a non-Activity context can start them.
	 */
	public static void openUriChooser(Context context, String uri) {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri dataUri = Uri.parse(uri);
        intent.setData(dataUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
	}
	
	/**
	 * Drops the first seven characters, the length of a "mailto:" prefix, so the uri must carry
	 * that prefix or the address will be cut wrongly. Subject and body are sent empty.
	 */
	public static void sendEmail(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("text/rfc822");  
		String emailReciver = uri.substring(7);
		String emailSubject = "";
		String emailBody = "";   
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailReciver});  
		intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);  
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);   
		context.startActivity(intent); 
	}
	
	/**
	 * Opens the in-app contact editor for result with request code 101. The extras are attached
	 * only when a number is given. The cast to Activity throws for other contexts, and that
	 * exception leads to the platform insert intent. Each setType call there replaces the previous
	 * one, so only the raw_contact type is sent. Failures of the fallback are swallowed.
	 */
	public static void createContact(Context context, String phoneNumber) {
		// Create a new contact
		try {
			Intent intent = new Intent(context, ContactDetailActivity.class);
			if (phoneNumber != null) {
				intent.putExtra("phone", phoneNumber);
				intent.putExtra("creatnewcontact", true);
				intent.putExtra("FROM_RALVOTO_MESSAGE7", true);
				intent.putExtra("return_result", true);
			}
			((Activity) context).startActivityForResult(intent, 101);
		} catch (Exception e) {
			Intent intent = new Intent("android.intent.action.INSERT");
			intent.setType("vnd.android.cursor.dir/person");
			intent.setType("vnd.android.cursor.dir/contact");
			intent.setType("vnd.android.cursor.dir/raw_contact");
			intent.putExtra("phone", phoneNumber);
			try {
				context.startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Strips a "tel:" or "mailto:" scheme so the detail screen receives a bare number or address.
	 */
	public static void openContactDetail(Context context, String contactId) {
		if (contactId.startsWith("tel:")) {
			contactId = contactId.substring("tel:".length());
		} else if (contactId.startsWith("mailto:")) {
			contactId = contactId.substring("mailto:".length());
		}
		
		Intent intent = new Intent(context, SmsContactsDetailsActivity.class);
		intent.putExtra("number", contactId);
		context.startActivity(intent);

	}

	/**
	 * Starts the app's contact picker for result with request code 100. If it cannot start, it
	 * falls back to the platform insert-or-edit screen, prefilled with the number as phone type 2.
	 * Errors from the fallback are swallowed.
	 */
	public static void pickContact(Activity activity, String phoneNumber) {
		try {
			Intent intent = new Intent("org.ralvoto.messages.contactlist.PICK_UP");
			intent.putExtra("hide_title", true);
			activity.startActivityForResult(intent, 100);
		} catch (Exception e) {

			Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/person");
			intent.putExtra("phone", phoneNumber);
			intent.putExtra("phone_type", 2);
			try {
				activity.startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at maximum quality, entirely in memory.
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		return baos.toByteArray();
	}
	
	/**
	 * The prefix parameter is used as an exact package name. Only NameNotFoundException is treated
	 * as "not installed".
	 */
	public static boolean isPackageInstalled(Context context, String prefix) { 
	    PackageManager pm = context.getPackageManager(); 
	    boolean isInstalled = false; 

	    try {     
	        pm.getPackageInfo(prefix, 0); 
	        isInstalled = true; 
	    } catch (PackageManager.NameNotFoundException e) { 
	        isInstalled = false; 
	    }

	    return isInstalled; 
	}

	/**
	 * The id compared against the media rows is the last path segment of the uri. Any exception,
	 * for example from a missing column or a ringtone that cannot be loaded, returns that segment
	 * as the title. A null cursor falls back to the title that RingtoneManager reports.
	 */
	public static String getRingtoneTitle(Context context, Uri uri) {
		String uriStr = uri.toString();
		String uriId = uriStr.substring(uriStr.lastIndexOf("/") + 1);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, null, null,"title_key");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (!uriId.equals(cursor.getString(cursor.getColumnIndex("_id")))) {
						// fall back to the title the ringtone itself reports
						return RingtoneManager.getRingtone(context, uri).getTitle(context);
					}
					uriId = cursor.getString(cursor.getColumnIndex("title"));
				}
				return uriId;
			}
			return RingtoneManager.getRingtone(context, uri).getTitle(context);
		} catch (Exception e) {
			
			return uriId;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads the "title" column of the first row. It returns "" when there is no row, and defers to
	 * getRingtoneTitle only when the query throws. The cursor is closed in every case.
	 */
	public static String getTitleFromUri(Context context, Uri uri) {
		String title = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { "title" }, null, null, null);
			if (cursor != null&&cursor.moveToFirst()) {
				title = cursor.getString(0);
			}

		} catch (Exception e) {
			title = getRingtoneTitle(context, uri);
		} finally {
			
			if (cursor != null)
				cursor.close();
		}

		return title;
	}

	/**
	 * Looks only at built-in (internal) audio flagged as a notification sound and takes the first
	 * match. The Uri is parsed from the "_data" file path, not built as a content URI. It returns
	 * null when nothing matches or the query fails.
	 */
	public static Uri getNotificationSoundUri(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					new String[] { "_data" }, "is_notification = ?",
					new String[] { "1" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return Uri.parse(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// add for name search,phone number search
	public static final String[] contactDataColumns = new String[] {
			"contact_id", "display_name", "data1", "sort_key", "data4" };
	/**
	 * Projection for phone and email data rows. getEmailContactsMap reads it by index: 0 is _id, 1
	 * is contact_id, 2 is data2, 3 is data1.
	 */
	public static final String[] contactDataColumnsFull = new String[] {
			"_id", "contact_id", "data2", "data1", "data3", "display_name", "data4" };
	public static final String[] contactColumns = new String[] { "_id",
			"display_name", "sort_key", "starred" };
	public static final String[] contactColumnsWithLabel = new String[] {
			"_id", "display_name", "sort_key", "starred", "phonebook_label" };
	public static final String[] contactIdAndName = new String[] { "_id",
			"display_name" };

	/**
	 * Projection used by getLatestCreation, which orders rows by creation.
	 */
	public static final String[] keyRingColumns = new String[] { "_id",
			"master_key_id", "creation" };

	/**
	 * First queries phone rows with exactly this number and re-checks equality before taking the
	 * contact id. If that finds nothing and no name was given, the name is taken from a number
	 * lookup. It then searches contacts by exact display name. It returns null when neither search
	 * matches. The cursor variable is reused, which is why the first cursor is closed in its own
	 * finally.
	 */
	public static String findContactId(Context context, String address,
			String name) {
		Cursor cursor = null;
		String contactId = null;
		String[] projection = new String[] {  
			    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,   
			    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  
			    ContactsContract.CommonDataKinds.Phone.NUMBER  
		};

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;  
    	try {
			cursor = context.getContentResolver().query(uri, projection,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
					new String[] { address }, null);
			if (cursor != null) {
				String phoneNum;
				while (cursor.moveToNext()) {
					phoneNum = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (address.equals(phoneNum)) {
						contactId = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (contactId == null && name == null) {
			name = findContactNameByNumber(context, address);
		}

		// fall back to a lookup by display name
		if (contactId == null && name != null) {
			projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
			try {
				cursor = context.getContentResolver()
						.query(ContactsContract.Contacts.CONTENT_URI,
								projection,
								ContactsContract.Contacts.DISPLAY_NAME + " = ?",
								new String[] { name }, null);
				if (cursor != null) {
					String contactName;
					while (cursor.moveToNext()) {
						contactName = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						if (name.equals(contactName)) {
							contactId = cursor.getString(cursor
									.getColumnIndex(ContactsContract.Contacts._ID));
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return contactId;
	}

	/**
	 * PhoneLookup's filter URI lets the contacts provider do its own number matching, so
	 * formatting differences can still match. Only the first row's display name is used. On error
	 * the cursor is closed at once and null is returned.
	 */
	public static String findContactNameByNumber(Context context, String address) {
		Cursor cursor = null;
		String contactName = null;
		String[] projection = new String[] {  
		    ContactsContract.PhoneLookup._ID,  
		    ContactsContract.PhoneLookup.DISPLAY_NAME,
		    ContactsContract.PhoneLookup.NUMBER
		};
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
		try {
			cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				contactName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return contactName;
	}

	// get all the emails of a contact item
	public static List getContactEmails(Context context, String contactId) {

		Cursor cursor = null;
		List emailList = new ArrayList();
		String[] columns = new String[] { "_id", "data4", "contact_presence",
				"contact_id", "data1", "display_name" };
		try {
			cursor = SqliteWrapper.query(
					context,
					context.getContentResolver(),
					ContactsContract.Data.CONTENT_URI,
					columns,
					"UPPER(contact_id)=UPPER(?) AND mimetype='vnd.android.cursor.item/email_v2'",
					new String[] { contactId }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					String email = cursor.getString(4);
					
					if (!isEmailAddress(email)){
						continue;
					}
					
					emailList.add(email);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return emailList;
	}

	/**
	 * Scans every installed package. The pattern is the prefix followed by any characters other
	 * than a dot, up to the end. With prefix "a.b" it accepts "a.b" and "a.bx" but not "a.b.c".
	 * The prefix itself is read as a regex.
	 */
	private static boolean hasPackageWithPrefix(Context context, String prefix){    
	
	boolean isInstalled = false;    
	String reg= prefix+ "[^\\.]*$";  
	List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0); 
	    for(PackageInfo packageInfo : packages) {  
	        if(Pattern.matches(reg, packageInfo.packageName)){   
	               isInstalled = true;
	            break;   
           }      
	    }
	    return isInstalled;

	}

	/**
	 * Without a contact name it goes straight to the SMS contact details. Otherwise it looks up
	 * the contact id three times: with the number as given, with "+86" removed, and then with
	 * every "+" removed. For "+4412" those forms are "+4412", "+4412" and "4412". A found id opens
	 * ContactDetailActivity, and if that fails it falls back to the SMS details. Only that
	 * fallback and the no-name or no-id cases reach startActivityForResult with request code 111.
	 */
	public static void openContactOrSms(Activity activity, String contactName, String number) {
		String contactId = null;
		String countryCode = "";
		
		Intent intent;
		if (null == contactName) {
			intent = new Intent(activity, SmsContactsDetailsActivity.class);
			intent.putExtra("number", number);
		} else {
			contactId = findContactId(activity, number, contactName);
			if (null == contactId) {
				countryCode = number.replace("+86", "");
				contactId = findContactId(activity, countryCode, contactName);
			}
			
			if (null == contactId) {
				countryCode = countryCode.replace("+", "");
				contactId = findContactId(activity, countryCode, contactName);
			}
			
			if (null != contactId) {
				intent = new Intent(activity, ContactDetailActivity.class);

				intent.putExtra("CONTACT_ID", contactId);
				intent.putExtra("FROM_RALVOTO_MESSAGE7", true);
				intent.putExtra("FROM_FLAG_NUMBER", number);

				try {
					activity.startActivity(intent);
					return;
				} catch (Exception e) {
					intent = new Intent(activity,
							SmsContactsDetailsActivity.class);
					intent.putExtra("number", number);
				}
			} else {
				intent = new Intent(activity, SmsContactsDetailsActivity.class);
				intent.putExtra("number", number);
			}
		}
		activity.startActivityForResult(intent, 111);
	}
	
	/**
	 * Cached font shared by all callers, loaded once from the assets.
	 */
	private static Typeface typeface;
	/**
	 * Loads through the application context so the cached typeface does not hold on to an
	 * Activity.
	 */
	public static Typeface getTypeface(Context context) {
		if (typeface == null){
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Helvetica.ttf");//加载font
		}
		return typeface;
	}
	
	/**
	 * Crops the bitmap to a square, keeping the top for portrait images and the horizontal center
	 * for landscape ones, then clips it to a circle. For 200x100, roundPx is 50 and clip is 50, so
	 * source columns 50 to 150 are drawn into a 100x100 output. It returns null for a null input
	 * or when the output bitmap cannot be allocated.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		
    	if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			if (width <= height) {
				roundPx = width / 2;
				top = 0;
				bottom = width;
				left = 0;
				right = width;
				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2;
				float clip = (width - height) / 2;
				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;
				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}

			Bitmap output = null;
			try {
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
				// return null instead of crashing.
				output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				return output;
			} catch (OutOfMemoryError e) {
				return output;
			}
			final Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			final Rect dst = new Rect((int) dst_left, (int) dst_top,
					(int) dst_right, (int) dst_bottom);
			final RectF rectF = new RectF(dst);

			paint.setAntiAlias(true);// 设置画笔无锯齿

			canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

			final int color = 0xff424242;
			paint.setColor(color);
			// The rounded rectangle is the mask; with a radius of half the side it becomes a full
			// circle.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式

			canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

			return output;
		} else {
			return null;
		}

    } 
	
	/**
	 * Reports whether an active network exists and is available. It returns false when there is no
	 * active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo() .isAvailable():false;
	
	}

	/**
	 * Shows a single-button error dialog: 0 is passed as the negative text id and no listeners are
	 * set.
	 */
	public static void showNetworkErrorDialog(Context context) {
		DialogUtil.showDialog(context,// 这里需要传入上下文
		context.getResources().getString(R.string.em_network_error), // 对话框标题
		context.getResources().getString(R.string.em_network_error_descrip), // 对话框内容
		R.string.ok_button, // 确定按钮的文字
		null, // 这里是点击确定按钮之后的回调接口。 
		0,// 取消按钮的文字
		null); // 点击取消按钮之后的回调接口
	}
	
	/**
	 * The listener runs only on the positive (yes) button; the negative button has none.
	 */
	public static void showCancelActivateDialog(Context context,View.OnClickListener listener) {
		DialogUtil.showDialog(context,// 这里需要传入上下文
				context.getResources().getString(R.string.em_cancel_activate), // 对话框标题
				context.getResources().getString(R.string.em_cancel_activate_content), // 对话框内容
				R.string.em_cancel_activate_yes, // 确定按钮的文字
				listener, // 这里是点击确定按钮之后的回调接口。
				R.string.em_cancel_activate_no,// 取消按钮的文字
				null); // 点击取消按钮之后的回调接口
	}
	
	/**
	 * Opens the service web page in a browser. The client id and the default locale are passed as
	 * query parameters.
	 */
	public static void openWebsite(Context context)
	{
		String web_site = "http://m.messenger.example/?clientID="
				+ AccountHelper.getClientId(context)
				+ "&locale=" + Locale.getDefault().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_site));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}
	
	/**
	 * Reads the channel name from the application meta-data. A missing package entry, missing
	 * meta-data or missing key all give a fixed default name, so the result is never null.
	 */
	public static String getChannelName(Context context) {
		ApplicationInfo appinfo = null;
		String strChannelName = null;
		
		try {
			appinfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (appinfo != null && appinfo.metaData != null) {
			strChannelName = appinfo.metaData.getString("RALVOTO_CHANNEL");
		}
		
		if (strChannelName == null) {
			strChannelName = "google";
		}
		
		return strChannelName;
	}
	
	/**
	 * Keys HMAC-MD5 with the key bytes and signs the data bytes, both encoded in the platform
	 * default charset. It returns 32 lowercase hex characters, two per byte of the 16-byte digest.
	 * Any crypto failure is rethrown unchecked.
	 */
	public static String hmacMd5(String data, String key) {
        try {
            byte[] keyBytes = key.getBytes();

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(secretKey);

            byte[] value = mac.doFinal(data.getBytes());

            return toHexString(value);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Masking with 0xFF keeps negative bytes from sign-extending, so byte -85 becomes 171, written
     * "ab". Single digits are zero-padded, so 5 becomes "05". Strings are concatenated in a loop,
     * which is fine for short digests.
     */
    private static String toHexString(byte[] b) {
        String ret = "";
        int len = b.length;
        for (int i = 0; i < len; i++) {
            String c = Integer.toHexString(b[i] & 0xFF);
            if (c.length() == 1) {
                ret += "0" + c;
            } else {
                ret += c;
            }
        }
        return ret;
    }
	
	/**
	 * Asks the XMPP server which number is bound to roomKey. If the server has no mapping and a
	 * number was given, it binds that number and returns it. If the room is mapped, it stores the
	 * server's number with the stored IMSI and records its dialing code. If the server answers but
	 * roomKey is absent, it clears the stored number when no SIM is present. Every other path
	 * returns null.
	 */
	public static String resolveDialingNumber(Context context, String auth,
			String number, String roomKey, String xmppServer) {
		int dialingCodeLength = 5;
		MapResult result = XmppUtils.lookupNumber(roomKey, auth, auth, xmppServer);
		if (result != null && result.getResultCode() == ResultCode.TYPE_OK) {
			HashMap map = result.getMap();
			if ((map == null || map.size() <= 0) && !TextUtils.isEmpty(number)) {
				String owner = number;
				XmppUtils.bindNumber(roomKey, auth, owner, xmppServer);
				return number;
			}
			if (map != null && map.containsKey(roomKey)) {
				String aString = (String) map.get(roomKey);
				if (aString == null) {
					return null;
				} else {
					number = aString;
					MessageUtils2.saveImsiAndNumber(context, MessageUtils2.getStoredImsi(context), number);
				}

				if (!TextUtils.isEmpty(number)) {
					// Numbers under five characters are rejected, because the prefix search below
					// takes up to four digits after the leading character.
					if (number.length() < 5) {
						return null;
					} else {
						// find the dialing code by trying prefixes of decreasing length
						String sb = null;
						// Tries the longest candidate first: for "+8613912" the candidates are
						// "8613", "861", "86", "8" and, at i equal to 1, the empty string. The
						// first one the country list accepts is stored under "dialing_Code_key",
						// which normalizePhoneNumber reads later. A read error on one candidate
						// only skips that candidate.
						for (int i = dialingCodeLength; i > 0; i--) {
							try {
								sb = String.valueOf(number.substring(1, i));
								if (DialingCodeParser.hasDialingCode(
										context.getResources().openRawResource(R.raw.countrylist),
										sb)) {
									HomeSettings.putString2(
											context, "dialing_Code_key",
															sb);
									return number;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			} else {
				String mIMSI = MessageUtils2.getSubscriberId2(context);
				boolean isSimReady = isSimReady(context);
				if (!isSimReady) {
					MessageUtils2.saveImsiAndNumber(context, mIMSI, "");
				}
			}
		}
		return null;
	}
	
	/**
	 * Maps "+<dialing code>" to the international call prefix dialled from that country. It is
	 * filled on the first normalizePhoneNumber call and kept after that.
	 */
	private static final HashMap countryCodeMap = new HashMap();
	
	/**
	 * The condition holds only for a non-null, non-empty number that has no leading "+" and is not
	 * an email address. Anything else is returned unchanged.
	 */
	public static String normalizePhoneNumber(Context context, String number) {
		// Numbers starting with "+" and e-mail addresses are left unchanged.
		if (null != number && !"".endsWith(number) && !number.startsWith("+") && !isEmailAddress(number)) {
			String newNumber = new String (number);
			// The number is to be formated. Now check the local dialing code.
			String sb = HomeSettings.getString2(context, "dialing_Code_key", "");
			// Falls back to the country of the default locale, found in the raw country list, and
			// stores the result for later calls. If parsing fails, "1" is used without being
			// stored.
			if (TextUtils.isEmpty(sb)) {
				// no dialing code found. Take the system default.
				try{
				 sb = DialingCodeParser.findDialingCode(context.getResources().openRawResource(
								R.raw.countrylist), Locale.getDefault().getCountry());
				 HomeSettings.putString2(context, "dialing_Code_key", sb);
				}catch (Exception e) {
					sb = "1";
				}
				
			}
			if (!TextUtils.isEmpty(sb)) {
				// Replace the international call prefix with "+",
				// otherwise trim away the leading "0" and add the dialing code
				if (countryCodeMap.size() <= 0) {
					countryCodeMap.put("+1", "011");// 美国
					countryCodeMap.put("+47", "095");// 挪威
					countryCodeMap.put("+46", "009");// 瑞典
					countryCodeMap.put("+7", "810");// 俄罗斯
					countryCodeMap.put("+995", "810");// 格鲁吉亚
					countryCodeMap.put("+998", "810");// 乌兹别克斯坦
					countryCodeMap.put("+993", "810");// 土库曼斯坦
					countryCodeMap.put("+375", "810");// 白罗斯
					countryCodeMap.put("+380", "810");// 乌克兰
					countryCodeMap.put("+381", "99");// 塞尔维亚
					countryCodeMap.put("+886", "002");// 台湾
					countryCodeMap.put("+852", "001");// 香港
					countryCodeMap.put("+62", "001");// 印度尼西亚
					countryCodeMap.put("+81", "001");// 日本
					countryCodeMap.put("+66", "001");// 泰国
					countryCodeMap.put("+679", "05");// 斐济
					countryCodeMap.put("+82", "001");// 韩国
					countryCodeMap.put("+65", "001");// 新加坡
					countryCodeMap.put("+675", "05");// 巴布亚新几内亚
					countryCodeMap.put("+976", "001");// 蒙古
					countryCodeMap.put("+673", "01");// 文莱达鲁萨兰
					countryCodeMap.put("+254", "000");// 肯尼亚
					countryCodeMap.put("+234", "009");// 尼日利亚
					countryCodeMap.put("+27", "09");// 南非
					countryCodeMap.put("+237", "11");// 喀麦隆
					countryCodeMap.put("+235", "15");// 乍得
					countryCodeMap.put("+236", "19");// 中非共和国
					countryCodeMap.put("+57", "005"); // 哥伦比亚
					countryCodeMap.put("+1809", "011"); // 多米尼加
					countryCodeMap.put("+595", "002");// 巴拉圭
					countryCodeMap.put("+53", "119"); // 古巴
					countryCodeMap.put("+1473", "011");// 格林纳达
					countryCodeMap.put("+61", "0011");// 澳大利亚
					countryCodeMap.put("+679", "05");// 斐济
					countryCodeMap.put("+1671", "011");// 关岛
				}
				// Codes missing from the map use "00". For code "1", "01144123" loses its "011"
				// and becomes "+44123". For code "49", "0301234" has no "00" prefix, so its
				// leading zero is dropped, giving "+49301234". The map values are digit-only, so
				// using them as regexes matches them literally.
				Object obj = countryCodeMap.get("+" + sb);
				String replacedByCode = obj == null ? "00" : (String) obj;
				newNumber = newNumber.replaceFirst("^" + replacedByCode, "+");
				if (newNumber.startsWith("+")) {
					number = newNumber;
				} else {
					// trim away the leading "0"
					while (newNumber.indexOf("0") == 0) {
						newNumber = newNumber.substring(1);
					}
					number = "+" + sb + newNumber;
				}

				
			}
		}
		return number;
	}
	
	/**
	 * Accepts anything MmsAllUris treats as a phone number, plus any string of 11 to 16 characters
	 * whatever its content.
	 */
	public static boolean isValidPhone(String phoneNumber) {
		
		return MmsAllUris.isPhoneNumber(phoneNumber) || (phoneNumber.length() >= 11 && phoneNumber.length() <= 16);
	}
	
	/**
	 * The '@' check rejects most inputs cheaply before the address is extracted, for example from
	 * a "Name <addr>" form, and validated.
	 */
	public static boolean isEmailAddress(String address) {
		if (address == null || TextUtils.indexOf(address, '@') == -1) {
			return false;
		}

		String extractedAddress = Conversation.extractAddress(address);

		return (MmsAllUris.isEmailAddress(extractedAddress));
	}
	
	// 发送引导通知广播方法
	public static void sendRalvotoIdTipsBroadcast(Context context, int status) {
		Intent i = new Intent();
		i.setAction("org.ralvoto.messages.RALVOTO_ID_TIPS_ACTION");
		i.putExtra("status", status);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}

	/**
	 * Reports download progress for the file identified by its digest. process and fileSize are
	 * both longs, so receivers read them with getLongExtra.
	 */
	public static void sendCloudDownloadBroadcast(Context context, long fileSize, long process, int tag, String file_digest) {
		Intent i = new Intent();
		i.setAction("org.ralvoto.messages.cloud_down_loader_ACTION");
		i.putExtra("process", process);
		i.putExtra("tag", tag);
		i.putExtra("file_digest", file_digest);
		i.putExtra("fileSize", fileSize);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}

    public static int pxToSp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Divides by scaledDensity, which gives pixels to sp. Example: 32 at density 2 gives 16.
        return (int) (px / scale + 0.5f);
    }

	// Saves the bitmap as JPEG, lowering quality and then size until the file fits the limit
	public static String saveCompressedBitmap(Context context, Bitmap bitmap) {
		// The limit is 10 MB, or 1 GB for the full version, which in practice rarely forces a
		// second attempt.
		int maxSize = 10 * 1024 * 1024;
		if (MessageUtils2.isFullVersion(context)) {
			maxSize = 1024 * 1024 * 1024;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The name is generated only to get an image MIME type, so the bitmap lands in the
		// pictures folder. It returns null when storage is unavailable: the path would be null and
		// the directory cannot be created.
		String ralvotoDirectory = getRalvotoDirectoryFor(getMimeType(generateFileName()), false, false);
		File dir = new File(ralvotoDirectory);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		int quality = 100;
		try {
			// Each failed attempt deletes its file and retries under a new name. Quality falls by
			// a factor of 0.8: 100, 80, 64, 51, 40, 32, 25. After a failure at quality 25, which
			// is under 30, the bitmap shrinks to 80% per side and quality resets to 80. An I/O
			// error ends the loop and returns null.
			while (true) {
				String newName = dir.getAbsolutePath() + "/" + generateFileName();
				File file = new File(newName);
				file.getName();
				// Each attempt's stream is closed once the bitmap has been written.
				FileOutputStream outStream = createFileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
				outStream.flush();
				outStream.close();
				if (file.length() <= maxSize) {
					return file.toString();
				}
				file.delete();
				if (quality < 30) {
					width = (int) (width * 0.8);
					height = (int) (height * 0.8);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
					quality = 80;
				} else {
					quality = (int) (quality * 0.8);
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Makes up to five bind attempts and stops at the first one bindService accepts. A false
	 * result means all five were refused.
	 */
	public static boolean bindXmppService(Context context, ServiceConnection conn) {
		boolean success = false;
		int tryCount = 0;
		while (success != true && tryCount < 5) {
			// The service is the app's own; naming the package makes the intent explicit.
			success = context.bindService(new Intent(
							"org.ralvoto.messages.xmpp.RalvotoXMPPAction").setPackage(context.getPackageName()), 
					conn, Context.BIND_AUTO_CREATE);
			tryCount++;
		}
		return success;
	}

	/**
	 * Asks this app's own receivers to retry the XMPP connection.
	 */
	public static void sendXmppRetryBroadcast(Context context) {
		Intent i = new Intent();
		i.setAction("org.ralvoto.messages.XMPP_RETRY_CONN_ACTION");
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}

	/**
	 * Returns the text after the last dot of the filename, or the filename
	 * itself if there is none.
	 */
	public static String getFileExtension(String filename) {
		// For "a.txt" it returns "txt". "a." and "abc" come back unchanged, because a trailing dot
		// does not count as an extension.
		if (filename == null || filename.length() <= 0)
			return filename;

		int dot = filename.lastIndexOf(".");
		if (dot >= 0 && dot < filename.length() - 1)
			return filename.substring(dot + 1);

		return filename;
	}
	
	/**
	 * Creates only the immediate parent directory with mkdir, not a whole path, then gives it mode
	 * 0771: read, write and search for owner and group, search only for others. The file mode is
	 * set after the stream opens, because opening it creates the file.
	 */
	private static FileOutputStream createFileOutputStream(File file)
	    	throws FileNotFoundException {
	    	File parent = file.getParentFile();
	    	parent.mkdir();
			FileDeleter.setPermissions(parent.getPath(), 0771);
	    	FileOutputStream stream = new FileOutputStream(file, false);
	    	setFilePermission(file.getPath());
	    	return stream;
	}

	/**
	 * Mode 0666 lets owner, group and others read and write the file.
	 */
	public static void setFilePermission(String path) {
		FileDeleter.setPermissions(path, 0666);
	}

	/**
	 * Copies each entry into HomeSettings with the setter that matches its boxed type. Values of
	 * other types are ignored. Two screen-locker sound keys are stored under their messages
	 * counterparts, so those settings apply to this app.
	 */
	public static void saveSettingsMap(Context context, Map map) {
		for (Map.Entry entries : (Set<Map.Entry>) map.entrySet()) {
			String key = (String) entries.getKey();
			Object val = entries.getValue();
			
			if ("screenlocker_charge_sounds_open_key".equals(key)) {
				key = "messages_charge_sounds_open_key";
			} else if ("screenlocker_custom_charge_sounds_open_key".equals(key)) {
				key = "messages_custom_charge_sounds_open_key";
			}
			
			if (val instanceof String) {
				HomeSettings.putString2(context, key, (String)val);
			}
			
			if (val instanceof Long) {
				HomeSettings.putLong2(context, key, (Long)val);
			}
			
			if (val instanceof Boolean) {
				HomeSettings.putBoolean2(context, key, ((Boolean)val).booleanValue());
			}
			
			if (val instanceof Integer) {
				HomeSettings.putInt2(context, key, ((Integer)val).intValue());
			}
			
			if (val instanceof Float) {
				// HomeSettings has no float helper here, so the shared editor is used and
				// committed synchronously.
				HomeSettings.getInstance(context).getEditor().putFloat(
				        key, ((Float)val).floatValue()).commit();
			}
		}
		
		
	}
	
	/**
	 * Uses 1024-based units with two decimals. 500 bytes give "500 B", 1536 bytes give "1.50 KB",
	 * and 5,000,000 bytes give 4882.8 KB and then "4.77 MB". Exactly 1 MB stays "1024.00 KB",
	 * because the tests are strictly greater than 1024.
	 */
	public static String formatFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("0.00");
		
		String s = "";
		Double tempSize = fileSize / 1024.0;
		
		if (tempSize > 1024) {
			tempSize = tempSize / 1024;
			if(tempSize > 1024) {
				tempSize = tempSize / 1024;
				s = df.format(tempSize) + " GB";
			} else {
				s = df.format(tempSize) + " MB";
			}
			
		} else  if (tempSize < 1.0) {
			s = fileSize + " B";
		} else {
			s = df.format(tempSize ) + " KB";
		}
		
		return s;
	}
	
	/**
	 * Produces names like "em_<millis>_<n>.jpg" with n from 1000 to 9999. The random part keeps
	 * two names made in the same millisecond apart.
	 */
	private static String generateFileName() {
		long dateTaken = System.currentTimeMillis();
		long random = Math.round((Math.random() * 8999) + 1000);
        return "em_" + dateTaken + "_" + random + ".jpg";
    }

	public static String getRalvotoDirectory(String type) {
    	return getRalvotoDirectoryFor(type, false, false);
	}
	
	/**
	 * Returns the directory for files of the given type, or the encrypted
	 * files directory when encrypt is set.
	 */
	public static String getRalvotoDirectoryWithFlag(String type, boolean encrypt) {
		return getRalvotoDirectoryFor(type, encrypt, false);
	}
	
	/**
	 * Every path sits under a fixed base folder on external storage. It returns null when storage
	 * is not mounted or a directory cannot be created. With encrypt set and folder unset, the type
	 * is ignored and the "Encrypted" folder is returned. With both set, the type folders are
	 * placed under "Decrypted". An empty type returns the downloads path without creating it.
	 * "image/jpeg" maps to the Pictures folder, "voice" to Download/Recorder, and unknown types to
	 * Download.
	 */
	public static String getRalvotoDirectoryFor(String type, boolean encrypt, boolean folder) {
		String result = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String baseDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ralvoto/em";

			if (encrypt) {
				if(!folder) {
					baseDirPath += "/Encrypted";
					File sdDir = new File(baseDirPath);
					boolean bMkOk = true;
					if (!sdDir.exists()) {
						bMkOk = sdDir.mkdirs();
					}
					if (bMkOk) {
						result = baseDirPath;
					} else {
						result = null;
					}
					return result;
				}
				baseDirPath += "/Decrypted";
			}

			if (TextUtils.isEmpty(type)) {
				result = baseDirPath + "/" + Environment.DIRECTORY_DOWNLOADS;
			} else {
				if (type.equals("Keys")) {
					baseDirPath += "/" + type;
				} else if (type.equals("voice")) {
					baseDirPath += "/" + Environment.DIRECTORY_DOWNLOADS + "/Recorder";
				} else if (type.startsWith("image")) {
					baseDirPath += "/" + Environment.DIRECTORY_PICTURES;
				} else if (type.startsWith("video")) {
					baseDirPath += "/" + Environment.DIRECTORY_MOVIES;
				} else if (type.startsWith("audio")) {
					baseDirPath += "/" + Environment.DIRECTORY_MUSIC;
				} else {
					baseDirPath += "/" + Environment.DIRECTORY_DOWNLOADS;
				}

				File sdDir = new File(baseDirPath);
				boolean bMkOk = true;
				if (!sdDir.exists()) {
					bMkOk = sdDir.mkdirs();
				}
				if (bMkOk) {
					result = baseDirPath;
				} else {
					result = null;
				}
			}
		}
		return result;
	}

	// 返回SDCard 目录。用来存放临时文件或其他一些杂项
	public static String getEmDirectory() {
		String result = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String baseDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ralvoto/em";
			File sdDir = new File(baseDirPath);
			boolean bMkOk = true;
			if (!sdDir.exists()) {
				bMkOk = sdDir.mkdirs();
			}
			if (bMkOk) {
				result = baseDirPath;
			}
		}
		return result;
	}
	
	/**
	 * The type comes only from the extension of the last path segment. The result is null when
	 * MimeTypeMap knows no type for it.
	 */
	public static String getMimeType(String path) {
    	File file = new File(path);
    	
    	String filename = file.getName();
    	
    	String ext = MessageUtils.getFileExtension(filename);
    	
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = mime.getMimeTypeFromExtension(ext);
		
		return mimeType;
	}
	
	public static final String[] imageExtensions = {
        ".jpg", ".JPG",
        ".bmp", ".dib",
        ".gif", ".jfif",
        ".jpe", ".jpeg",
        ".png", ".tif",
        ".tiff", ".ico"
    };
	
	public static boolean isImageFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		// The match is case-insensitive and needs at least one character before the dot. "A.PNG"
		// matches, ".png" alone does not, and "a.png.enc" does not either.
		return path.matches("(?i).+?\\.(jpg|gif|bmp|jpeg|png|jpe|tif|tiff|ico|dib|jfif)");
	}
	
	/**
	 * Only PGP-encrypted types are changed. "a.jpg.enc" becomes "a.jpg". A name that starts with
	 * ".enc" is kept, because index 0 fails the check.
	 */
	public static String stripEncSuffix(int secretType, String filename) {
		String tempName = filename;
		if (EmessageContract.isPgpEncrypted(secretType)) {
			Log.d("ppp", " dePpgSuffix  fileName=" + filename + " tempName=" + tempName);
			int index = tempName.lastIndexOf(".enc");
			if (index > 0) {
				tempName = tempName.substring(0, index);
			}
		}
		return tempName;
	}
	
	/**
	 * Synchronized on the class, so concurrent inserts run one at a time. It returns -2 for voice
	 * files and -1 when the address is missing or cannot be parsed. Otherwise it inserts the
	 * message row and then its file part row, and returns the new message id. The type is judged
	 * on the name without ".enc", so ".emv1.amr.enc" counts as voice.
	 */
	public synchronized static int insertFileMessage(Context context, String address,
			String displayAddress, String body, String fileName, long fileSize, 
			int type, int keyId, String overrideAddress) {
		
		int messageId = -1;
		
		int msgType = MessageUtils.getMessageType(MessageUtils.stripEncSuffix(type, fileName));
		// voice messages are not stored here
		if (msgType == 5) {
			return -2;
		}
		
		if (address == null || address.length() <= 0) {
			return messageId;
		}

		// parseAddress supplies the id in slot 0 and, when it returns four parts, an email in slot
		// 3. A non-empty overrideAddress replaces that email.
		String [] result = XmppUtils.parseAddress(address);
		
		if (result == null) {
			return messageId;
		}
		String ralvotoId = null;
		String email = null;
		ralvotoId = result[0];
		
		if (result.length == 4) {
			email = result[3];
		}
		
		if (!TextUtils.isEmpty(overrideAddress)) {
			email = overrideAddress;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("address", (TextUtils.isEmpty(email) ? ralvotoId : email));
		values.put("date", System.currentTimeMillis());
		values.put("emessage_type", msgType);
		values.put("read", 0);
		values.put("status", 0);
		values.put("type", 1);
		
		// A plain file message (type 0) sent to a private Ralvoto id or email is forced to privacy
		// key 1. The key checked depends on whether an email is known.
		if (type == 0 && keyId != 1 && (TextUtils.isEmpty(email)
				? ContactHelper.isContactOfTypeByPhone(context, ralvotoId, 1)
				: ContactHelper.isContactOfTypeByEmail(context, email, 1))) {
			keyId = 1;
		}
		
		// The snippet shown in lists follows a precedence: privacy key 1 first, then PGP, then
		// burn type, and otherwise the file-detail text with the bare file name.
		String snippet = context.getApplicationContext().getString(R.string.em_message_type_file_detail,
				getFileName(fileName));
		
		if(keyId == 1){
			snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_scret_text);
		}else if (EmessageContract.isPgpEncrypted(type)) {
			snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_file_desc);
		} else if (EmessageContract.isBurnType(type)) {
			  snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_file);
		}
		values.put("sms_snippet",snippet);
		
		values.put("subject", displayAddress);
		values.put("body", body);
		values.put("seen", 0);
		values.put("emessage_id", ralvotoId);
		values.put("emessage_address", ralvotoId);
		values.put("emessage_status", 6);
		
		// secret_type and privacy are written only when positive, so plain messages leave those
		// columns at their provider defaults.
		if (type > 0) {
			values.put("secret_type", type);
		}
		
		if (keyId > 0) {
			values.put("privacy", keyId);
		}

		MessageStore messageStore = MessageStore.getInstance(context);
        Uri uri = messageStore.insertMessage(values);
        // The id from the inserted URI is narrowed to int, and it links the part row below through
        // sms_id.
        messageId = (int) ContentUris.parseId(uri);

        long messageIdLong = messageId;
		
		File file = null;
		
		String mimeType = null;
		
		if(fileName != null){
			file = new File(fileName);
			String ext = MessageUtils.getFileExtension(file.getName());
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
		}
		
		
		// The part row starts as pending, with file_status 1 and a 0% download. Its content type
		// comes from the extension and stays null when the extension is unknown.
		ContentValues partValues = new ContentValues();
		
		partValues.put("sms_id", String.valueOf(messageIdLong));
		partValues.put("ct", mimeType);
		partValues.put("fp", fileName);
		partValues.put("file_name", file.getName());
		partValues.put("size", fileSize);
		partValues.put("file_begin_date", System.currentTimeMillis());
		partValues.put("user_status", 0);
		partValues.put("file_status", 1);
		partValues.put("file_download_percent", 0);
		context.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI,
				partValues);
		
		return messageId;
	}
	
	/**
	 * Returns the text after the last "/". For "dir/a.jpg" that is "a.jpg", and a path ending in
	 * "/" gives "". The bounds check never triggers, because lastIndexOf("/")+1 is at most the
	 * length.
	 */
	public static String getFileName(String filePath){
		return filePath.substring(filePath.lastIndexOf("/") + 1 > filePath.length() ? 0 : filePath.lastIndexOf("/") + 1, 
				filePath.length());
	}
	
	/**
	 * Picks one scale from the longer side, so the aspect ratio is kept. Landscape uses the width
	 * ratio and everything else the height ratio. 400x200 with a target width of 100 gives a scale
	 * of 0.25, so 100x50.
	 */
	private static Drawable scaleBitmapDrawable(Bitmap bitmap, int width,
			int height) {
		Drawable drawable;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		float sw = 0;
		float sh = 0;
		// figure out whether to scale horizontally or vertically
		if (bw > bh) {
			sw = ((float) width) / ((float) bw);
			sh = sw;
		} else {
			sh = ((float) height) / ((float) bh);
			sw = sh;
		}
		Matrix m = new Matrix();
		m.postScale(sw, sh);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, true);
		drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
	
	/**
	 * Takes the smaller of the two ratios, so the whole image fits inside the target box. 400x200
	 * into 100x100 gives ratios 0.25 and 0.5, so it uses 0.25 and produces 100x50.
	 */
	public static Drawable scaleToFit(Bitmap bitmap, int targetWidth,
            int targetHeight) {
        Drawable drawable;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleX1 = ((float) targetWidth) / ((float) bitmapWidth);
        float scaleY1 = ((float) targetHeight) / ((float) bitmapHeight);
        float scale1 = scaleX1;
        Matrix m = new Matrix();
        if (scaleX1 > scaleY1) {
            scale1 = scaleY1;
        }
        m.postScale(scale1, scale1);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
                m, true);
        drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

	/**
	 * Writes JPEGs to a scratch file until one is no larger than 128 KB. The file is then decoded,
	 * deleted, and converted to bytes by ContactHelper.bitmapToBytes. It returns null when storage
	 * is unavailable or an I/O error occurs.
	 */
	public static byte[] compressBitmapToBytes(Bitmap bitmap) {
		
		// 获取这个图片的宽和高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int newWidth = width;
		int newHeight = height;
		
		int quality = 80;
		String newName = null;
		
		File file = null;
		String mimeType = getMimeType(generateFileName());
       
        String ralvotoDirectory = getRalvotoDirectoryFor(mimeType,false, false);
		
		File dir = new File(ralvotoDirectory);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		
		try {
			do {
				newName = dir.getAbsolutePath() + '/' + generateFileName();
				
				file = new File(newName);
				file.getName();
				
				FileOutputStream outStream = null;
				outStream = createFileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);

				outStream.flush();
				outStream.close();

				if (file.length() > 128 * 1024) {
					
					file.delete();
					
					// The quality cycle is 80, then 40. After a failure at 40, each side shrinks
					// to 70% and quality returns to 80, so every second failure makes the image
					// smaller.
					if (quality < 80) {
						newWidth = (int) (newWidth * .7);
						newHeight = (int) (newHeight * .7);
						
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
						
						quality = 80;
					} else {
						quality = 40;
					}
				} else {
					break;
				}
			} while (true);
		
			final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			
			file.delete();

			byte[] bt = ContactHelper.bitmapToBytes(bm);
			
			bm.recycle();
			
			return bt;
			
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * MODE_MULTI_PROCESS makes the read see changes from other processes. The feature counts as on
	 * unless it is set false.
	 */
	public static boolean isEmessageEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"home_settings", Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean("emessage_key", true);
	}

	/**
	 * Setting 0 always receives and 1 never does. Setting 2 receives only while Wi-Fi is connected
	 * or connecting. Any other value gives false.
	 */
	public static boolean shouldReceiveOnlineFiles(Context context) {
		boolean isReceiveOnlineFiles = false;
		
		SharedPreferences prefs = context.getSharedPreferences("home_settings",
				Context.MODE_MULTI_PROCESS);
		int receiveOnlineFilesSetting = prefs.getInt(
				"ralvoto_receive_online_files_key",
				0);

		if (receiveOnlineFilesSetting == 0) {
			isReceiveOnlineFiles = true;
		} else if (receiveOnlineFilesSetting == 1) {
			isReceiveOnlineFiles = false;
		} else if (receiveOnlineFilesSetting == 2) {
			NetworkInfo.State wifiState = null;

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				isReceiveOnlineFiles = true;
			} else {
				isReceiveOnlineFiles = false;
			}
		}

		return isReceiveOnlineFiles;
	}

	/**
	 * Reads the first file part bound to the record and bind type. A ".gif" path with frames
	 * returns an AnimatedDrawable. Otherwise the stored blob is decoded and scaled to the
	 * message-item image height with the aspect ratio kept, so a 60 px bitmap with a 120 px
	 * dimension scales by 2. Any Throwable, including a null cursor or OutOfMemoryError, yields
	 * null.
	 */
	public static Drawable loadFileDrawable(Context context, long threadId, int addressType) {
		Drawable drawable = null;
		Cursor fileCursor = null;
		try {
			fileCursor = context.getContentResolver().query(
							ExpandedMessageUris.CONTENT_URI,
							new String[] { "data", "fp", "file_name" },
							"euc_record_id = ? AND bind_type = " + addressType,
							new String[] { String.valueOf(threadId) }, null);

			if (fileCursor.moveToFirst()) {
				
				String path = fileCursor.getString(1);
				
				if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
					AnimatedDrawable anim = new AnimatedDrawable(context, path);
					if (anim.getNumberOfFrames() > 0) {
						drawable = anim;
						return drawable;
					}
				}
				byte[] byteArray = fileCursor.getBlob(fileCursor.getColumnIndex("data"));
				
				if (byteArray == null || byteArray.length <= 0) {
					return null;
				}
				
				Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				if (bmp == null) {
					drawable = null;
				}else{
					float y = context.getResources().getDimension(
							R.dimen.dp_message_item_image_height)
							/ bmp.getHeight();
					float x = y;
					Matrix scaleMatrix = new Matrix();
					scaleMatrix.postScale(x, y);
					final Bitmap bmp_bak = bmp;
					bmp = Bitmap.createBitmap(bmp_bak, 0, 0, bmp_bak.getWidth(),
							bmp_bak.getHeight(), scaleMatrix, true);
					drawable = new BitmapDrawable(context.getResources(), bmp);
					// The unscaled source is recycled once the scaled copy exists, which frees its
					// pixel memory early.
					bmp_bak.recycle();
				}
			}
		} catch (Throwable e) {
			drawable = null;
		} finally {
			if (fileCursor != null)
				fileCursor.close();
		}
		return drawable;
	}

	/**
	 * Works like loadFileDrawable but looks the row up by message id, skips the GIF case and
	 * returns the scaled Bitmap.
	 */
	public static Bitmap loadImageBitmap(Context context, long smsId) {
		Bitmap ret = null;
		Cursor fileCursor = null;
		try {
			fileCursor = context.getContentResolver().query(
							ExpandedMessageUris.CONTENT_URI,
							new String[] { "data" },
							" sms_id = " + smsId, null,null);
			if (fileCursor.moveToFirst()) {
				byte[] byteArray = fileCursor.getBlob(fileCursor.getColumnIndex("data"));
				if (byteArray == null || byteArray.length <= 0) {
					return null;
				}
				Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0,byteArray.length);
				if (bmp != null) {
					float y = context.getResources().getDimension(
							R.dimen.dp_message_item_image_height)
							/ bmp.getHeight();
					float x = y;
					Matrix scaleMatrix = new Matrix();
					scaleMatrix.postScale(x, y);
					final Bitmap bmp_bak = bmp;
					bmp = Bitmap.createBitmap(bmp_bak, 0, 0, bmp_bak.getWidth(),
							bmp_bak.getHeight(), scaleMatrix, true);
					bmp_bak.recycle();
					ret = bmp;
				}
			}
		} catch (Throwable e) {
			ret = null;
		} finally {
			if (fileCursor != null)
				fileCursor.close();
		}
		return ret;
	}

	/**
	 * Looks the row up by message id and handles it the same way as loadFileDrawable, including
	 * the GIF case and the null result on any Throwable.
	 */
	public static Drawable loadFileDrawableBySms(Context context, long smsId) {
		Drawable drawable = null;
		Cursor fileCursor = null;
		try {
			fileCursor = context.getContentResolver().query(
					ExpandedMessageUris.CONTENT_URI,
					new String[] { "data", "fp", "file_name" },
					" sms_id = " + smsId, null,
					null);

			if (fileCursor.moveToFirst()) {
				String path = fileCursor.getString(1);
				
				if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
					AnimatedDrawable anim = new AnimatedDrawable(context, path);
					if (anim.getNumberOfFrames() > 0) {
						drawable = anim;
						return drawable;
					}
				}
				byte[] byteArray = fileCursor.getBlob(fileCursor.getColumnIndex("data"));

				if (byteArray == null || byteArray.length <= 0) {
					return null;
				}
				
				Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				
				if (bmp == null) {
					drawable = null;
				}else{
					float y = context.getResources().getDimension(
							R.dimen.dp_message_item_image_height)
							/ bmp.getHeight();
					float x = y;
					Matrix scaleMatrix = new Matrix();
					scaleMatrix.postScale(x, y);
					final Bitmap bmp_bak = bmp;
					bmp = Bitmap.createBitmap(bmp_bak, 0, 0, bmp_bak.getWidth(),
							bmp_bak.getHeight(), scaleMatrix, true);
					drawable = new BitmapDrawable(context.getResources(), bmp);
					bmp_bak.recycle();
				}
			}
		} catch (Throwable e) {
			drawable = null;
		} finally {
			if (fileCursor != null)
				fileCursor.close();
		}

		return drawable;
	}

	/**
	 * True only when the message's first file part has a non-empty data blob. No row, or any
	 * error, gives false.
	 */
	public static boolean hasImageData(Context context, long smsId) {
		boolean ret = false;
		Cursor fileCursor = null;
		try {
			fileCursor = context.getContentResolver().query(
					ExpandedMessageUris.CONTENT_URI,
					new String[] { "data" }, " sms_id = " + smsId, null,
					null);

			if (fileCursor.moveToFirst()) {
				byte[] byteArray = fileCursor.getBlob(fileCursor.getColumnIndex("data"));

				if (byteArray == null || byteArray.length <= 0) {
					ret = false;
				} else {
					ret = true;
				}
			}
		} catch (Throwable e) {
			ret = false;
		} finally {
			if (fileCursor != null)
				fileCursor.close();
		}
		return ret;
	}

	/**
	 * Images go to the in-app viewer with burning off. Other files open in any app that accepts
	 * their MIME type, which is derived from the URL.
	 */
	public static void openFile(Context context, String path){
		Uri uri = Uri.fromFile(new File(path));
		String mimeType = MessageUtils2.getMimeTypeFromUrl(uri.toString());
		if(mimeType.startsWith("image") || isImageFile(path)){
			Intent intent = new Intent(context, ShowBurnPicActivity.class);
			intent.putExtra("path" , path);
			intent.putExtra("burn_pic", false);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.addCategory(Intent.CATEGORY_DEFAULT);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.setDataAndType(uri, mimeType);
			context.startActivity(intent);   
		}
	}
		
	/**
	 * Clips the full bitmap to a rounded rectangle with the given corner radius, drawing through
	 * an opaque mask with SRC_IN as toCircleBitmap does.
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap,int roundPx) {
    		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
    				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    		final Canvas canvas = new Canvas(output);
    		final Paint paint = new Paint();
    		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    		final Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    		final RectF rectF = new RectF(src);

    		paint.setAntiAlias(true);// 设置画笔无锯齿
    		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

    		final int color = 0xff424242;
    		paint.setColor(color);

    		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
    		canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle
    		return output;
	}

	/**
	 * Splits a file message body into its four lines and returns them when the
	 * fourth line is a valid download link, otherwise null.
	 */
	public static String[] parseDavFileInfo(String body) {
	   // Needs exactly four lines. The fourth must be a download link on the file server, ending
	   // in 64 hex characters.
	   String[] versions = null;
		if (!TextUtils.isEmpty(body)) {
			versions = body.split("\n");
		} else {
			return null;
		}
		if (versions == null || versions.length != 4
				|| TextUtils.isEmpty(versions[3])) {
			return null;
		}
		if (Pattern
				.matches(
						"https://dav[0-9]{1,3}.messenger.example/download_emessage_file/[0-9a-f]{64}$",
						versions[3])) {
			return versions;
		}else{
			return null;
		}
	}
	
	/**
	 * Needs the three lines and the link followed by a fifth line, which may be empty. ".*" does
	 * not cross line breaks, so each line is matched separately.
	 */
	public static boolean matchesDavInfo(String body) {
		return Pattern.matches(
						".*\n.*\n.*\nhttps://dav[0-9]{1,3}.messenger.example/download_emessage_file/[0-9a-f]{64}\n.*",
						body);
	}
	
	/**
	 * Same as matchesDavInfo, except the body must end right after the link, giving exactly four
	 * lines.
	 */
	public static boolean matchesDavInfoExact(String body) {
		return Pattern.matches(
							".*\n.*\n.*\nhttps://dav[0-9]{1,3}.messenger.example/download_emessage_file/[0-9a-f]{64}",
							body);
	}

	
	/**
	 * The block size is a long, so the product is computed in 64 bits and does not overflow on
	 * large cards.
	 */
	public static long getAvailableStorageBytes() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = fs.getBlockSize();
		return fs.getAvailableBlocks() * blockSize;
	}
	
	/**
	 * Cuts at the last dot: "a.tar.gz" becomes "a.tar", "a." becomes "a", and a name without a dot
	 * is returned whole.
	 */
	public static String removeExtension(String filename) {
		if (filename == null || filename.length() <= 0)
			return filename;

		int dot = filename.lastIndexOf(".");
		if (dot >= 0 && dot < filename.length())
			return filename.substring(0, dot);

		return filename;
	}
	
	/**
	 * Whitespace-only paths count as missing, and so do directories.
	 */
	public static boolean isExistingFile(String filePath) {
		if (filePath == null || filePath.trim().length() == 0) {
			return false;
		}
		
    	File file = new File(filePath);
    	
		return file.exists() && !file.isDirectory();
	}
	
	/**
	 * 5 marks a voice recording, meaning an "amr" file whose name starts with ".emv". Everything
	 * else, including an empty path, is 3.
	 */
	public static int getMessageType(String path) {
		int msgType = 3;

		if (!TextUtils.isEmpty(path)) {
				String ext = "";
				try {
					ext = MessageUtils.getFileExtension(path);
				} catch (Exception e) {
					
				}
				
				File file = new File(path);
				
				// voice recordings are stored as .emv*.amr
				if ("amr".equals(ext) && file.getName().startsWith(".emv")) {
					msgType = 5;
			    } else {
			    	msgType = 3;
			    }
		}
		return msgType;
	}

	/**
	 * Marks the message's file parts as played, then notifies observers of the parts URI so open
	 * lists reload. -1 means no message and does nothing.
	 */
	public static void markVoicePlayed(Context context, long messageId) {
		if (messageId != -1) {
			String selection = "sms_id =" + messageId;

			ContentValues values = new ContentValues();
			values.put("voice_play", 1);

			context.getContentResolver().update(
					ExpandedMessageUris.CONTENT_URI, values,
					selection, null);
			context.getContentResolver().notifyChange(
					ExpandedMessageUris.CONTENT_URI, null);
		}
	}
	
	/**
	 * Works like markVoicePlayed but selects parts by record id and bind type.
	 */
	public static void markVoicePlayedByRecord(Context context,
			long threadId, int addressType) {
		if (threadId != -1) {
			String selection = "euc_record_id = "
					+ threadId + " AND bind_type = "
					+ addressType;

			ContentValues values = new ContentValues();
			values.put("voice_play", 1);

			context.getContentResolver().update(
					ExpandedMessageUris.CONTENT_URI, values,
					selection, null);
			context.getContentResolver().notifyChange(
					ExpandedMessageUris.CONTENT_URI, null);
		}
	}
	
	/**
	 * Converts milliseconds to whole seconds, truncating, so 2999 gives 2.
	 */
	public static int toSeconds(int duration) {
		return duration == 0 ? 0 : duration / 1000;
	}
	
	/**
	 * Determines whether the given phone number is empty or starts with '+0'.
	 */
	public static boolean isEmptyOrZeroPrefix(String number) {
		return TextUtils.isEmpty(number) || number.startsWith("+0");
	}

	/**
	 * Returns the index letter for a contact name. The marker strings "//", "★", "#" and "＊" pass
	 * through as they are. A leading ASCII letter is uppercased, a leading digit maps to "#", and
	 * anything else, including null or blank names, maps to "＊".
	 */
	public static String getSectionLetter(String name) {
		String index = "＊";
		if (name == null) {
			return index;
		} else if (name.equals("//") ||name.equals("★") || name.equals("#") || name.equals("＊")) {
			return name;
		}
		
		name = name.trim();
		if (name.length() == 0) {
			return index;
		}
		
		char ch = name.charAt(0);
		
		String cmp = "";

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		cmp = "" + ch;
				Matcher match = pattern.matcher(cmp);
				if (match.matches()) {
					return cmp.toUpperCase(Locale.US);
				}
				
		pattern = Pattern.compile("^[0-9]+$");
		cmp = "" + ch;
		match = pattern.matcher(cmp);
		if (match.matches()) {
			cmp = "#";
		} else {
			cmp = index;
		}
		
		return cmp;
	}

	/**
	 * Sorts rows by the localized sort key. list2 collects contact ids already seen, so a contact
	 * with several matching phone rows is added once, with its first row's number. The caller
	 * passes the same list on to queryEmailContacts.
	 */
	private static List queryContacts(ContentResolver resolver, Uri uri, String selection, List list2) {
		List items = new ArrayList();
		Cursor cursor = null;
		
		try {
			cursor = resolver.query(uri, contactDataColumns,
					selection, null, 
					"sort_key COLLATE LOCALIZED asc");
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MessageItem mItem = new MessageItem();
					
					String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
					
					if (!list2.contains(contactId)) {
						list2.add(contactId);
						
						mItem.number = cursor.getString(cursor.getColumnIndex("data1"));
						mItem.contactId = contactId;
						mItem.name = cursor.getString(cursor.getColumnIndex("display_name"));
						mItem.sortKey  = cursor.getString(cursor.getColumnIndex("sort_key"));
						items.add(mItem);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return items;
	}
	
	/**
	 * Returns one item per contact row with its id, name and sort key, sorted by sort key.
	 */
	private static List queryContactsWithSelection(ContentResolver resolver, Uri uri, String selection) {
		List items = new ArrayList();
		Cursor cursor = null;
		
		try {
			cursor = resolver.query(uri, contactColumns,
					selection, null, 
					"sort_key COLLATE LOCALIZED asc");
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MessageItem mItem = new MessageItem();
					
					mItem.contactId = cursor.getString(cursor.getColumnIndex("_id"));
					mItem.name = cursor.getString(cursor.getColumnIndex("display_name"));
					mItem.sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
					
					items.add(mItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return items;
	}
	
		/**
		 * Doubles single quotes so the input can be placed inside the LIKE literal, so "O'Brien"
		 * becomes "O''Brien". "%" and "_" in the input still act as wildcards. "name" searches
		 * contact names. "number" and "phoneName" search phone rows by number or name and then add
		 * contacts matched by email. Any other flag returns null.
		 */
		public static List searchContacts(ContentResolver contenesolver, String input, 
				String flag) {
			input = input.replace("'", "''");
			List ret = null;
			
			if (flag.equals("name")) {
				String selection = "display_name like '%" + input
						+ "%'";
				ret = queryContactsWithSelection(contenesolver, ContactsContract.Contacts.CONTENT_URI, selection);
			} else if (flag.equals("number")) {
				String selection = "data1 like '%" + input
						+ "%'";
				Uri aUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				List duplicateids = new ArrayList();
				ret = queryContacts(contenesolver, aUri, selection, duplicateids);
				queryEmailContacts(contenesolver, ret, duplicateids, input);
				duplicateids.clear();
			} else if (flag.equals("phoneName")) {
				
				String selection = "display_name like '%" + input
				+ "%'";
				Uri aUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				List duplicateids = new ArrayList();
				ret = queryContacts(contenesolver, aUri, selection, duplicateids);
				queryEmailContacts(contenesolver, ret, duplicateids, input);
				duplicateids.clear();
			}
			return ret;
		}
		
	/**
	 * Adds only contacts not already in duplicateids, and records each one added. Items from this
	 * path carry just an id and a name, with no number or sort key.
	 */
	private static void queryEmailContacts(ContentResolver contentResolver, List result, 
			List duplicateids, String input)  {
		Cursor cursor = contentResolver.query(Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode("%" + input)),
				contactDataColumnsFull, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mId = cursor.getString(
						cursor.getColumnIndex("contact_id"));
				
				if (!duplicateids.contains(mId)) {
					
					MessageItem item = new MessageItem();
					item.contactId = mId;
					item.name = cursor.getString(cursor.getColumnIndex("display_name"));
					result.add(item);
					
					duplicateids.add(mId);
				}
			}
			
			try {
				cursor.close(); 
			}catch (Exception e){
			}
		}
		
	}
	
	/**
	 * Returns the e-mail entries of all contacts, keyed by contact id.
	 */	
	public static HashMap getEmailContactsMap(Context context) {
		// Each row puts a new one-element list under its contact id. A contact with several email
		// rows therefore keeps only the record from its last row. The record reuses MessageRecord
		// fields: sender holds the address (data1), address holds the email type (data2), and
		// messageId holds the row id.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				contactDataColumnsFull, null, null, null);
		HashMap map = new HashMap();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				
				List itemsList = new ArrayList();
				MessageRecord record = new MessageRecord();
				String id = cursor.getString(0);
				String contactId = cursor.getString(1);
				String emailType = cursor.getString(2);
				
				record.setSender(cursor.getString(3));
				record.setAddress(emailType);
				record.setMessageId(Long.valueOf(Long.parseLong(id)));
				itemsList.add(record);
				map.put(contactId, itemsList);
			}
			
			try {
				cursor.close();
			} catch (Exception e) {
				
			}
		}
		return map;
	}

	/**
	 * Compiled on the first removal call and reused by later calls.
	 */
	private static Pattern emojiSpreadPattern = null;
	private static Pattern emojiSpreadLoosePattern = null;

	/**
	 * Builds a pinyin spelling of the name. Each CJK ideograph becomes its first reading,
	 * lowercase without tone and with its first letter uppercased. Other characters are copied as
	 * they are. When the first character is not an ideograph, the item's nonChineseStart flag is
	 * set. A pinyin failure stops the loop and returns what has been built so far.
	 */
	public static String getPinyinName(MessageItem mItem) {
		String name = mItem.name;

		if (TextUtils.isEmpty(name)) {
			return "";
		}
		PinyinFormat format = new PinyinFormat();

		format.setCaseType(PinyinCaseType.LOWERCASE);

		format.setToneType(PinyinToneType.WITHOUT_TONE); 

		format.setVCharType(PinyinVCharType.WITH_V); 

		char[] input = name.trim().toCharArray();

		String output = "";

		try {
			for (int i = 0; i < input.length; i++) {
				if (java.lang.Character.toString(input[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {

					String[] temp = PinyinHelper.toPinyinArray(input[i], format);
					if (temp != null) {
						if (!TextUtils.isEmpty(temp[0])) {
							output += temp[0].replaceFirst(
									temp[0].substring(0, 1),
									temp[0].substring(0, 1).toUpperCase(
											Locale.US));
						}
					}
				} else {
					output += java.lang.Character.toString(input[i]);
					if (i == 0) {
						mItem.nonChineseStart = true;
					}
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Texts that are not language: attachments, links to shared files, cloud file notices and
	 * places. They are sent as they are, never translated.
	 */
	public static boolean isUntranslatable(String text) {
		if (TextUtils.isEmpty(text)) {
			return true;
		}
		return AttachmentCodec.isEncodedAttachment(text) || AttachmentCodec.isEncodedLink(text)
				|| matchesDavInfo(text) || GeoLocator.isGeoUri(text);
	}

	/**
	 * The level reached with the experience points: the highest level whose threshold they
	 * reach (levels 1 to 4).
	 */
	public static int getLevel(int experience) {
		// Returns 0 when no threshold is reached.
		int level = 0;
		for (int i = 1; i <= 4; i++) {
			if (experience >= AccHelper.getLevelThreshold(i, false)) {
				level = i;
			}
		}
		return level;
	}

	public static boolean isValidEmail(String email) {
		boolean ret = false;
		
		if (!TextUtils.isEmpty(email)) {
			try {
				// Allows word characters, "-" and "+" in the local part, dot or plus separated
				// segments, and a domain with at least one dot, so "a@b" fails.
				Pattern pattern = Pattern.compile("^[\\w-+]+([.+][\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
				Matcher matcher = pattern.matcher(email);
				if (matcher.matches()) {
					ret = true;
				}
			} catch (Exception e) {
				
			}
		}
		
		return ret;
	}
	
	/**
	 * Appends "[ " followed by the localized spread text, a short link chosen by the account
	 * channel and " ]". A null or unknown channel uses the default link. removeEmojiSpreadLink
	 * strips the bracketed block.
	 */
	public static String appendEmojiSpreadLink(Context context, String body) {
		StringBuilder buf = new StringBuilder();
		buf.append(body);
		buf.append('[').append(' ').append(context.getString(R.string.em_emoji_spread));
		String channel = AccountHelper.getChannel(context.getApplicationContext());
		if (channel != null) {
			if ("em7-google".equals(channel)) {
				buf.append("http://t.cn/8kVzWGG");
			} else if ("em7-sumsung".equals(channel)) {
				buf.append("http://t.cn/8kMy0sW");
			} else if ("em7-amazon".equals(channel)) {
				buf.append("http://t.cn/8kMyYrf");
			} else {
				buf.append("http://t.cn/8kVzWGt");
			}
		} else {
			buf.append("http://t.cn/8kVzWGt");
		}
		buf.append(' ').append(']');
		
		return buf.toString();
	}
	
	/**
	 * Builds the same kind of block with the privacy spread text, preceded by a space before the
	 * bracket.
	 */
	public static String appendPrivacySpreadLink(Context context, String body) {
		StringBuilder buf = new StringBuilder();
		buf.append(body);
		buf.append(" [");
		buf.append(' ').append(context.getString(R.string.em_privacy_spread));
		String channel = AccountHelper.getChannel(context.getApplicationContext());
		if (channel != null) {
			if ("em7-google".equals(channel)) {
				buf.append("http://t.cn/8kVzWGG");
			} else if ("em7-sumsung".equals(channel)) {
				buf.append("http://t.cn/8kMy0sW");
			} else if ("em7-amazon".equals(channel)) {
				buf.append("http://t.cn/8kMyYrf");
			} else {
				buf.append("http://t.cn/8kVzWGt");
			}
		} else {
			buf.append("http://t.cn/8kVzWGt");
		}
		buf.append(' ').append(']');
		
		return buf.toString();
	}
	
	
	/**
	 * Removes every "[ ... ]" block that contains "Emoji" and then the short-link prefix, with no
	 * brackets inside. An empty text, or a pattern error, returns the input unchanged.
	 */
	public static String removeEmojiSpreadLink(String text) {
		try {
			if (!TextUtils.isEmpty(text)) {
				if (emojiSpreadPattern == null) {
					emojiSpreadPattern 
								= Pattern.compile("(\\[ )([^\\[\\]])*(Emoji)([^\\[\\]])*(http://t.cn/)([^\\[\\]])*( \\])");
				}
				
				Matcher match = emojiSpreadPattern
						.matcher(text);
				
				return match.replaceAll("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return text;
	}
	
	/**
	 * Like removeEmojiSpreadLink but without requiring "Emoji", so any bracketed short-link block
	 * is removed.
	 */
	public static String removeEmojiSpreadLinkLoose(String text) {
		try {
			if (!TextUtils.isEmpty(text)) {
				if (emojiSpreadLoosePattern == null) {
					emojiSpreadLoosePattern 
								= Pattern.compile("(\\[ )([^\\[\\]])*([^\\[\\]])*(http://t.cn/)([^\\[\\]])*( \\])");
				}
				
				Matcher match = emojiSpreadLoosePattern
						.matcher(text);
				
				return match.replaceAll("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return text;
	}

	/**
	 * Lists the contact ids, as Longs, that are linked to the key ring with this master key id.
	 * The list is empty when the query returns nothing.
	 */
	public static ArrayList getContactIdsByMasterKey(
			Context context, long masterKeyId) {
		Uri ecKeyRingUri = KeychainContract.ContactKeyRing.buildContactKeyRingUriByMasterKeyId(String.valueOf(masterKeyId));
		ContentResolver resolver = context.getContentResolver();
		Cursor  keyRingCursor = resolver.query(ecKeyRingUri,
				                                       null, 
				                                       null, 
				                                       null,
				                                       null);
		ArrayList emsgContactIds = new ArrayList();
		if(keyRingCursor != null)  {
			while (keyRingCursor.moveToNext()) {
				
				emsgContactIds.add(keyRingCursor.getLong(keyRingCursor.getColumnIndex("contact_id")));
			}
			keyRingCursor.close();
		}
		return emsgContactIds;
	}
	
	/**
	 * Stores the voice duration on every file part of the message, passing the id as a bound
	 * argument.
	 */
	public static void updateVoiceTime(Context context,
			long messageId, int voiceTime) {
		ContentValues values = new ContentValues();
		values.put("voice_time", voiceTime);
		context.getContentResolver().update(
				ExpandedMessageUris.CONTENT_URI, values,
				"sms_id = ?", new String[] { Long.toString(messageId) });
	}

	/**
	 * Raises the sample size one step at a time until both sides fit within 480. 2000x1000 stops
	 * at 5. The decoder rounds that down to a power of two, so the result is 500x250. A missing
	 * file gives null. Out of memory is reported to RecipientValidator and then rethrown.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
		Bitmap bitmap = null;
		
		UriImage source = null;
		try {
			source = new UriImage(context, uri);
		} catch (Exception e) {
			return bitmap;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		int sampleSize = 1;

		int reqWidth = 480;
		int reqHeight = 480;

		while (width / sampleSize > reqWidth || height / sampleSize > reqHeight) {
			sampleSize++;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

		InputStream s = null;
		try {
			s = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(s, null, options);
		}catch (FileNotFoundException e){
		}catch(OutOfMemoryError ex){
			RecipientValidator.onOutOfMemory();
			throw ex;
		} finally {
			if (s != null){
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes the image at the given path downsampled to fit within 480x480
	 * bounds and returns it as a byte array.
	 */
	public static byte[] decodeScaledBytes(String filePath) {
		// The first decode reads only the bounds, without allocating pixels, so the sample size is
		// known before the real decode. Any Throwable other than an Exception, such as
		// OutOfMemoryError, leaves the result null.
		int sampleSize = 1;

		int reqWidth = 480;
		int reqHeight = 480;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		while (options.outWidth / sampleSize > reqWidth
				|| options.outHeight / sampleSize > reqHeight) {
			sampleSize++;
		}

		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		Bitmap attachment = null;
		try {
			attachment = BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
		}
		if (attachment == null) {
			return null;
		} else {
			byte[] bt = ContactHelper.bitmapToBytes(attachment);
			attachment.recycle();
			return bt;
		}
	}
	
	public static String resolveXmppAddress(Context context, String address) {
		// Removes the XMPP domain first, so the checks below see the bare id or number.
		String resolvedAddr = XmppUtils.stripDomain(address, "xmpp.messenger.example");
		// An id-like address is qualified with the XMPP domain. Otherwise the number is normalized
		// and mapped to a contact's Ralvoto id, and the address is left as is if none is found.
		if (GuideRalvotoIdActivity.checkEmail(resolvedAddr)) {
			resolvedAddr = XmppUtils.buildAddress(
					resolvedAddr, "xmpp.messenger.example", 
					null, null);
		} else {
			// not an id: look it up as a normalized phone number
			String normalizedNumber = normalizePhoneNumber(
					context, resolvedAddr);
			ContactInfo contact = ContactLookup.findByNumber(context,
					normalizedNumber);
			if (contact != null) {
				resolvedAddr = XmppUtils.buildAddress(
						contact.getRalvotoId(), "xmpp.messenger.example",
						null, null);
			}
		}
		
		return resolvedAddr;
	}
	
	
	/**
	 * Inserts "_start<stamp>end_" before the extension, so "photo.jpg" becomes
	 * "photo_start<stamp>end_.jpg". The stamp uses a 12-hour clock. Names without a dot, or with a
	 * dot only at position 0, get the suffix at the end. A name that already carries the markers
	 * is left unchanged.
	 */
	public static String appendTimestampSuffix(String baseFileName) {
		
		if (!TextUtils.isEmpty(baseFileName)) {
			boolean bDone = baseFileName.matches(".*_start.*end_.*");
			if (!bDone) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss",
											Locale.US);
				String formattedDate = formatter.format(Long.valueOf(System.currentTimeMillis()));
				
				int index = baseFileName.lastIndexOf('.');
				if (index <= 0) {
					baseFileName += "_start" + formattedDate + "end_";
				} else {
					baseFileName = baseFileName.substring(0, index) 
									  + "_start" + formattedDate + "end_" 
									  + baseFileName.substring(index);
				}
			}
		}
		
		return baseFileName;
	}

	/**
	 * Reads rows of the given type. A row whose contact no longer has a display name is deleted
	 * and skipped. The DeliveryStatus fields carry other data: timestamp holds the row id, readAt
	 * the contact id, retryCount the type and errorMessage the contact name.
	 */
	public static List getMessagesByType (Context context, int type) {
		ContentResolver resolver = context.getContentResolver();
		List messagesList = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactProviderUris.CONTENT_URI, 
					ContactProviderUris.PROJECTION, "type = ?", 
					new String[] {String.valueOf(type)}, 
					null);
			
			if (cursor != null) {
				while(cursor.moveToNext()) {
					DeliveryStatus status = new DeliveryStatus();
					long id = cursor.getLong(0);
					long contactId = cursor.getLong(1);
					int classType = cursor.getInt(2);
					
					String contactName = ContactHelper.getContactDisplayName(context, contactId);
					if(TextUtils.isEmpty(contactName)) {
						deleteContactType(context, contactId, classType);
						continue;
					}else{
						status.setTimestamp(id);
						status.setReadAt(contactId);
						status.setRetryCount(classType);
						status.setErrorMessage(contactName);
					}
					messagesList.add(status);
				}
			}
			
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messagesList;
	}

	/**
	 * Column 1 of the projection holds the contact id, and it is collected as a Long.
	 */
	public static List getContactIdsByType (Context context, int type) {
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		List contactIdsList = new ArrayList();
		try {
			cursor = resolver.query(ContactProviderUris.CONTENT_URI,
					ContactProviderUris.PROJECTION, "type = ?", 
					new String[] {String.valueOf(type)}, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contactIdsList.add(cursor.getLong(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return contactIdsList;
	}

	/**
	 * Removes the link between a contact and a type; it does the reverse of insertContactType.
	 */
	public static void deleteContactType(Context context, long contactId, int type) {
		context.getContentResolver().delete(ContactProviderUris.CONTENT_URI, 
				"contacts_id = ? AND type = ?", 
				new String[]{String.valueOf(contactId), String.valueOf(type)});
	}

	/**
	 * Adds a link row without checking for an existing one.
	 */
	public static void insertContactType (Context context, long contactId, int type) {
		ContentValues values = new ContentValues();
		
		values.put("contacts_id", contactId);
		values.put("type", type);
		
		context.getContentResolver().insert(ContactProviderUris.CONTENT_URI, values);

	}
	
	/**
	 * Reads column 1 of the first row in creation order, newest first. It returns 0 when there is
	 * no row or the query fails.
	 */
	public static long getLatestCreation(ContentResolver resolver, Uri uri) {
		long latestCreation = 0;
		Cursor cursor = null;
		
		try {
			cursor = resolver.query(uri,
					keyRingColumns, null, null, 
					"creation COLLATE LOCALIZED desc");
			
			if (cursor != null && cursor.moveToFirst()) {
				latestCreation = cursor.getLong(1);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return latestCreation;
	}
	
	/**
	 * Returns true if the screen diagonal exceeds 6.5 inches or the device
	 * model is a known tablet.
	 */
	public static boolean isHighDensityTablet(Context context) {
    	// Uses the larger of densityDpi and the reported dpi on each axis. For 1280x800 at 160 dpi
    	// that gives sqrt(8² + 5²), about 9.4 inches, which counts as a tablet. Results between
    	// 4.6 and 6.5 are recomputed with the raw dpi values, which may push them over 6.5.
    	// Anything at or below 6.5 falls back to the model list.
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screen = metrics.densityDpi;
		float xScreen = metrics.xdpi > screen ? metrics.xdpi : screen;
		float ySceen = metrics.ydpi > screen ? metrics.ydpi : screen;
		double diagonal = Math.sqrt(Math.pow(metrics.widthPixels/ xScreen, 2) + Math.pow(metrics.heightPixels / ySceen, 2));
		if (diagonal >= 4.6f && diagonal <= 6.5) {
			diagonal = Math.sqrt(Math.pow(metrics.widthPixels/ (metrics.xdpi), 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
		}
		if(diagonal > 6.5) {
			return true;
		}
    	return isHighDensityTabletLite();
    	
    }

    // pairs of manufacturer pattern and model pattern
    static String [] tabletModelPatterns = {
    	"ainol", "novo7paladin", 
		"google", "7|10", 
		"asus", "nexus|pad", 
		"htc", "jetstream|twitter", 
		"samsung", "tab|8000|8010|5110|5100|6200|3108|869|6800|1000|6210|3100|3110|739|7511|7510|5100", 
		"generic","kindle",
		"lenovo","pad|ideatab",
		"moto","xoom",
		"acer", "a100",
		"amazon", "kindle"
    };
    
    /**
     * Reads the array as pairs: a manufacturer regex, then a model regex. The manufacturer regex
     * may match either the model or the manufacturer. The model regex must then match the model.
     * All matches are case-insensitive, and the loop does not stop at the first hit.
     */
    private static boolean isHighDensityTabletLite() {
		boolean result = false;
		String tabletModel = Build.MODEL;
		String tabletManufacturer = Build.MANUFACTURER;
		
		for (int i = 0; i < tabletModelPatterns.length / 2; i ++) {
			
			Pattern patManu = Pattern.compile(tabletModelPatterns[2*i], Pattern.CASE_INSENSITIVE);
			Pattern patPhone = Pattern.compile(tabletModelPatterns[2*i+1], Pattern.CASE_INSENSITIVE);
			Matcher matches = patManu.matcher(tabletModel);
			Matcher manuMatches = patManu.matcher(tabletManufacturer);
			if (matches.find() || manuMatches.find()) {
				Matcher phoneMatches = patPhone.matcher(tabletModel);
				if (phoneMatches.find()) {
					result = true;
				}
			}
		}
		
		return result;
	}

	/**
	 * Loads a downsampled bitmap and scales it by its longer side relative to the smaller screen
	 * side. That target is a third of the side up to 240 px, half up to 320 px, and two thirds
	 * above, so 720 gives 480. The drawable is inset 5 px on each side and spans a placeholder
	 * text. It returns null when nothing could be loaded or scaled.
	 */
	public static SpannableString buildImageSpan(Context context, Uri uri) {
		SpannableString spannableString = null;
		UriImageSpan span = null;
		Bitmap bitmap = loadBitmapFromUri(context, uri);
		if (bitmap != null) {
			int heightOrg = MessageUtils2.getScreenHeight(context);
			int widthOrg = MessageUtils2.getScreenWidth(context);
			int sortByWidth = (heightOrg > widthOrg ? widthOrg: heightOrg);
			
			Drawable drawable = null;
			try{
				if(sortByWidth <= 240){
					drawable =  MessageUtils.scaleBitmapDrawable(bitmap, sortByWidth/3, sortByWidth/3);
			    }else if(sortByWidth <= 320){
					drawable =  MessageUtils.scaleBitmapDrawable(bitmap, sortByWidth/2, sortByWidth/2);
			    }else{
					drawable =  MessageUtils.scaleBitmapDrawable(bitmap, sortByWidth * 2 /3, sortByWidth * 2 /3);
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if (drawable != null) {
				drawable.setBounds(5, 5, drawable.getIntrinsicWidth() -5, drawable.getIntrinsicHeight()-5);
				spannableString = new SpannableString("img_ralvoto_tag");
				span = new UriImageSpan(drawable);
				span.setUri(uri);
				spannableString.setSpan(span, 0,
						"img_ralvoto_tag".length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return spannableString;
	}

	/**
	 * Adds a file chip only for an existing, non-empty regular file. One block character is
	 * covered by an icon span as wide as the field's inner width. The label keeps the full path.
	 * The chip is appended at the end of the text and the cursor moved after it.
	 */
	public static void insertFileSpan(Context context, String filePath, EditText composeEditText) {
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory() && file.length() > 0) {
			String size = formatFileSize(file.length());
			int drawable = MessageUtils2.getFileIcon(file.getName());
			IconTextDrawableSpan  span = new IconTextDrawableSpan(
					context, drawable,
					file.getName(), size, 
					composeEditText.getWidth() - composeEditText.getTotalPaddingLeft()
							- composeEditText.getTotalPaddingRight());
			span.setLabel(filePath);
			SpannableString spannable = new SpannableString("\u2593");
			spannable.setSpan(span, 0,
					1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Editable edit = composeEditText.getText();
			edit.insert(edit.length(), spannable);
			composeEditText.setSelection(edit.length());
		}
	}

	/**
	 * Checks only that Wi-Fi is available, not that it is connected. A null context or missing
	 * Wi-Fi info gives false.
	 */
	public static boolean isWifiAvailable(Context context) {
		NetworkInfo wifiInfo = null;
		
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiInfo != null && wifiInfo.isAvailable()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Only SIM_STATE_ABSENT counts as not ready. Locked and unknown states count as ready.
	 */
	public static Boolean isSimReady(Context context) {
		boolean mIsSimReady = true;
		//Check whether the sim card is ready or not.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int iState = telephonyManager.getSimState();
		switch (iState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			mIsSimReady = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
			mIsSimReady = true;
			break;

		default:
			mIsSimReady = true;
			break;
		}
		return mIsSimReady;
	}

	public static int getContactMessageCount(Context context, String xmppContact,
			long messageId) {
		int count = 0;
		org.ralvoto.messages.account.MessageStore chatStore = org.ralvoto.messages.account.MessageStore.getInstance(context);
		// Returns 0 when no chat address is found for the message's thread.
		String auth = XmppUtils.getChatAddress(xmppContact, chatStore.getThreadIdByMessageId(messageId));
		if (auth != null) {
			// the number goes into the user's occupant id in the room: once the user has one there, it
			// stays that id's number, as the room's messages come in
			long roomId = chatStore.getRoomIdByEucId(auth);
			String mine = chatStore.getOwnerOccupantIdInRoom(roomId);
			count = mine != null ? XmppUtils.decodeRoomIndex(mine) : chatStore.countMessagesInRoom(roomId);
		}
		return count;
	}

	public static void showDialog(Context context, String title, String content,
			int positiveTextId, View.OnClickListener positiveListener, 
			int negativeTextId,View.OnClickListener negativeListener) {
		DialogUtil.showDialog(context,// 这里需要传入上下文
				title, // 对话框标题
				content, // 对话框内容
				positiveTextId, // 确定按钮的文字
				positiveListener, // 这里是点击确定按钮之后的回调接口。 
				negativeTextId,// 取消按钮的文字
				negativeListener); // 点击取消按钮之后的回调接口
	}

	/**
	 * Creates a chat room with the account's client id and token, using a member list built from
	 * xmppContact. The server's result is returned as it is.
	 */
	public static MapResult createXmppSession(Context context, String xmppContact,
			String roomName, int createMucType) {
		 MapResult result = null; 
		 String auth = AccountHelper.getAccountToken(context);
		 result = XmppUtils.createRoom(context,
				AccountHelper.getClientId(context),
				auth,
				roomName,
				createMucType,
				XmppUtils.toMemberList(xmppContact));
		return result;
	}
	
	/**
	 * Appends the recommendation link to the text and offers it through a titled chooser. Failures
	 * to start it are only printed.
	 */
	public static void shareText(Context context, String text) {
		try {
			String recommendLink = getRecommendLink(context);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);  
			shareIntent.setType("text/plain");  
			shareIntent.putExtra(Intent.EXTRA_TEXT, text + recommendLink);    

			context.startActivity(Intent.createChooser(shareIntent, context.getResources()
					.getString(R.string.em_recommend))); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "[ <link> ]" with the short link chosen by the account channel, the same way as the
	 * spread-link methods.
	 */
	public static String getRecommendLink(Context context) {
		StringBuilder buf = new StringBuilder();
		buf.append('[').append(' ');
		String channel = AccountHelper.getChannel(context);
		if (channel != null) {
			if ("em7-google".equals(channel)) {
				buf.append("http://t.cn/8kVzWGG");
			} else if ("em7-sumsung".equals(channel)) {
				buf.append("http://t.cn/8kMy0sW");
			} else if ("em7-amazon".equals(channel)) {
				buf.append("http://t.cn/8kMyYrf");
			} else {
				buf.append("http://t.cn/8kVzWGt");
			}
		} else {
			buf.append("http://t.cn/8kVzWGt");
		}
		
		buf.append(' ').append(']');
		
		return buf.toString();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * params[0] is a letter and params[1] a contact count. A zero count returns the letter
	 * uppercased. Under 5000 the letter gets a "+", for example "A+". At 5000 or more the next
	 * letter is returned with "-", so "A" becomes "B-", and "Z" becomes "Z+".
	 */
	public static String getContactIndexLetter(String[] params) {
		int contactCount = Integer.valueOf(params[1]);
		String position = params[0].toUpperCase(Locale.US);
		
		if (contactCount != 0) {
			if (contactCount < 5000) {
				position += "+";
			} else if (position.equals("Z")) {
				position = "Z+";
			} else {
				position = (char) (position.charAt(0) + 1) + "-";
			}
		}
		
		return position;
	}

	/**
	 * Uses lossless PNG. Base64.DEFAULT inserts line breaks in the output, so decoders must accept
	 * them.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] bitmapBytes = baos.toByteArray();
			result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		}
		return result;
	}

    /**
     * Removes only the leading zeros: "0012" becomes "12", "100" stays "100" and "000" becomes "".
     */
    public static String stripLeadingZeros(String number) {
	    String tmp = number;
	    if(!TextUtils.isEmpty(number)){
            Boolean isStrip = true;
            for (int i = 0; i < number.length(); i++) {
                if (number.substring(i,i+1).equals("0")&&isStrip) {
                    isStrip = true;
                    tmp = number.substring(i+1);
                }else{
                    isStrip = false ;
                }

            }
        }
        return tmp;
    }

    /**
     * Summarizes the first file part of a record. enabled is set when the content type ends in
     * "gif", and text holds the file path. It returns null when there is no row, the blob is empty
     * or any error occurs.
     */
    public static ValueHolder getImageInfo(Context context, long threadId, int addressType) {
    	Cursor fileCursor = null;
    	ValueHolder info = null;
    
        try {
            fileCursor = context.getContentResolver().query(
                     ExpandedMessageUris.CONTENT_URI,
                    new String[] {"data", "ct", "fp"},
                    "euc_record_id = " + threadId 
                    + " AND bind_type = "+ addressType,
                    null, null);

            if (fileCursor.moveToFirst()) {
                byte[] byteArray = fileCursor.getBlob(0);

                if (byteArray != null && byteArray.length > 0) {
                	info = new ValueHolder();
                	String contentType = fileCursor.getString(1);
                	info.enabled = (!TextUtils.isEmpty(contentType) && contentType.endsWith("gif"));
                	info.text = fileCursor.getString(2);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (fileCursor != null) {
				fileCursor.close();
			}
        }
        
        return info;
    }
    
    /**
     * Does the same as getImageInfo, but selects the part by message id.
     */
    public static ValueHolder getImageInfoBySms(Context context, long smsId) {
    	Cursor fileCursor = null;
    	ValueHolder info = null;
    
        try {
            fileCursor = context.getContentResolver().query(
                     ExpandedMessageUris.CONTENT_URI,
                    new String[] {"data", "ct", "fp"},
                    " sms_id = " + smsId,
                    null, null);

            if (fileCursor.moveToFirst()) {
                byte[] byteArray = fileCursor.getBlob(0);

                if (byteArray != null && byteArray.length > 0) {
                	info = new ValueHolder();
                	String contentType = fileCursor.getString(1);
                	info.enabled = (!TextUtils.isEmpty(contentType) && contentType.endsWith("gif"));
                	info.text = fileCursor.getString(2);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (fileCursor != null) {
				fileCursor.close();
			}
        }
        
        return info;
    }
    
    /**
     * Expects "<first>;<second>". When there are exactly two parts and the second has at most 10
     * characters, it is replaced by the localized unknown-address text, so "a;b" becomes
     * "a;location:<unknown>". Other inputs are returned unchanged, and empty input gives null.
     */
    public static String appendUnknownLocation(Context context, String locationData) {
    	String result = null;
    	
    	if (TextUtils.isEmpty(locationData)) {
    		return result;
    	}
    	
    	result = locationData;
		String[] locs = locationData.split(";");
		
		if (locs != null && locs.length == 2) {
			if (locs[1].length() <= 10) {
				locs[1] = context.getResources().getString(R.string.em_unknown_address);
				result = locs[0] + ";location:" + locs[1]; 
			}
		}
    		
		return result;
	}

}
