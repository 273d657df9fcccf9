/*
 * Moves contact data between MessageItem objects and three stores: a local table behind
 * MessagesProvider (a main row plus detail rows keyed by message_id and mimetype), the Android
 * contacts provider, and the info table behind RalvotoContactsInfoProvider, plus key-ring links in
 * the keychain provider. Loaders spread a contact over MessageItem fields unrelated to their names
 * (groups hold phones, tags emails, texts organizations, contacts IM entries, record the nickname,
 * draft the note, replies events), and inserters read those same fields back, so both must change
 * together. Edits arrive as maps from detail-row id to column-number/value pairs. Chat paths
 * resolve a nickname and room name, then batch-create a system contact unless its number already
 * exists.
 */
package org.ralvoto.messages.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.activity.MyKeyDetailActivity;
import org.ralvoto.messages.contact.ContactInfo;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.provider.ContactProviderUris;
import org.ralvoto.messages.provider.RalvotoContactsInfoProvider;
import org.ralvoto.messages.provider.MessagesProvider;
import org.ralvoto.messages.transaction.ems.ScanningContactsService;
import org.ralvoto.messages.xmpp.AccNoticerMessage;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.NoticeResult;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Holds no instance state: every member is static and the only field is a constant projection, so
 * the public constructor yields an object that carries nothing.
 */
public final class ContactHelper {
	
	public ContactHelper(){
		
	}
	
	
	/**
	 * Turns an event type code into a localized label. Only 1 and 3 get their own strings; every
	 * other value, including 2 and negatives, gets the generic "other" string, so the result is
	 * never null.
	 */
	public static String getEventTypeLabel(Context context, int type) {
        String mainLabel = null;
        switch (type) {
            case 1:
                mainLabel = context.getResources().getString(R.string.ed_event_type_anniversary);;
                break;
            case 3:
                mainLabel = context.getResources().getString(R.string.ed_event_type_birthday);;
                break;
            default:
            	mainLabel = context.getResources().getString(R.string.ed_phone_type_other);;
                break;
        }
        return mainLabel;
    }
	
	/**
	 * Maps protocol codes 0 through 7 to one named label each. Any other code, such as -1 for a
	 * custom protocol, gets the plain IM label, so the method always returns a string.
	 */
	public static String getImProtocolLabel(Context context, int type) {
        String mainLabel = null;
        switch (type) {
            case 0:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_aim);
                break;
            case 1:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_msn);
                break;
            case 2:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_yahoo);
                break;
            case 3:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_skype);
                break;
            case 4:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_qq);
                break;
            case 5:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_googletalk);
                break;
            case 6:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_icq);
                break;
            case 7:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol_jabber);
                break;
            default:
            	mainLabel = context.getResources().getString(R.string.ed_im_protocol);
                break;
        }
        return mainLabel;
    }
	
	/**
	 * Codes 1 to 4 each pick a fixed resource string, with 4 picking the resource named
	 * ed_phone_num_type_phone. Code 0 and every unlisted code share the custom label, so an
	 * unknown type reads as custom rather than as other.
	 */
	public static String getEmailTypeLabel(Context context, int type) {
        String mainLabel = null;
        switch (type) {
            case 0:
            	mainLabel = context.getResources().getString(R.string.em_menu_homepage_custom);
                break;
            case 1:
	            mainLabel = context.getResources().getString(R.string.ed_phone_num_type_family_email);
	            break;
            case 2:
	            mainLabel = context.getResources().getString(R.string.ed_phone_num_type_company_email);
	            break;     
            case 3:
	            mainLabel = context.getResources().getString(R.string.ed_phone_type_other);
	            break;  
            case 4:
	            mainLabel = context.getResources().getString(R.string.ed_phone_num_type_phone);
	            break;     
            default:
            	mainLabel = context.getResources().getString(R.string.em_menu_homepage_custom);
                break;
        }
        return mainLabel;
    }
	/**
	 * Has the same layout as getEmailTypeLabel but with the plain family and company strings; 0
	 * and unknown codes again fall back to the custom label.
	 */
	public static String getPhoneTypeLabel(Context context, int type) {
        String mainLabel = null;
        switch (type) {
            case 0:
            	mainLabel = context.getResources().getString(R.string.em_menu_homepage_custom);
                break;
            case 1:
	            mainLabel = context.getResources().getString(R.string.ed_phone_num_type_family);
	            break;
            case 2:
	            mainLabel = context.getResources().getString(R.string.ed_phone_num_type_company);
	            break;     
            case 3:
	            mainLabel = context.getResources().getString(R.string.ed_phone_type_other);
	            break;  
            case 4:
	            mainLabel = context.getResources().getString(R.string.ed_phone_num_type_phone);
	            break;     
            default:
            	mainLabel = context.getResources().getString(R.string.em_menu_homepage_custom);
                break;
        }
        return mainLabel;
    }
	
	/**
	 * Folds many phone type codes onto a few labels. For example 10, 17 and 18 all read like 3 as
	 * the company-number label, 12 reads like 2, and 13 reads like 4 as work fax. Codes 6 to 9
	 * have no branch of their own and join the default "other" label.
	 */
	public static String getPhoneNumberLabel(Context context, int type) {
        String mainLabel = null;
        switch (type) {
            case 0:
            	mainLabel = context.getResources().getString(R.string.em_menu_homepage_custom);
                break;
            case 1:
                mainLabel = context.getResources().getString(R.string.ed_add_more_family_num);
                break;
            case 12:
            case 2:
                mainLabel = context.getResources().getString(R.string.ed_add_more_phone_num);
                break;
            case 3:
            case 10:
            case 17:
            case 18:
                mainLabel = context.getResources().getString(R.string.ed_add_more_company_num);
                break;
            case 4:
            case 13:
                mainLabel = context.getResources().getString(R.string.ed_phone_type_fax_work);
                break;
            case 5:
                mainLabel = context.getResources().getString(R.string.ed_phone_type_fax_home);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            default:
            	mainLabel = context.getResources().getString(R.string.ed_phone_type_other);;
                break;
        }
        return mainLabel;
    }   
    
	/**
	 * Encodes a bitmap as JPEG at quality 100 for the photo columns. JPEG has no alpha channel, so
	 * transparent pixels do not survive the round trip. A null bitmap gives null bytes.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap){
    	byte[] bytes = null;
    	if(bitmap!=null){
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    	bytes = baos.toByteArray();
    	}
    	return bytes;
    }
    
    /**
     * Reads one contact from the local MessagesProvider tables: the main row gives id, name and
     * photo, then one query per mimetype fills each detail list. The id must not be null, since
     * equals() is called on it. The returned item is never null, and a missing contact gives an
     * item whose lists are empty.
     */
    public static MessageItem loadMessageContact(Context context, String selectedContactUri) {
    	MessageItem item = new MessageItem();
        ArrayList<MessageBase> phoneList = new ArrayList<MessageBase>();
        
        // The text "null" is swapped for -1, so every following query looks up id -1 instead of
        // the literal word.
        if(selectedContactUri.equals("null")){
        	selectedContactUri = "-1";
        }
        
        ContentResolver resolver = context.getContentResolver(); 
        
        String[] contactProjection = new String[] {       
            "_id",
            "name",
            "photo"
        };
        
        Uri contactUri = MessagesProvider.messagesUri;
        // The id is quoted into the where clause here and in the next three queries; the later
        // queries pass it as a selection argument instead.
        String where = "_id='"+selectedContactUri+"'";
        Cursor cursor = resolver.query(contactUri, contactProjection, where, null, null);
        
        if(cursor != null){
            // Only the first main row is read; any further rows with the same _id are ignored.
            if (cursor.moveToFirst()) {
            	String  id= cursor.getString(cursor.getColumnIndex("_id"));
            	String name = cursor.getString(cursor.getColumnIndex("name"));
            	byte[] bytes = cursor.getBlob(cursor.getColumnIndex("photo"));
            
            	item.sender = id;
        		item.subject = name;
        		if(bytes!=null){
        			Bitmap bitmap = null;
    				// Catching OutOfMemoryError lets an oversized stored photo leave thumbnail
    				// unset instead of ending the load.
    				try{
    					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
    				}
    				catch(OutOfMemoryError e){
    					e.printStackTrace();
    				}
        			if(bitmap != null){
        				item.thumbnail = bitmap;
        			}
        		}
            }
        	cursor.close();
        }

        // Phone rows are sorted by _id ascending, so the list keeps the order in which they were
        // inserted. Each entry stores the row id in text, the number in recipient and the type
        // code in state.
        String addressWhere = "message_id='"+selectedContactUri+"' and mimetype='vnd.android.cursor.item/phone_v2'";
        Cursor addressCursor = resolver.query(MessagesProvider.messagesAddressUri, null,
        		addressWhere, null, "_id ASC");

        if(addressCursor != null){
        	while (addressCursor.moveToNext()) { 		   
        		MessageBase messageBase = new MessageRecord();
        		String id = addressCursor.getString(addressCursor.getColumnIndex("_id")); 
        		String phoneNumber = addressCursor.getString(addressCursor.getColumnIndex("data1")); 
        		String phoneType = addressCursor.getString(addressCursor.getColumnIndex("data2")); 
        		messageBase.setText(id);
        		messageBase.setRecipient(phoneNumber);
        		messageBase.setState(phoneType);
        		phoneList.add(messageBase);
        	}
        	addressCursor.close();
        }
        item.setGroups(phoneList);
        
        List<MessageRecord> addressList =  new ArrayList<MessageRecord>();
        
        // Postal rows keep each part in its own field (street in fileName, city in contentType,
        // region in folder, postal code in summary), which insertContactRecord and
        // insertLocalDataRows write back to data4, data7, data8 and data9.
        String where2 = "message_id='"+selectedContactUri+"' and mimetype = 'vnd.android.cursor.item/postal-address_v2'";
        Cursor cursor2 = resolver.query(MessagesProvider.messagesAddressUri, null,
        		where2, null, null);

        if(cursor2 != null){
        	while (cursor2.moveToNext()) { 
        		MessageRecord record = new MessageRecord();
        		String id= cursor2.getString(cursor2.getColumnIndex("_id"));
        		String street = cursor2.getString(cursor2.getColumnIndex("data4"));
        		String city = cursor2.getString(cursor2.getColumnIndex("data7"));
        		String region = cursor2.getString(cursor2.getColumnIndex("data8"));
        		String postalcode = cursor2.getString(cursor2.getColumnIndex("data9"));
        		String type = cursor2.getString(cursor2.getColumnIndex("data2")); 
        		
        		record.setMessageId(Long.parseLong(id));
        		// The display form joins the parts with no separator, so street "12 Elm" and city
        		// "Oslo" give "12 ElmOslo".
        		record.setSender(street+city+region+postalcode);
        		record.setAddress(type);
        		record.setFileName(street);
        		record.setContentType(city);
        		record.setFolder(region);
        		record.setSummary(postalcode);
        		addressList.add(record);
        	}
        	cursor2.close();
        }
        item.setAddresses(addressList);
        
        ArrayList<MessageRecord> recordList =  new ArrayList<MessageRecord>();
        // Email rows keep the address in sender and the type code in address; the row id is parsed
        // as a long for later edits and deletes.
        String where3 = "message_id ='"+selectedContactUri+"' and mimetype = 'vnd.android.cursor.item/email_v2'";
        Cursor cursor3 = context.getContentResolver().query(MessagesProvider.messagesAddressUri, null,
        		where3, null, null);   
        if(cursor3 != null){
            while (cursor3.moveToNext()) { 
            	MessageRecord record = new MessageRecord();
            	String id= cursor3.getString(cursor3.getColumnIndex("_id"));
            	String type = cursor3.getString(cursor3.getColumnIndex("data2")); 
            	String emailAddress = cursor3.getString(cursor3.getColumnIndex("data1"));
            	record.setSender(emailAddress);
        		record.setAddress(type);
        		record.setMessageId(Long.parseLong(id));
        		recordList.add(record);
            }
            cursor3.close(); 
       }
      item.setTags(recordList);
      
      // Reads the note; moveToLast means that when several note rows exist, the last one the
      // provider returns becomes the draft.
      Cursor cursor5 = resolver.query(MessagesProvider.messagesAddressUri, null,
      		"message_id = '" + selectedContactUri + "' and mimetype = 'vnd.android.cursor.item/note'", null, null);
      
      if (cursor5 != null) {
	      	if (cursor5.moveToLast()) {
	        	MessageRecord messageInfo = new MessageRecord();  	        	
	        	String info = cursor5.getString(cursor5.getColumnIndex("data1"));
	        	messageInfo.setSender(info);
	        	// The address field of the note record carries the note mimetype text rather than
	        	// a type code.
	        	messageInfo.setAddress("vnd.android.cursor.item/note");  
	        	messageInfo.setMessageId(Long.parseLong(cursor5.getString(cursor5.getColumnIndex("_id"))));
	        	item.draft = messageInfo;
	        }
		    cursor5.close();
      }
        
      ArrayList<MessageRecord> IMList = new ArrayList<MessageRecord>();
      
      // IM rows keep the protocol code (data5) in the mimeType field, which insertContactRecord
      // reads back into data5.
      Cursor cursor6 = resolver.query(MessagesProvider.messagesAddressUri, null,
    		  "message_id=? AND mimetype='vnd.android.cursor.item/im'", new String[] { selectedContactUri }, null);
      if(cursor6 != null){
      	while (cursor6.moveToNext()) {
				MessageRecord record = new MessageRecord();
			String protocol = cursor6.getString(cursor6.getColumnIndex("data5"));
			String Address = cursor6.getString(cursor6.getColumnIndex("data1"));
			String type = cursor6.getString(cursor6.getColumnIndex("data2"));
			String id= cursor6.getString(cursor6.getColumnIndex("_id")); 
			
			record.setSender(Address);
			record.setAddress(type);
			record.setMimeType(protocol);
			record.setMessageId(Long.parseLong(id));
		
			if(DebugLog.DEBUG){
				logDebug("protocol",protocol+"");
				logDebug("date",Address);
			}
				IMList.add(record); 
				}
      	cursor6.close();
      }
      item.setContacts(IMList);
      
      ArrayList<MessageRecord>  orgList =  new ArrayList<MessageRecord>();
      // Organization rows take company into sender and job title into fileName; the type column is
      // not read for the local table.
      Cursor cursor7 = resolver.query(MessagesProvider.messagesAddressUri, null,
    		  "message_id=? AND mimetype='vnd.android.cursor.item/organization'", new String[] { selectedContactUri }, null);
      if(cursor7 != null){
			while (cursor7.moveToNext()) {
					MessageRecord record = new MessageRecord();
					String company = cursor7.getString(cursor7.getColumnIndex("data1"));
					String title = cursor7.getString(cursor7.getColumnIndex("data4"));
					
					String id= cursor7.getString(cursor7.getColumnIndex("_id")); 
					
					   record.setSender(company);
					   record.setFileName(title);
					   record.setMessageId(Long.parseLong(id));
		
					if(DebugLog.DEBUG){
						  logDebug("company",company);
						  logDebug("title",title);
					}
						orgList.add(record); 
					}
      	cursor7.close();
      }
      item.setTexts(orgList);
      // Only the first nickname row is kept, as the single item record.
      Cursor cursor8 = context.getContentResolver().query(MessagesProvider.messagesAddressUri, null,
    		  "message_id=? AND mimetype='vnd.android.cursor.item/nickname'",
              new String[] { selectedContactUri }, null);
      if(cursor8 != null){
      	if(cursor8.moveToFirst()) {
      		MessageRecord record = new MessageRecord();
      		String nickname = cursor8.getString(cursor8.getColumnIndex("data1"));
      		String id= cursor8.getString(cursor8.getColumnIndex("_id")); 
			record.setMessageId(Long.parseLong(id));
			record.setSender(nickname);
			item.setRecord(record);
      	}
      	cursor8.close();
      }
      
      ArrayList<MessageRecord>  eventList =  new ArrayList<MessageRecord>();
      // Event rows keep the date text in sender and the event type code in address;
      // getEventTypeLabel can turn that code into a label.
      Cursor cursor9 = resolver.query(MessagesProvider.messagesAddressUri, null,
    		  "message_id=? AND mimetype='vnd.android.cursor.item/contact_event'",
              new String[] { selectedContactUri }, null);
      if(cursor9 != null){
      	while (cursor9.moveToNext()) {
      		MessageRecord record = new MessageRecord();
      		String type = cursor9.getString(cursor9
			.getColumnIndex("data2"));
			String Address = cursor9.getString(cursor9
			.getColumnIndex("data1"));
			String id= cursor9.getString(cursor9.getColumnIndex("_id")); 
			   record.setSender(Address);
			   record.setAddress(type);
			   record.setMessageId(Long.parseLong(id));
			   eventList.add(record); 
			
      	}
      	cursor9.close();
      }item.setReplies(eventList);
    
      // Fields whose rows were not found keep their defaults, so callers must check each list and
      // record for emptiness.
      return item;
       
    }
    
    /**
     * Loads only the main local row (id, name, photo) without detail rows. Every failure is
     * swallowed and the cursor is always closed in finally, so callers always get an item,
     * possibly empty.
     */
    public static MessageItem loadLocalContact(Context context, String localContactId) {
    	MessageItem item = new MessageItem();
        
        ContentResolver resolver = context.getContentResolver(); 
        
        String[] contactProjection = new String[] {       
            "_id",
            "name",
            "photo"
        };
        
        Uri contactUri = MessagesProvider.messagesUri;
        String where = "_id='"+localContactId+"'";
        Cursor cursor = null;
        
        try{
        	cursor = resolver.query(contactUri, contactProjection, where, null, null);
        	if(cursor != null){
	            if (cursor.moveToFirst()) {
	            	String  id= cursor.getString(cursor.getColumnIndex("_id"));
	            	String name = cursor.getString(cursor.getColumnIndex("name"));
	            	byte[] bytes = cursor.getBlob(cursor.getColumnIndex("photo"));
	            
	            	item.sender = id;
	        		item.subject = name;
	        		if(bytes!=null){
	        			Bitmap bitmap = null;
	        			// Decode errors of any kind, out-of-memory ones included, are caught, so
	        			// an unreadable photo just leaves thumbnail unset.
	        			try{
	        				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	        			}
	        			catch(Exception e){
	        				
	        			}
	        			catch(Throwable e){
	        			}
	        			
	        			if(bitmap != null){
	        				item.thumbnail = bitmap;
	        			}
	        		}
	            }
	            
        	}
        	
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally{
        	if(cursor != null)
        		cursor.close();
        }       
        
        return item;
       
    }
    
    /**
     * Builds a MessageItem from the system contacts provider for one contact id, which must be
     * numeric. Header fields are packed into unrelated slots: sender is the id, status
     * has_phone_number, bcc photo_id, folder the ringtone, priority starred, timestamp the lookup
     * key and recipient a raw contact id. An exception escaping the inner try blocks drops the
     * partial item and returns null.
     */
    public static MessageItem loadSystemContact(Context context, String systemContactId) {
    	MessageItem item = new MessageItem();
        ArrayList<MessageBase> phoneList = new ArrayList<MessageBase>();
        
        ContentResolver resolver = context.getContentResolver(); 
        
        String[] contactProjection = new String[] {       
                "_id",
                "display_name",
                "has_phone_number",
                "photo_id",
                "starred",
                "custom_ringtone",
                "lookup"
        };
        
        String[] addressProjection = new String[] {
                "contact_id",
                "data1",
                "is_primary",
                "_id",
                "data2",
        };
        Cursor cursor = null;
        Cursor addressCursor = null;
        
        try{
        	Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        	String where = "_id='"+systemContactId+"'";
            
            cursor = resolver.query(contactUri, contactProjection, where, null, null);
            
            if(cursor != null){
                if (cursor.moveToFirst()) {
                	String name = cursor.getString(cursor.getColumnIndex("display_name"));
                	int hasPhone = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
                	String photoid = cursor.getString(cursor.getColumnIndex("photo_id"));
                	int starred = cursor.getInt(cursor.getColumnIndex("starred"));
                	String customeRingTong = cursor.getString(cursor.getColumnIndex("custom_ringtone"));
                	String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
                	
            		item.sender = systemContactId;
            		item.subject = name;
            		item.status = hasPhone;
            		item.bcc = photoid;
            		
            		
            		// An empty or null custom ringtone is stored as the text "Default", so readers
            		// see a marker string instead of null.
            		if(TextUtils.isEmpty(customeRingTong)){
            			item.folder = "Default";
            		}
            		else{
            			item.folder = customeRingTong;
            		}
            		
            		// The photo is opened only when photo_id is set; the stream comes from the
            		// contact URI built from the numeric id, and a null stream or failed decode
            		// leaves thumbnail unset.
            		if(photoid != null) {		
            			long id = Long.parseLong(systemContactId);
            			Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactPhotoUri);
            			Bitmap photoBmp = input != null ? BitmapFactory.decodeStream(input) : null;
            			
            			if(photoBmp != null){
            				item.thumbnail = photoBmp;
            			}
            		}
            		
            		item.priority = starred;
            		item.timestamp = lookupKey;
            		
            		// Phone rows are queried only when the contact reports a phone. Each entry
            		// also carries is_primary in its sort order, on top of the id, number and type
            		// that the local loader sets.
            		if(hasPhone == 1){
                        	
            			 try{
            				 addressCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, addressProjection,
                            		"contact_id='"+systemContactId+"'", null, "_id ASC");
            				 if (addressCursor != null) {
            					 while (addressCursor.moveToNext()) {
            						 MessageBase messageBase = new MessageRecord();
            						 String id = addressCursor.getString(addressCursor.getColumnIndex("_id")); 
            						 String phoneNumber = addressCursor.getString(addressCursor.getColumnIndex("data1")); 
            						 String phoneType = addressCursor.getString(addressCursor.getColumnIndex("data2"));
            						 String isPrimary = addressCursor.getString(addressCursor.getColumnIndex("is_primary"));
            				        		messageBase.setText(id);
            				        		messageBase.setRecipient(phoneNumber);
            				        		messageBase.setState(phoneType);
            				        		messageBase.setSortOrder(isPrimary);
            				        		phoneList.add(messageBase);
            				        	}
            				        }
            			 }	
            			 catch(Exception e){
            				 e.printStackTrace();
            			 }
            			 finally{
            				 if(addressCursor!=null)
            					 addressCursor.close();
            			 }
            		}
                                      
                }
            }
            // Always set, so a contact without phones gets an empty list rather than none.
            item.setGroups(phoneList);
            
            
            // The raw contact id comes from whichever data row the provider returns first. For a
            // contact joined from several raw contacts only one id is kept, and updateContactPhoto
            // later writes to that one.
            Cursor cursorRaw = null;
            try{
            	cursorRaw = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                		"contact_id=?", new String[] { systemContactId }, null);
            	
            	if(cursorRaw != null){
            		if(cursorRaw.moveToFirst()){
            			String rawid = cursorRaw.getString(cursorRaw.getColumnIndex("raw_contact_id"));
            			item.recipient = rawid;
            		}
            	}
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            finally{
            	if(cursorRaw != null)
            		cursorRaw.close();
            }
            
            // The structured name row replaces subject with its data1 and saves family name in
            // title and given name in phone. insertRawContact reads title and phone back as data3
            // and data2, so these slots must stay paired.
            Cursor cursorName = null;
            try{
            	cursorName = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id","data3","data2","data1"},
                		"contact_id=? AND mimetype='vnd.android.cursor.item/name'", new String[] { systemContactId }, null);
            	
            	if(cursorName != null){
            		if(cursorName.moveToFirst()){
	            		String id = cursorName.getString(cursorName.getColumnIndex("_id"));
	            		String familyName = cursorName.getString(cursorName.getColumnIndex("data3"));
	            		String givenName = cursorName.getString(cursorName.getColumnIndex("data2"));
	            		String displayName = cursorName.getString(cursorName.getColumnIndex("data1"));
	            		item.setNameRowId(id);
	            		item.setTitle(familyName);
	            		item.setPhone(givenName);
	            		item.subject = displayName;
            		}
            	}
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            finally{
            	if(cursorName!=null)
            		cursorName.close();
            }
            
            List<MessageRecord> addressList =  new ArrayList<MessageRecord>();
            
            Cursor cursor2 = null;
            
            try{
            	// The id is added unquoted, so it must be numeric here. Unlike the local loader,
            	// sender keeps the provider's formatted address (data1) while the separate parts
            	// still go into their own fields.
            	cursor2 = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                		"contact_id = "+systemContactId, null, null);
            	if(cursor2 != null){
            		while (cursor2.moveToNext()) { 
            			
            			MessageRecord record = new MessageRecord();
            			String id= cursor2.getString(cursor2.getColumnIndex("_id"));
            			String formattedAddress = cursor2.getString(cursor2.getColumnIndex("data1"));
            			String street = cursor2.getString(cursor2.getColumnIndex("data4"));
            			String city = cursor2.getString(cursor2.getColumnIndex("data7"));
            			String region = cursor2.getString(cursor2.getColumnIndex("data8"));
            			String postal = cursor2.getString(cursor2.getColumnIndex("data9"));
            			String type = cursor2.getString(cursor2.getColumnIndex("data2"));
            			
            			if(DebugLog.DEBUG){
                            logDebug("street", ""+street);
                            logDebug("city", ""+city);
                            logDebug("region", ""+region);
                            logDebug("postCode", ""+postal);
                            
                        }
            			
            			record.setMessageId(Long.parseLong(id));
            			record.setSender(formattedAddress);
            			record.setAddress(type);
            			record.setFileName(street);
            			record.setContentType(city);
            			record.setFolder(region);
            			record.setSummary(postal);
            			addressList.add(record);
            		}

            	}
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            finally{
            	if(cursor2 != null)
            		cursor2.close();
            }
            
            item.setAddresses(addressList);
            
            
            ArrayList<MessageRecord> recordList =  new ArrayList<MessageRecord>();
            // This query has no try of its own; a failure here or in the later unguarded queries
            // reaches the outer catch and the method returns null.
            Cursor cursor3 = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                   "contact_id = " + systemContactId, null, null);
            if(cursor3 != null){
                while (cursor3.moveToNext()) { 
                	
                	MessageRecord record = new MessageRecord();
                	
                	String id= cursor3.getString(cursor3.getColumnIndex("_id"));
                	String emailType = cursor3.getString(cursor3.getColumnIndex("data2")); 
                	String emailValue = cursor3.getString(cursor3.getColumnIndex("data1"));
                	
                	record.setSender(emailValue);
            		record.setAddress(emailType);
            		record.setMessageId(Long.parseLong(id));
            		recordList.add(record); 
            		
            		if(DebugLog.DEBUG){
                        logDebug("emailType", ""+emailType);
                        logDebug("emailValue", ""+emailValue);
                    }
                	
                }           
                cursor3.close(); 
            }
           item.setTags(recordList);
           
           Cursor cursor5 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"_id","data1"},
                   "contact_id=? AND mimetype='vnd.android.cursor.item/note'",
                   new String[]{systemContactId}, null);
               
           // As in the local loader, the last note row wins when there are several.
           if(cursor5 != null && cursor5.moveToLast()){
               	MessageRecord messageInfo = new MessageRecord();  	        	
                	String info = cursor5.getString(cursor5.getColumnIndex("data1"));
                	messageInfo.setSender(info);
                	messageInfo.setAddress("vnd.android.cursor.item/note");
                	messageInfo.setMessageId(Long.parseLong(cursor5.getString(cursor5.getColumnIndex("_id"))));
                	
                	if(DebugLog.DEBUG){
                      logDebug("noteinfo", info);
                    }
                	
                	item.draft = messageInfo;
           }
           if(cursor5!=null)
           	cursor5.close();
             
           ArrayList<MessageRecord> IMList = new ArrayList<MessageRecord>();
           
           // The system IM rows are read into the same slots as the local ones, with the protocol
           // code held in mimeType.
           Cursor cursor6 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"_id","data5","data1","data2"},
               "contact_id=? AND mimetype='vnd.android.cursor.item/im'",
                   new String[] { systemContactId }, null);
           if(cursor6 != null){
				while (cursor6.moveToNext()) {
					MessageRecord record = new MessageRecord();
					String protocol = cursor6.getString(cursor6
							.getColumnIndex("data5"));
					String Address = cursor6.getString(cursor6
							.getColumnIndex("data1"));
					String type = cursor6.getString(cursor6
							.getColumnIndex("data2"));
					String id= cursor6.getString(cursor6.getColumnIndex("_id")); 
					
					   record.setSender(Address);
					   record.setAddress(type);
					   record.setMimeType(protocol);
					   record.setMessageId(Long.parseLong(id));
					   
					if(DebugLog.DEBUG){
						  logDebug("protocol",protocol+"");
						  logDebug("date",Address);
					}
						IMList.add(record); 
					}
				cursor6.close();
           }
           
           item.setContacts(IMList);
           
           ArrayList<MessageRecord> orgList =  new ArrayList<MessageRecord>();
           Cursor cursor7 = context
               .getContentResolver()
               .query(ContactsContract.Data.CONTENT_URI, new String[]{"_id","data1","data4","data2"},
               "contact_id=? AND mimetype='vnd.android.cursor.item/organization'", new String[] { systemContactId }, null);
           if(cursor7 != null){
				while (cursor7.moveToNext()) {
					MessageRecord record = new MessageRecord();
					String company = cursor7.getString(cursor7.getColumnIndex("data1"));
					String title = cursor7.getString(cursor7.getColumnIndex("data4"));
					int type = cursor7.getInt(cursor7.getColumnIndex("data2"));
					String id= cursor7.getString(cursor7.getColumnIndex("_id")); 
					
					// An organization row of type 2 does not enter the list: its company goes to
					// item.path and its row id to item.uri, and a later type-2 row replaces an
					// earlier one. insertRawContact writes item.path back as its own organization
					// row.
					if(type == 2){
						item.path = company;
						item.uri = id;
					}
					else{
						   record.setSender(company);
						   record.setFileName(title);
						   // The type code is stored as text so it travels in the same string slot
						   // that other records use for type.
						   record.setAddress(type+"");
						   record.setMessageId(Long.parseLong(id));
			
						   if(DebugLog.DEBUG){
							  logDebug("company",company);
							  logDebug("title",title);
						   }
							orgList.add(record); 
					}
					

				}
				cursor7.close();
           }
           
           item.setTexts(orgList);
           Cursor cursor8 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"_id","data1"},
               "contact_id=? AND mimetype='vnd.android.cursor.item/nickname'",
                   new String[] { systemContactId }, null);
           // Only the first nickname row is used; further nicknames of the contact are not loaded.
           if(cursor8 != null && cursor8.moveToFirst()) {
           		MessageRecord record = new MessageRecord();
           		String nickname = cursor8.getString(cursor8.getColumnIndex("data1"));
           		
					  record.setMessageId(Long.parseLong(cursor8.getString(cursor8.getColumnIndex("_id"))));
					  record.setSender(nickname);
					  item.setRecord(record);
					  
					if(DebugLog.DEBUG){
						logDebug("nickname_",nickname);
					}
           }
           if(cursor8!=null)
           	cursor8.close();
           
           
           
           ArrayList<MessageRecord>  eventList =  new ArrayList<MessageRecord>();
           // The projection also asks for times_contacted and data3, but only data1, data2 and _id
           // are copied into the records.
           Cursor cursor9 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,new String[]{"_id","data2","times_contacted","data3","data1"} ,
               "contact_id=? AND mimetype='vnd.android.cursor.item/contact_event'",
                   new String[] { systemContactId }, null);
           if(cursor9 != null){
           	while (cursor9.moveToNext()) {
           		MessageRecord record = new MessageRecord();
           		String type = cursor9.getString(cursor9
					.getColumnIndex("data2"));
					String Address = cursor9.getString(cursor9
					.getColumnIndex("data1"));
					String id= cursor9.getString(cursor9.getColumnIndex("_id")); 
					   record.setSender(Address);
					   record.setAddress(type);
					   record.setMessageId(Long.parseLong(id));
					   eventList.add(record); 
					
           		
           	}
           	cursor9.close();
           	// Replies are set only when the cursor exists, so a null cursor leaves that field at
           	// its default.
           	item.setReplies(eventList);
           }
      
            
        }
        catch(Exception e){
            e.printStackTrace();
            // Returning null here, instead of the partly filled item, tells callers that the
            // system contact could not be read.
            return null;
        }
        finally{
            if(cursor != null)
            	cursor.close();
        }
        
        return item;
       
    }
    
    /**
     * Passes the pair on only when both parts are non-null. It does not check DebugLog.DEBUG
     * itself, so calls made outside such a check reach DebugLog.log directly.
     */
    private static void logDebug(String str1,String str2){
        if(str1!= null && str2!= null){
            DebugLog.log(str1, str2);
        }
       
    }
    
    
    /**
     * loadContactKeyRings reads this cursor by position (0 row id, 1 master key id, 2 contact id,
     * 3 primary flag), so reordering these names changes what each field gets.
     */
    public static final String[] keyRingProjection = new String[]{
    	"_id",
    	"master_key_id",
    	"contact_id",
    	"is_primary"
    };
	/**
	 * Lists the key rings linked to a contact, one SpanInfo per link row, reusing its fields:
	 * startTime holds the link row id, endTime the master key id, size the contact id, count the
	 * primary flag and label a user id. A failure in the outer query returns the entries gathered
	 * so far.
	 */
	public static ArrayList<SpanInfo> loadContactKeyRings(
		Context context, String contactId) {
		Uri uri = KeychainContract.ContactKeyRing.buildContactKeyRingUriByContactId(contactId);
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		ArrayList<SpanInfo> keyRingInfos = new ArrayList<SpanInfo>();
		
		try{
		    cursor = resolver.query(uri, keyRingProjection, null, null, null);
		    
		    if(cursor != null){
		        while(cursor.moveToNext()){
		            SpanInfo info = new SpanInfo();
		            
		            long pkId = cursor.getLong(0);
		            long masterKeyId = cursor.getLong(1);
		            int keyContactId = cursor.getInt(2);
		            int isPrimary = cursor.getInt(3);
		            
		            info.startTime = pkId;
		            info.endTime = masterKeyId;
		            info.size = keyContactId;
		            info.count = isPrimary;
		            // Two lookups chained: the master key id finds the public key ring's row id
		            // through ProviderHelper, and that row id builds the URI of the ring's user
		            // ids.
		            Uri userIdsUri = KeychainContract.UserIds.buildUserIdsUri(KeychainContract.KeyRings.buildPublicKeyRingsUri(
		                    Long.toString(ProviderHelper.getRowId(context,
									                    		  KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(masterKeyId))))));
		            Cursor userIdcursor = null;
		            try{
		            	// User ids are sorted with COLLATE LOCALIZED so the label comes from the
		            	// first id in the device locale's order.
		            	userIdcursor = context.getContentResolver().query(userIdsUri, MyKeyDetailActivity.USER_IDS_PROJECTION, null, null,
		            			"user_id COLLATE LOCALIZED ASC");
		            	
		            	if(userIdcursor != null){
		            		if(userIdcursor.moveToFirst()){
		            			// The label is the first element of the split first user id; if
		            			// this lookup fails the label stays unset but the entry is still
		            			// added.
		            			info.label = PgpKeyHelper.splitUserId(userIdcursor.getString(userIdcursor
		            					.getColumnIndexOrThrow("user_id")))[0];
		            			
		            		}
		            	}
		            }
		            catch(Exception e){
		            	e.printStackTrace();
		            }
		            finally{
		            	if(userIdcursor != null)
		            		userIdcursor.close();
		            }
		            
		            keyRingInfos.add(info);
		        }
		    }
		}
		catch(Exception e){
		    e.printStackTrace();
		}
		finally{
		    if(cursor != null)
		    	cursor.close();
		}
		
		return keyRingInfos;
	}
	
	/**
	 * Removes one contact-to-key-ring link by its row id, which is the startTime value from
	 * loadContactKeyRings; the key ring itself is not touched.
	 */
	public static void deleteContactKeyRing(Context context, long pkId){
	    Uri uri = KeychainContract.ContactKeyRing.buildContactKeyRingUri();
	    
	    String where = "_id = ? ";
	    String[] args = new String[]{String.valueOf(pkId)};
	    
	    context.getContentResolver().delete(uri, where, args);
	}
	
	/**
	 * Writes the primary flag of one link row only; other rows for the same contact keep their
	 * flags, so switching the primary key takes one call per row.
	 */
	public static void setContactKeyRingPrimary(Context context, long pkId, int isPrimary){
	    Uri uri = KeychainContract.ContactKeyRing.buildContactKeyRingUri();
	    
	    ContentValues updateData = new ContentValues();
	    updateData.put("is_primary", isPrimary);
	    
	    String where = "_id = ? ";
	    String[] args = new String[] {String.valueOf(pkId)};
	    
	    context.getContentResolver().update(uri, updateData, where, args);
	}
	
	/**
	 * Saves a MessageItem as a new local contact and returns the main row id, or -1. The guard
	 * returns early when the item has no name, photo, detail list, nickname or note. A non-null
	 * nickname or note must have a non-null sender, since length() is called on it.
	 */
	public static long insertContactRecord(Context c, MessageItem item) {
		long id = -1;
		
        if (!((item.subject != null && item.subject.length() > 0) ||
        	  (item.getGroups() != null && item.getGroups().size() > 0) ||
        	  (item.getTags() != null && item.getTags().size() > 0) ||
        	  (item.getAddresses() != null && item.getAddresses().size() > 0) ||
        	  (item.getTexts() != null && item.getTexts().size() > 0) ||
        	  (item.getContacts() != null && item.getContacts().size() > 0) ||
        	  (item.getRecord() != null && item.getRecord().getSender().length() > 0) ||
        	  (item.draft != null && item.draft.getSender().length() > 0) ||
        	  (item.thumbnail != null))) { 
        	return id; 
        }
        
        ContentResolver resovler = c.getContentResolver();
        ContentValues values = new ContentValues();
        
        // The main row is built only from name and photo. An item holding, say, one phone but no
        // name and no photo passes the guard yet leaves values empty, so nothing is written and -1
        // is returned.
        if(item.subject != null && item.subject.length() > 0) {   	 
        	values.put("name", item.subject);
        }
        
        if(item.thumbnail != null){
        	values.put("photo", bitmapToBytes(item.thumbnail));
        }
        
        if(values.size()>0){
        	Uri uri = resovler.insert(MessagesProvider.messagesUri, values);
        	
        	if(uri != null){
        		// The new main row id is taken from the last segment of the returned URI, and
        		// every detail row below stores it as message_id.
        		id = ContentUris.parseId(uri);
        	}
        	else{
        		id = -1;
        	}
        	
        	 values.put("_id", id);
        	 
        	 // Only entries with a non-empty number are saved, with the type from state written to
        	 // data2; this mirrors the read in loadMessageContact.
        	 List<MessageBase> grouplist = item.getGroups();
         	if(grouplist != null && grouplist.size()>0){
         		Iterator<MessageBase> it = grouplist.iterator();
     		while(it.hasNext()){
     				MessageBase base = (MessageBase)it.next();
     			if(base.getRecipient()!= null){
     				if(base.getRecipient().length()>0 ){
     					values.clear();
     					values.put("message_id", id);
     					values.put("mimetype", "vnd.android.cursor.item/phone_v2");
     					values.put("data1", base.getRecipient());
     					values.put("data2", base.getState());
     					resovler.insert(MessagesProvider.messagesAddressUri, values);
     				}
     				
     			}
     			
     		}
         		}
         		
         		
     		List<MessageRecord> emailList = item.getTags();
     		if(emailList != null && emailList.size()>0){
     			Iterator<MessageRecord> tagit = emailList.iterator();
     			while(tagit.hasNext()){
     				MessageRecord record = (MessageRecord)tagit.next();
     				// isEmptyMessageRecord skips records with none of their content fields set;
     				// values is cleared first so no column of the previous detail row leaks into
     				// this one.
     				if(!isEmptyMessageRecord(record)){
     					values.clear();
     					values.put("message_id", id);
         		    	values.put("mimetype", "vnd.android.cursor.item/email_v2");
         		    	values.put("type", record.getState());
         				values.put("data1", record.getSender());
         				values.put("data2", record.getAddress());
         				resovler.insert(MessagesProvider.messagesAddressUri, values);
     				}
     				
     			}
     		}
     		    		
         	List<MessageRecord> addresslist = item.getAddresses();
         	if(addresslist != null && addresslist.size()>0){
         		Iterator<MessageRecord> addressit = addresslist.iterator();
     		while(addressit.hasNext()){
     				MessageRecord record = (MessageRecord)addressit.next();
     				// The postal fields go back to the same data columns loadMessageContact reads
     				// them from, so a load and an insert keep each part in place.
     				if(!isEmptyMessageRecord(record)){
     					values.clear();
     					values.put("message_id", id);
     					values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
     					values.put("type", record.getState());
     					values.put("data2", record.getAddress());
     					values.put("data4", record.getFileName());
     					values.put("data7", record.getContentType());
     					values.put("data8", record.getFolder());
     					values.put("data9", record.getSummary());
     					resovler.insert(MessagesProvider.messagesAddressUri, values);
     				}
     				
     			}
         	}
        	
        	
        	List<MessageRecord> IMList = item.getContacts();
        	if (IMList != null && IMList.size() > 0) {
				Iterator<MessageRecord> IMit = IMList.iterator();
				while (IMit.hasNext()) {
					MessageRecord record = (MessageRecord) IMit.next();
					if(!isEmptyMessageRecord(record)){
						   values.clear();
						   values.put("message_id", id);
						   values.put("mimetype", "vnd.android.cursor.item/im");
						   values.put("type", record.getState());
						   values.put("data2", record.getAddress());
						   values.put("data1", record.getSender());
						   // The protocol goes back into data5 from the mimeType slot, where both
						   // loaders put it.
						   values.put("data5", record.getMimeType());
						   resovler.insert(MessagesProvider.messagesAddressUri, values);
					}
					  
				}
			}
        	
        	List<MessageRecord> orgList = item.getTexts();
        	if (orgList != null && orgList.size() > 0) {
				Iterator<MessageRecord> orgit = orgList.iterator();
				while (orgit.hasNext()) {
					MessageRecord record = (MessageRecord) orgit.next();
					if(!isEmptyMessageRecord(record)){
						values.clear();
						   values.put("message_id", id);
						   values.put("mimetype", "vnd.android.cursor.item/organization");
						   // Organizations keep company in data1 and title in data4; the type
						   // column comes from state.
						   values.put("type", record.getState());
						   values.put("data1", record.getSender());
						   values.put("data4", record.getFileName());
						   resovler.insert(MessagesProvider.messagesAddressUri, values);
					}
					 
				}
			}
           
            List<MessageRecord> replies = item.getReplies();
            if (replies != null && replies.size() > 0) {
				Iterator<MessageRecord> repliesit = replies.iterator();
				while (repliesit.hasNext()) {
					MessageRecord record5 = (MessageRecord) repliesit.next();
					if(!isEmptyMessageRecord(record5)){
						values.clear();
						values.put("message_id", id);
						values.put("mimetype", "vnd.android.cursor.item/contact_event");
						values.put("type", record5.getState());
						values.put("data1", record5.getSender());
						values.put("data2", record5.getAddress());
						resovler.insert(MessagesProvider.messagesAddressUri, values);
					}
				}
			}

        	// The nickname and note are written whenever the record exists, with no emptiness
        	// check, so a record with an empty sender still makes a row.
        	MessageRecord record= item.getRecord();
        		if(record!=null){
        				values.clear();
        				values.put("message_id", id);
	        			values.put("mimetype", "vnd.android.cursor.item/nickname");
	        			values.put("data1", record.getSender());
	        			resovler.insert(MessagesProvider.messagesAddressUri, values);
        		}
            
            MessageRecord draft = item.draft;
            if(draft!=null){
            	values.clear();
            	values.put("message_id", id);
            	values.put("mimetype", "vnd.android.cursor.item/note");
            	values.put("data1", draft.getSender());
            	resovler.insert(MessagesProvider.messagesAddressUri, values);
            }
        }
        // -1 means that nothing was stored or that the main insert returned no URI.
        return id;
    }
	
	/**
	 * Creates a device-local raw contact (null account type and name) from a MessageItem in one
	 * applyBatch, then returns the contact id the provider assigned. It uses the same emptiness
	 * guard as insertContactRecord. Operation 0 must stay the raw contact insert, because every
	 * data row takes raw_contact_id from result 0 by back reference.
	 */
	public static long insertRawContact(Context c, MessageItem item, String ringtone) throws OperationApplicationException, RemoteException {
		long id = -1;
        if (!((item.subject != null && item.subject.length() > 0) ||
        	  (item.getGroups() != null && item.getGroups().size() > 0) ||
        	  (item.getTags() != null && item.getTags().size() > 0) ||
        	  (item.getAddresses() != null && item.getAddresses().size() > 0) ||
        	  (item.getTexts() != null && item.getTexts().size() > 0) ||
        	  (item.getContacts() != null && item.getContacts().size() > 0) ||
        	  (item.getRecord() != null && item.getRecord().getSender().length() > 0) ||
        	  (item.draft != null && item.draft.getSender().length() > 0) ||
        	  (item.thumbnail != null))) { 
            return id; 
        }
        
        ArrayList<ContentProviderOperation> operationlLsit = new ArrayList<ContentProviderOperation>();
        // A non-null ringtone is stored as custom_ringtone on the raw contact itself; otherwise
        // the column is left out.
        if(ringtone != null){
        	operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue("account_type", null)
                    .withValue("account_name", null)
                    .withValue("custom_ringtone", ringtone)
                    .build());
        }
        else{
        	operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue("account_type", null)
                    .withValue("account_name", null)
                    .build());
        }
        
        String dataNameValue = "";
        if (!TextUtils.isEmpty(item.getTitle())) {
        	dataNameValue = item.getTitle();
        }
        
        String dataPhoneticNameValue = "";
        if (!TextUtils.isEmpty(item.getPhone())) {
        	dataPhoneticNameValue = item.getPhone();
        }   
       	
        // The subject only decides whether a name row is made; its text is not written. With
        // subject "Ann Lee", title "Lee" and phone "Ann", the row gets data2 "Ann" and data3
        // "Lee", the pair loadSystemContact filled.
        if(item.subject != null && item.subject.length() > 0) {   	 
            operationlLsit.add(
                ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                		.withValueBackReference("raw_contact_id", 0)
                		.withValue("mimetype", "vnd.android.cursor.item/name")
                		.withValue("data2", dataPhoneticNameValue)
                		.withValue("data3", dataNameValue)
                		.build());
        }
        
        if(item.thumbnail != null){
        	operationlLsit.add(
                    ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                    	.withValueBackReference("raw_contact_id", 0)
                    	.withValue("mimetype", "vnd.android.cursor.item/photo")
                    	.withValue("data15", bitmapToBytes(item.thumbnail))
                    	.build());
        }
        	
        	List<MessageBase> grouplist = item.getGroups();
         	if(grouplist != null && grouplist.size()>0){
         		Iterator<MessageBase> it = grouplist.iterator();
     		while(it.hasNext()){
     				MessageBase base = (MessageBase)it.next();
     			if(base.getRecipient()!= null){
     				if(base.getRecipient().length()>0 ){
     					
     					operationlLsit.add(
                                ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    	.withValueBackReference("raw_contact_id", 0)
                                    	.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                                    	.withValue("data1", base.getRecipient())
                                    	.withValue("data2", base.getState())
                                    	.build());
     				}
     				
     			}
     			
     		}
         		}
         		
         		
     		List<MessageRecord> emailList = item.getTags();
     		if(emailList != null && emailList.size()>0){
     			Iterator<MessageRecord> tagit = emailList.iterator();
     			while(tagit.hasNext()){
     				MessageRecord record = (MessageRecord)tagit.next();
     				if(!isEmptyMessageRecord(record)){
     					operationlLsit.add(
                                ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    	.withValueBackReference("raw_contact_id", 0)
                                    	.withValue("mimetype", "vnd.android.cursor.item/email_v2")
                                    	.withValue("data1", record.getSender())
                                    	.withValue("data2", record.getAddress())
                                    	.build());
     				}
     				
     			}
     		}
     		    		
         	List<MessageRecord> addresslist = item.getAddresses();
         	if(addresslist != null && addresslist.size()>0){
         		Iterator<MessageRecord> addressit = addresslist.iterator();
     		while(addressit.hasNext()){
     				MessageRecord record = (MessageRecord)addressit.next();
     				if(!isEmptyMessageRecord(record)){
     					
     					operationlLsit.add(
                                ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    	.withValueBackReference("raw_contact_id", 0)
                                    	.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2")
                                    	.withValue("data2", record.getAddress())
                                    	.withValue("data4", record.getFileName())
                                    	.withValue("data7", record.getContentType())
                                    	.withValue("data8", record.getFolder())
                                    	.withValue("data9", record.getSummary())
                                    	.build());
     				}
     				
     			}
         	}
        	
        	
        	List<MessageRecord> IMList = item.getContacts();
        	if (IMList != null && IMList.size() > 0) {
				Iterator<MessageRecord> IMit = IMList.iterator();
				while (IMit.hasNext()) {
					MessageRecord record = (MessageRecord) IMit.next();
					if(!isEmptyMessageRecord(record)){
						
						operationlLsit.add(
                                ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    	.withValueBackReference("raw_contact_id", 0)
                                    	.withValue("mimetype", "vnd.android.cursor.item/im")
                                    	.withValue("data2", record.getAddress())
                                    	.withValue("data1", record.getSender())
                                    	.withValue("data5", record.getProtocol())
                                    	.build());
					}
					  
				}
			}
         	
         	// The organization kept in item.path by loadSystemContact becomes its own row with
         	// type 1, separate from the list entries below.
         	if(!TextUtils.isEmpty(item.path)){
         		operationlLsit.add(
                        ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            	.withValueBackReference("raw_contact_id", 0)
                            	.withValue("mimetype", "vnd.android.cursor.item/organization")
                            	.withValue("data1", item.path)
                            	.withValue("data2", 1)
                            	.build());
         	}
        	
        	List<MessageRecord> orgList = item.getTexts();
        	if (orgList != null && orgList.size() > 0) {
				Iterator<MessageRecord> orgit = orgList.iterator();
				while (orgit.hasNext()) {
					MessageRecord record = (MessageRecord) orgit.next();
					if(!isEmptyMessageRecord(record)){
						operationlLsit.add(
                                ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    	.withValueBackReference("raw_contact_id", 0)
                                    	.withValue("mimetype", "vnd.android.cursor.item/organization")
                                    	.withValue("data1", record.getSender())
                                    	.withValue("data4", record.getFileName())
                                    	.build());
					}
					 
				}
			}
           
            List<MessageRecord> replies = item.getReplies();
            if (replies != null && replies.size() > 0) {
				Iterator<MessageRecord> repliesit = replies.iterator();
				while (repliesit.hasNext()) {
					MessageRecord record5 = (MessageRecord) repliesit.next();
					if(!isEmptyMessageRecord(record5)){
						operationlLsit.add(
                                ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    	.withValueBackReference("raw_contact_id", 0)
                                    	.withValue("mimetype", "vnd.android.cursor.item/contact_event")
                                    	.withValue("data1", record5.getSender())
                                    	.withValue("data2", record5.getAddress())
                                    	.build());
					}
				}
			}

        	MessageRecord record= item.getRecord();
        		if(record!=null){
	        			operationlLsit.add(
	                            ContentProviderOperation.newInsert(
	                                ContactsContract.Data.CONTENT_URI)
	                                	.withValueBackReference("raw_contact_id", 0)
	                                	.withValue("mimetype", "vnd.android.cursor.item/nickname")
	                                	.withValue("data1", record.getSender())
	                                	.build());
        		}
            
            MessageRecord draft = item.draft;
            if(draft!=null){
            	operationlLsit.add(
                        ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            	.withValueBackReference("raw_contact_id", 0)
                            	.withValue("mimetype", "vnd.android.cursor.item/note")
                            	.withValue("data1", draft.getSender())
                            	.build());
            }

        	// The authority named here is the system contacts provider; result 0 is the raw
        	// contact because it was queued first.
        	ContentProviderResult[] results = c.getContentResolver().applyBatch("com.android.contacts", operationlLsit);
        	long insertId = ContentUris.parseId(results[0].uri);
             	
            // The contact id is assigned when the provider aggregates the new raw contact, so it
            // is read from one of the new data rows. If the batch queued no data row, the query
            // finds nothing and the method returns -1.
            Cursor cursor = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=?", new String[] { "" + insertId },
                     		null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                 	String contactId=cursor.getString(cursor.getColumnIndex("contact_id"));
                 	id = Long.parseLong(contactId);
                }
                cursor.close();
            }
        
        return id;
    }

	/**
	 * A record counts as empty only when all thirteen content getters checked here return null.
	 * Address, state, mimeType and protocol are not checked, so a record holding only a type code
	 * is still empty and gets skipped. A null record throws.
	 */
	private static boolean isEmptyMessageRecord(MessageRecord record){
		if(record.getSender()==null && record.getLabel()==null && record.getFileName()==null && record.getCustomProtocol()==null && 
				record.getContentType()==null && record.getFolder()==null && record.getSummary()==null && record.getPreview()==null && 
				record.getSignature()==null && record.getEncryptionStatus()==null && record.getKeyId()==null && 
				record.getMetadata()==null && record.getData()==null){
			return true;
		}
		return false;
	}
    
	/**
	 * Deletes one raw contact through its URI; a null or empty id does nothing, while a
	 * non-numeric id throws NumberFormatException.
	 */
	public static void deleteSystemContact(Context context, String rawId) {
		if(rawId!=null&&rawId.length()>0){
			ContentResolver resolver = context.getContentResolver();
			
			Uri deleteUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, 
					Long.parseLong(rawId));
			resolver.delete(deleteUri, null, null);
		}
	}

	
	
	/**
	 * Sets custom_ringtone on the aggregate contact row. The id is added to the selection
	 * unquoted, so it must be numeric; passing null as the ringtone stores null.
	 */
	public static void setCustomRingtone(Context context, String customRingtone, String contactId){
		ContentValues updateValues = new ContentValues();
		updateValues.put("custom_ringtone", customRingtone);
		
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, updateValues, "_id = "+contactId, null);
	}
	
	/**
	 * Updates the local main row only, with item.sender as its id. Photo and name are written only
	 * when non-null, so a null field keeps its stored value; detail rows are changed through the
	 * *LocalDataRows methods.
	 */
	public static void updateContactRecord(Context context, MessageItem item){
		String contactId = item.sender;
		
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		
		
		if(item.thumbnail!=null){
			values.put("photo", bitmapToBytes(item.thumbnail));
		}
		
		if(item.subject!=null){
    		values.put("name", item.subject);
    	}
		
		Uri uri = MessagesProvider.messagesUri;
		
		resolver.update(uri,values, "_id = ?", new String[]{String.valueOf(contactId)});
	}
	
	/**
	 * Writes the photo of the raw contact in item.recipient, which loadSystemContact fills: it
	 * updates the existing photo data row if one is found, else inserts one. Nothing happens when
	 * thumbnail is null.
	 */
	public static void updateContactPhoto(Context context, MessageItem item){
		String rawId = item.recipient;
		ContentValues values = new ContentValues();
		
		if(item.thumbnail != null){
			String where = "raw_contact_id = "+rawId +" AND mimetype=='vnd.android.cursor.item/photo'";
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
			
			// -1 stands for "no photo row yet" and picks the insert branch below; any id of 0 or
			// more picks update.
			int id = -1;
			if(cursor != null){
				int idColumn = cursor.getColumnIndexOrThrow("_id");
				if(cursor.moveToFirst()){
					id = cursor.getInt(idColumn);
				}
				cursor.close();
			}
			
			values.put("raw_contact_id", rawId);
			values.put("data15", bitmapToBytes(item.thumbnail));
			values.put("mimetype", "vnd.android.cursor.item/photo");
			
			if(id>=0){
				context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, "_id = "+id, null);
			}
			else{
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
		}
	}
	
	
	/**
	 * Deletes local detail rows one call at a time; each element must be a Long, and a failure
	 * partway leaves the earlier deletes done.
	 */
	public static void deleteLocalDataRows(Context context, List rowIds){
		if(rowIds != null && rowIds.size()>0){
			Iterator it = rowIds.iterator();
			while(it.hasNext()){
				Long id = (Long)it.next();
				context.getContentResolver().delete(MessagesProvider.messagesAddressUri, "_id=?", new String[]{String.valueOf(id)});	
			}
		}
	}
	
	/**
	 * Queues every delete into one batch on the contacts provider, so all the row ids travel in a
	 * single applyBatch call.
	 */
	public static void deleteSystemDataRows(Context context, List rowIds) throws OperationApplicationException, RemoteException{
		if(rowIds != null && rowIds.size()>0){
	    	ArrayList<ContentProviderOperation> delOperationList = new ArrayList<ContentProviderOperation>();
	    	
			Iterator it = rowIds.iterator();
			while(it.hasNext()){
				Long id = (Long)it.next();
				delOperationList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection("_id=?", new String[]{String.valueOf(id)})
						.build());
			}
			
			context.getContentResolver().applyBatch("com.android.contacts", delOperationList);
		}
	}
	
	/**
	 * Applies edits to system data rows. The map goes from data-row id (Long) to a SparseArray
	 * from data column number to new text. Keys 1 to 5 and 7 to 9 set the matching dataN column; 6
	 * and any other key are ignored. All operations go into one applyBatch, in iteration order.
	 */
	public static void updateSystemDataRows(Context context, HashMap dataList) throws OperationApplicationException, RemoteException{
		if(dataList != null && dataList.size()!=0){
			ArrayList<ContentProviderOperation> updateoperationlLsit = new ArrayList<ContentProviderOperation>();
			
			Iterator it = dataList.keySet().iterator();
			while(it.hasNext()){
				Long id = (Long)it.next();
				SparseArray<String> dataDictionary = (SparseArray) dataList.get(id);
				
				for(int i=0;i<dataDictionary.size();i++){
					 int key = dataDictionary.keyAt(i);
					 String value = dataDictionary.valueAt(i);
					 logDebug("abc", "------updatedatalist-----key "+id+"-----type "+key+"-----value "+value);
					 // A blank or whitespace-only value deletes the whole data row rather than
					 // clearing one column. For row 42 with {1:"555", 2:"  "}, the batch updates
					 // data1 and then deletes row 42. Values must not be null, since trim() is
					 // called on them.
					 if(value.trim().length()>0){
						 // The text "null" passes the blank check and is then written as an empty
						 // string, so "null" clears a column while blank text removes the row.
						 if("null".equals(value)){
							 value = "";
						 }
						 switch(key){
						 case 1:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data1", value)
									 .build());
							 break;
						 case 2:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data2", value)
									 .build());
							 break;
						 case 3:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data3", value)
									 .build());
							 break;
						 case 4:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data4", value)
									 .build());
							 break;
						 case 5:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data5", value)
									 .build());
							 break;
						 case 7:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data7", value)
									 .build());
							 break;
						 case 8:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data8", value)
									 .build());
							 break;
						 case 9:
							 updateoperationlLsit.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									 .withSelection("_id=?", new String[]{String.valueOf(id)})
									 .withValue("data9", value)
									 .build());
							 break;
						 default:
							 break;
						 }
					 }
					 else{
						 updateoperationlLsit.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
		        				.withSelection("_id=?",new String[] { String.valueOf(id) })
		        				.build());
					 }
					 
				}
			}
			
			context.getContentResolver().applyBatch("com.android.contacts", updateoperationlLsit);
			
		}
	}
	
	/**
	 * Applies the same key rules as updateSystemDataRows to the local detail table, but with one
	 * update or delete call per entry, so a failure partway leaves earlier changes written.
	 */
	public static void updateLocalDataRows(Context context, Map dataList){
		ContentResolver resolver = context.getContentResolver();
		
		if(dataList != null && dataList.size()!=0){
			
			Iterator it = dataList.keySet().iterator();
			while(it.hasNext()){
				Long id = (Long)it.next();
				SparseArray<String> dataDictionary = (SparseArray) dataList.get(id);
				
				for(int i=0;i<dataDictionary.size();i++){
					 int key = dataDictionary.keyAt(i);
					 String value = dataDictionary.valueAt(i);
					 // A fresh ContentValues per entry keeps each update down to the single column
					 // it names.
					 ContentValues values = new ContentValues();
					 logDebug("abc", "------updatedatalist-----key "+id+"-----type "+key+"-----value "+value);
					 if(value.trim().length()>0){
						 if("null".equals(value)){
							 value = "";
						 }
						 switch(key){
						 case 1:
							 values.put("data1", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							 break;
						 case 2:
							 values.put("data2", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							 break;
						 case 3:
							 values.put("data3", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							break;
						 case 4:
							 values.put("data4", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							break;
						 case 5:
							 values.put("data5", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							break;
						 case 7:
							 values.put("data7", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							 break;
						 case 8:
							 values.put("data8", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							 break;
						 case 9:
							 values.put("data9", value);
							 resolver.update(MessagesProvider.messagesAddressUri, values, "_id=?", new String[]{String.valueOf(id)});
							 break;
						 default:
							 break;
						 }
					 }
					 else{
						 context.getContentResolver().delete(MessagesProvider.messagesAddressUri, "_id=?", new String[]{String.valueOf(id)});
					 }
					 
				}
			}
			
		}
	}
	
	/**
	 * Each record is routed by its mime type, and each type copies only its own columns. Records
	 * with any other mime type are silently skipped, and getMimeType() must not be null.
	 */
	public static void insertLocalDataRows(Context context, List list, long contactId){
		ContentResolver resolver = context.getContentResolver();
		
		if(list != null && list.size()!=0){
			Iterator it = list.iterator();
			while(it.hasNext()){
				MessageRecord record = (MessageRecord)it.next();
				if(!isEmptyMessageRecord(record)){
					String type = record.getMimeType();
					ContentValues values = new ContentValues();
					
					logDebug("abc", "--insert-----data1="+record.getSender()+"---data2="+record.getAddress()+" data3 "+record.getLabel()
				    		+" DATA4 "+record.getFileName()+"---data5="+record.getProtocol()+" data6 "+record.getCustomProtocol()+"---data7="+record.getContentType()+" data8 "
				    		+record.getFolder()+"---data=9"+record.getSummary()+" data10 "+record.getPreview()+"---data11="+record.getSignature()+" data12 "
				    		+record.getEncryptionStatus()+"---data13="+record.getKeyId()+" data14 "+record.getMetadata()
				    		+"---data15="+record.getData()+"-----contact_id="+contactId+" type--"+record.getMimeType());
					
					// Phone and email records keep their own mimetype text; the other branches
					// write a fixed mimetype string of the same value.
					if(type.equals("vnd.android.cursor.item/phone_v2")){
						values.put("message_id", contactId);
						values.put("mimetype", record.getMimeType());
						values.put("data1", record.getSender());
						values.put("data2", record.getAddress());
						resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/email_v2")) {
						values.put("message_id", contactId);
						values.put("mimetype", record.getMimeType());
						values.put("data1", record.getSender());
	    				values.put("data2", record.getAddress());
	    				resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/postal-address_v2")){
						values.put("message_id", contactId);
						values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
						values.put("data2", record.getAddress());
						values.put("data4", record.getFileName());
    					values.put("data7", record.getContentType());
    					values.put("data8", record.getFolder());
    					values.put("data9", record.getSummary());
	    				resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/im")){
						values.put("message_id", contactId);
	    				values.put("mimetype", "vnd.android.cursor.item/im");
	    				values.put("data2", record.getAddress());
	    				values.put("data1", record.getSender());
	    				// The IM protocol comes from getProtocol here, unlike insertContactRecord.
	    				values.put("data5", record.getProtocol());
	    				resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/organization")){
						values.put("message_id", contactId);
						values.put("mimetype", "vnd.android.cursor.item/organization");
						values.put("data1", record.getSender());
						values.put("data4", record.getFileName());
						resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/nickname")){
						values.put("message_id", contactId);
						values.put("mimetype", "vnd.android.cursor.item/nickname");
						values.put("data1", record.getSender());
						resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/note")){
						values.put("message_id", contactId);
						values.put("mimetype", "vnd.android.cursor.item/note");
						values.put("data1", record.getSender());
						resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					else if(type.equals("vnd.android.cursor.item/contact_event")){
						values.put("message_id", contactId);
						values.put("mimetype", "vnd.android.cursor.item/contact_event");
						values.put("data1", record.getSender());
						values.put("data2", record.getAddress());
						resolver.insert(MessagesProvider.messagesAddressUri, values);
					}
					
				}
			}
		}
	}
	
	/**
	 * Adds data rows to a raw contact in one batch; contactId is written as raw_contact_id, so it
	 * must be a raw contact id. Unlike insertLocalDataRows, every record gets all fifteen data
	 * columns from its getters, whatever its mimetype. Returns the URI of the first insert, or
	 * null for a null or empty list.
	 */
	public static Uri insertSystemDataRows(Context context, List list, long contactId) throws OperationApplicationException, RemoteException{
		if(list != null && list.size()!=0){
			ArrayList<ContentProviderOperation> operationlLsit = new ArrayList<ContentProviderOperation>();
			Iterator it = list.iterator();
			while(it.hasNext()){
				MessageRecord record = (MessageRecord)it.next();
				if(!isEmptyMessageRecord(record)){
					operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue("raw_contact_id", contactId)
							.withValue("mimetype", record.getMimeType())
							.withValue("data1", record.getSender())
							.withValue("data2", record.getAddress())
							.withValue("data3", record.getLabel())
							.withValue("data4", record.getFileName())
							.withValue("data5", record.getProtocol())
							.withValue("data6", record.getCustomProtocol())
							.withValue("data7", record.getContentType())
							.withValue("data8", record.getFolder())
							.withValue("data9", record.getSummary())
							.withValue("data10", record.getPreview())
							.withValue("data11", record.getSignature())
							.withValue("data12", record.getEncryptionStatus())
							.withValue("data13", record.getKeyId())
							.withValue("data14", record.getMetadata())
							.withValue("data15", record.getData())
							.build());
				}
				

			}
			ContentProviderResult[] result = context.getContentResolver().applyBatch("com.android.contacts", operationlLsit);
			return result[0].uri;
		}
		
		return null;
	}
	
	public static void setContactStarred(Context context, Uri contactUri, long starred){
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContentUris.parseId(contactUri));
		ContentValues values = new ContentValues();
		values.put("starred", starred);
		context.getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * Finds a display title for a ringtone URI. The title starts as the URI's last segment, then
	 * external audio is scanned in title_key order. The loop stops at the first row whose _id
	 * differs from that segment and takes the title from RingtoneManager; a matching row sets the
	 * media title and moves on. With no media rows, RingtoneManager gives the title directly. The
	 * URI must not be null.
	 */
	public static String getRingtoneTitle(Context context, Uri ringtoneUri){
		String uriString = ringtoneUri.toString();
		String title = uriString.substring(uriString.lastIndexOf("/") + 1);
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			int count = cursor.getCount();
			int i = 0;
			while(i < count){
				if(title.equals(cursor.getString(cursor.getColumnIndex("_id")))){
					title = cursor.getString(cursor.getColumnIndex("title"));
					cursor.moveToNext();
					i++;
					continue;
				}
				Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
				if(ringtone != null){
					title = ringtone.getTitle(context);
				}
				break;
			}
		}
		else{
			Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
			if(ringtone != null){
				title = ringtone.getTitle(context);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return title;
	}

    /**
     * Returns the first IM value of a contact that has protocol -1 or 6 and contains a slash, or
     * null when none does or the query fails. For example "room@host/user" qualifies, while
     * "user@host" is skipped.
     */
    private static String getContactImJid(Context c, long contactId) {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		
		ContentResolver resolver = c.getContentResolver();
		Cursor cursor = null;
		
		try{
		    cursor = resolver.query(uri,
		    						new String[]{"_id",
		    										"data5",
		    										"data1",
		    										"data2"},
		    						"contact_id=? AND mimetype='vnd.android.cursor.item/im'",
		    						new String[] { String.valueOf(contactId) },
		    						null);
		    
		    if(cursor != null){
		    	while (cursor.moveToNext()) {
		    		int imProtocolType = cursor.getInt(cursor.getColumnIndex("data5"));
		    		String imJid = cursor.getString(cursor.getColumnIndex("data1"));
		    		// custom (-1) or protocol 6 entries holding a full jid with resource
		    		if(((-1==imProtocolType)||(6==imProtocolType))&&imJid.contains("/")){
		    			return imJid;
		    		} else {
		    			continue;
		    		}
		    	}
		    }
		}
		catch(Exception e){
		    e.printStackTrace();
		}
		finally{
			if (cursor != null){
		    cursor.close();
			}
		}
        return null;
    }

    /**
     * Links a phone number to a chat address in two steps: an exact match on the phone data row
     * gives a contact id, then getContactImJid picks that contact's IM value. It returns null for
     * an empty number, no match or no suitable IM row.
     */
    public static String getJidForPhoneNumber(Context c, String recipientPhoneNumber){
    	String jidReturn = null;
    	if(!TextUtils.isEmpty(recipientPhoneNumber)){
    		long contactId = getContactIdByPhoneNumber(c, recipientPhoneNumber);

    		if(contactId == -1){
    			return null;
    		}

    		jidReturn = getContactImJid(c, contactId);
    	} 
    	return jidReturn;
    } 
	
	/**
	 * Turns a chat notice into a system contact. The nickname and icon come from the local
	 * occupant store, or else from a remote profile lookup. The account name comes from the stored
	 * chat room, or else from the chat service. Without both names nothing is created, and any
	 * failure while creating is swallowed.
	 */
	public static void updateContactFromNotice(Context context,
			AccNoticerMessage accNoticerMessage) {
		if(accNoticerMessage==null){
			return;
		}
		String occupantId=accNoticerMessage.getOccupantId();
		RoomOccupant roomOccupant=MessageStore.getInstance(context).getOccupantByOccupantId(occupantId);
		String nickName=null;
		String iconUrl=null;
		
		if(roomOccupant!=null){
			nickName=roomOccupant.getOccupantName();
			iconUrl=roomOccupant.getIcon();
		}else{
			NoticeResult noticeResult=XmppUtils.findMucProfile(context, occupantId);
			if(noticeResult!=null){
				RalvotoUserProfile userProfile=noticeResult.getNotice();
				if(userProfile!=null){
					nickName=userProfile.getNickname();
					iconUrl=userProfile.getAvatar(); 
				}
			}
		}
		
		String jid=XmppUtils.toChatroomJid(accNoticerMessage.getAccName());
		String accountName=null;
		ChatMessage chatMessage=MessageStore.getInstance(context).getChatRoomByEucId(jid);
		if(chatMessage!=null){
			// Room ids 1 and 2 take fixed localized names from resources; any other room is named
			// by its jid.
			if(chatMessage.getId()==1L){
				accountName=context.getString(R.string.em_acc_default_name_en);
			}else if(chatMessage.getId()==2L){
				accountName=context.getString(R.string.em_acc_default_name_zh);
			}else{
				accountName=chatMessage.getJid();
			}
		}else{
			IXMPPScript xmppScript = MmsApp.getXmppScript();
			if(xmppScript!=null){
				try {
					// Only RemoteException is caught here, and a failure leaves accountName null,
					// which ends the method below.
					accountName=xmppScript.getRoomInfo(jid).getDisplayName();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				 
			}
						
		}

		
		if(accountName==null){
			return;
		}
		
		if(nickName==null){
			return;
		}
		
		String phoneNumber=XmppUtils.formatPhoneNumber(context, accNoticerMessage.getAccName(), occupantId);
		// The occupant jid is the account name, a slash and the occupant id. Its slash matches the
		// check in getContactImJid, so getJidForPhoneNumber can later find this contact by its
		// number.
		String occupantJid=accNoticerMessage.getAccName()+"/"+occupantId;
				
		try {
			createSystemContact(context, nickName,phoneNumber, accountName, 
					occupantJid, iconUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a device-local raw contact with name, photo, phone, IM and organization rows in one
	 * batch, then starts ScanningContactsService with the new contact id. It returns 0 when a
	 * system phone row already has this exact number, the contact id on success, or -1 when the
	 * batch gives no result or no data row is found.
	 */
	private static long createSystemContact(Context context, String name, String phone, String account, String jid, String url) throws OperationApplicationException, RemoteException{
		ArrayList<ContentProviderOperation> operationlLsit = new ArrayList<ContentProviderOperation>();
		long returnId = -1;
		if(hasSystemContactWithPhone(context, phone)){
			return 0;
		}

		operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
    			.withValue("account_type", null)
    			.withValue("account_name", null)
    			.build());
		
		String dataName = name;
		
		if (!TextUtils.isEmpty(dataName)) {
			// The name goes into data1 of the name row, where loadSystemContact reads the display
			// name.
			operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", "vnd.android.cursor.item/name")
					.withValue("data1", dataName)
					.build());
		}
		
		if (url != null) {
			Bitmap bitmap = null;
			String avatarUrl = url;
			
			// A URL longer than ten characters is looked up in AvatarLoader under its hashCode
			// text; a shorter one is used as the key as is. If the cache has no bitmap, a long URL
			// is then decoded as base64 image data.
			if (url.length() > 10) {
				avatarUrl = String.valueOf(url.hashCode());
			}
			
			Drawable avatar = AvatarLoader.getInstance(context).getDrawable(
					avatarUrl);
			
			if (avatar != null && (avatar instanceof BitmapDrawable)) {
				bitmap = ((BitmapDrawable) avatar).getBitmap();
			}
			if (bitmap == null) {
				if (url != null && url.length() > 10) {
					bitmap = XmppUtils.decodeBase64Bitmap(url);
				}
			}
			if (bitmap!=null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The avatar is stored as PNG, unlike bitmapToBytes, which stores JPEG.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						  .withValueBackReference("raw_contact_id", 0)
						  .withValue("mimetype", "vnd.android.cursor.item/photo")
						  .withValue("data15", stream.toByteArray())
					.build());
			}
		}
		
		String dataPhone = phone;
		
		if(!TextUtils.isEmpty(dataPhone)){
			operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    				.withValueBackReference("raw_contact_id", 0)
    				.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
    				.withValue("data2", 2)
    				.withValue("data1", dataPhone)
    				.build());
		}
		
		String dataJabber = jid;
		
		if(!TextUtils.isEmpty(dataJabber)){
			operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    				.withValueBackReference("raw_contact_id", 0)
    				.withValue("mimetype", "vnd.android.cursor.item/im")
    				.withValue("data2", 3)
    				.withValue("data1", dataJabber)
    				.withValue("data5", 6)
    				.build());
		}
		
		String dataOrg = account;
		
		if(!TextUtils.isEmpty(dataOrg)){
			operationlLsit.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    				.withValueBackReference("raw_contact_id", 0)
    				.withValue("mimetype", "vnd.android.cursor.item/organization")
    				.withValue("data1", dataOrg)
    				.build());
		}
		
		
		ContentResolver contentResolver = context.getContentResolver();
    	ContentProviderResult[] results = contentResolver.applyBatch("com.android.contacts", operationlLsit);
    	if(results != null && results.length>0){
    		long insertId = ContentUris.parseId(results[0].uri);
        	Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=?", new String[] { "" + insertId },
                		null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	String contactId=cursor.getString(cursor.getColumnIndex("contact_id"));
                	
                	// The service gets the new contact id as a long extra named contact_id; it
                	// runs only when the id lookup succeeds.
                	Intent in = new Intent(context, ScanningContactsService.class);
        			in.putExtra("contact_id", Long.parseLong(contactId));
        			context.startService(in); 
                	
                	returnId = Long.parseLong(contactId);
                }
        		try{
        			cursor.close();
        		}
        		catch (Exception e) {
				}
            }
    	}
    	
		return returnId;
	}
	
	
/**
 * Checks by exact text on the phone's data1, with no number normalization, so "+1 555" and "1555"
 * count as different. A null cursor leaves count at -1 and gives false.
 */
public static boolean hasSystemContactWithPhone(Context context, String phone){
		
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name"},
        		"data1 = ?", new String[] { phone }, null);      
		int count=-1;
        try{
        	if(cursor!=null)
        		count= cursor.getCount();
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally{
            if(cursor!=null)
              cursor.close();
        }
       if (count> 0) {
         return true;
        } 
		return false;
	}

/**
 * Works like updateContactFromNotice, but for a full room jid. The account name is always the
 * stored room's jid, with no fixed names for ids 1 and 2, and both arguments must be non-null or
 * nothing happens.
 */
public static void syncContactForJid(Context context, String userId, String chatJid) {
	if(userId==null||chatJid==null){
		return;
	}
	RoomOccupant roomOccupant=MessageStore.getInstance(context).getOccupantByOccupantId(userId);
	
	String nickName=null;
	String iconUrl=null;
	
	if(roomOccupant!=null){
		nickName=roomOccupant.getOccupantName();
		iconUrl=roomOccupant.getIcon();
	}else{
		NoticeResult noticeResult=XmppUtils.findMucProfile(context, userId);
		if(noticeResult!=null){
			RalvotoUserProfile userProfile=noticeResult.getNotice();
			if(userProfile!=null){
				nickName=userProfile.getNickname();
				iconUrl=userProfile.getAvatar(); 
			}
		}
	}
	
	String jid=chatJid;
	String accountName=null;
	ChatMessage chatMessage=MessageStore.getInstance(context).getChatRoomByEucId(jid);
	if(chatMessage!=null){
			accountName=chatMessage.getJid();
	}else{
		IXMPPScript xmppScript = MmsApp.getXmppScript();
		if(xmppScript!=null){
			try {
				accountName=xmppScript.getRoomInfo(jid).getDisplayName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			 
		}
					
	}

	
	if(accountName==null){
		return;
	}
	
	if(nickName==null){
		return;
	}
	
	
	int atIndex=jid.indexOf("@");
	jid=jid.substring(0, atIndex);
	
	String phoneNumber = XmppUtils.formatPhoneNumber(context, jid, userId);
	String occupantJid=jid+"/"+userId;
	
			
	try {
		
		createSystemContact(context, nickName,phoneNumber, accountName, 
				occupantJid, iconUrl);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

/**
 * Finds a raw contact through the first data row of any mimetype whose data1 equals the number,
 * then takes the first IM row of that raw contact. The text after the last slash is removed:
 * "room@host/42" gives "room@host", while a slash at index 0 keeps the whole value. Returns null
 * when either lookup finds nothing.
 */
public static String getRawContactJidByNumber(Context context, String phoneNumber){
	String jidTemp = null;
	String rawNumber = null;
	String imJid = null;
	String contactID = null;
	Cursor cursor =context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"raw_contact_id"},
    		"data1 = ? ", new String[] { phoneNumber }, null);
    if(cursor!=null){
    	
    	if(cursor.moveToNext()){
    		contactID = cursor.getString(0);
    	}
    	try{
    		cursor.close();
    	}
    	catch(Exception e){
    		
    	}
    	
    	if(contactID != null){
    		
    		cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
    				"raw_contact_id = ? and mimetype = ? ", new String[] { contactID, "vnd.android.cursor.item/im"}, null);

    		if(cursor.moveToNext()){
    			jidTemp = cursor.getString(0);
    			int last = jidTemp.lastIndexOf("/");
    			if(last > 0){
    				rawNumber = jidTemp.substring(0,last);
    			}else{
    				rawNumber = jidTemp;
    			}
    			imJid = rawNumber;
    		}	
    		try{
        		cursor.close();
        	}
        	catch(Exception e){
        		
        	}
    	}
    }

	return imJid;
}


/**
 * Gives the contact id of the first phone row with exactly this number, or -1 when none matches;
 * getJidForPhoneNumber treats -1 as no contact.
 */
private static long getContactIdByPhoneNumber(Context context, String rawNumber){
    long contactId = -1;
    Cursor cursor = null;

    cursor = context.getApplicationContext().getContentResolver().query(
    		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
    		new String[] {"contact_id"}, 
    		"data1 = ?", 
    		new String[] {rawNumber}, null);

    if (cursor != null) {
        try {
            if (cursor.moveToNext()) {
                contactId = cursor.getLong(0);
            }
        } catch (Exception e) {
            
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
    return contactId;
}

/**
 * Returns the contact id of the first exact phone match as text. It gives null for an empty
 * number, no match or a failed query.
 */
public static String getContactIdByPhone(Context context, String phoneNum){
	
	if(phoneNum==null||phoneNum.length()==0){
		return null;
	}
	
	String contactId=null;
	
	ContentResolver resolver=context.getContentResolver();
	Cursor cursor=null;
	
	try{
		cursor=resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
				"data1 = ?", 
				new String[]{phoneNum}, null);
		
		if(cursor.moveToFirst()){
			contactId=cursor.getString(cursor.getColumnIndex("contact_id"));
		}
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		if(cursor!=null){
			cursor.close();
		}
	}
	
	return contactId;
}

/**
 * Uses the provider's PhoneLookup filter, which matches numbers more loosely than the exact data1
 * comparisons elsewhere here. It returns every matching contact id, an empty list when none match,
 * and null when the cursor is null or the query throws before the list exists.
 */
public static List findContactIdsByPhone(Context context, String phoneNumber) {  
		 List<String> list = null;
		 Cursor cursor = null;
         try  
         {  
             cursor = context.getContentResolver().query(Uri.withAppendedPath(  
            		 ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri  
                             .encode(phoneNumber)),  
            		 new String[] { "_id" }, null, null, null);  
             
             if (cursor != null) {  
             	
        		 list = new ArrayList<String>();
        		 
        		 while(cursor.moveToNext()){
        			 list.add(cursor.getString(0));
        		 }
             }  
             else {  
                 return null;  
             }  
         } 
         catch(Exception e){
        	 e.printStackTrace();
         }
         finally  
         {  
             if (cursor != null) {  
                 cursor.close();  
             }  
         }  
           
         return list;  
     } 

/**
 * Matches the email text exactly against email data rows, so one contact holding the same address
 * twice appears twice in the list. Null and empty results follow findContactIdsByPhone.
 */
public static List findContactIdsByEmail(Context context, String email) {  
	 List<String> list = null;
	 Cursor cursor = null;
    try  
    {  
        cursor = context.getContentResolver().query(
        		ContactsContract.Data.CONTENT_URI, new String[] {"contact_id"},
        		"mimetype = ? AND data1 = ?",
        		new String[] {"vnd.android.cursor.item/email_v2",email}, null);  
        
        if (cursor != null) {  
        	
   		 list = new ArrayList<String>();
   		 
   		 while(cursor.moveToNext()){
   			 list.add(cursor.getString(0));
   		 }
        }  
        else {  
            return null;  
        }  
    } 
    catch(Exception e){
   	 e.printStackTrace();
    }
    finally  
    {  
        if (cursor != null) {  
            cursor.close();  
        }  
    }  
      
    return list;  
} 
	
/**
 * Reads display_name of one aggregate contact, or null when it is missing or the query fails.
 */
public static String getContactDisplayName(Context context, long contactId) {
	String displayName = null;
	ContentResolver resolver = context.getContentResolver();
	Cursor cursor = null;
	
	try{
		cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, 
				new String[] {"display_name"},
				"_id = ?", 
				new String[]{String.valueOf(contactId)}, null);
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				displayName = cursor.getString(0);
			}
		}
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(cursor!=null)
			cursor.close();
	}
	
	return displayName;
}
/**
 * The chat addresses (jids) stored with the contacts that have this email address.
 */
public static List getJidsByEmail(Context context, String email) {
	// Duplicates are dropped while the first-seen order is kept, and each id is parsed as a long
	// before its IM value is looked up.
	List jids = new ArrayList();
	List contactIds = findContactIdsByEmail(context, email);
	if (contactIds != null) {
		for (int i = 0; i < contactIds.size(); i++) {
			String jid = getContactImJid(context, Long.parseLong((String) contactIds.get(i)));
			if (jid != null && !jids.contains(jid)) {
				jids.add(jid);
			}
		}
	}
	return jids;
}

/**
 * Email data rows expose the owning contact's display_name, so the first matching row gives the
 * name; null when nothing matches.
 */
public static String getDisplayNameByEmail(Context context, String email) {
	String displayName = null;
	ContentResolver resolver = context.getContentResolver();
	Cursor cursor = null;
	
	try{
		cursor = resolver.query(
				ContactsContract.Data.CONTENT_URI, new String[] {"display_name"},
				"mimetype = ? AND data1 = ?",
				new String[] {"vnd.android.cursor.item/email_v2",email}, null);
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				displayName = cursor.getString(0);
			}
		}
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(cursor!=null)
			cursor.close();
	}
	
	return displayName;
}


/**
 * Tells whether any contact owning this email has a row of the given type in the
 * ContactProviderUris table. One id uses an equality test and several use an IN list. No match, or
 * a failed query, gives false.
 */
public static boolean isContactOfTypeByEmail(Context context, String email, int type){
	List list=findContactIdsByEmail(context, email);
	Cursor cursor = null;
	
	if(list==null||list.size()<=0){
		return false;
	}else if(list.size()==1){
		try{
			cursor = context.getContentResolver().query(ContactProviderUris.CONTENT_URI, null, 
					"type = "+type+" AND contacts_id = "+list.get(0), null, null);
			
			if(cursor.moveToFirst()){
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	else{
		// Builds the IN list from the string ids: ["3","7"] becomes "( 3,7," and, with the last
		// comma dropped and " )" added, "( 3,7 )".
		StringBuilder sb = new StringBuilder();  
        sb.append("( ");  
        Iterator iter = list.iterator();  
        while(iter.hasNext()){  
        	sb.append((String)iter.next());  
        	sb.append(",");  
        }  
        sb.deleteCharAt(sb.length()-1);  
        sb.append(" )");  
        
        try{
        	cursor = context.getContentResolver().query(ContactProviderUris.CONTENT_URI, null, 
					"type = "+type+" AND contacts_id IN " + sb.toString(), null, null);
					
			if(cursor.moveToFirst()){
				return true;
			}
			else {
				return false;
			}
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally{
        	if(cursor != null)
        		cursor.close();
        }
	}
	
	
	return false;
}


/**
 * Same check as isContactOfTypeByEmail, but the contact ids come from findContactIdsByPhone, whose
 * lookup matches numbers loosely.
 */
public static boolean isContactOfTypeByPhone(Context context, String phone, int type){
	List list=findContactIdsByPhone(context, phone);
	Cursor cursor = null;
	
	if(list==null||list.size()<=0){
		return false;
	}
	else if(list.size()==1){
		
		try{
			cursor = context.getContentResolver().query(ContactProviderUris.CONTENT_URI, null, 
					"type = "+type+" AND contacts_id = "+list.get(0), null, null);
			
			if(cursor.moveToFirst()){
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	else{
		StringBuilder sb = new StringBuilder();  
        sb.append("( ");  
        Iterator iter = list.iterator();  
        while(iter.hasNext()){  
        	sb.append((String)iter.next());  
        	sb.append(",");  
        }  
        sb.deleteCharAt(sb.length()-1);  
        sb.append(" )");  
        
        try{
        	cursor = context.getContentResolver().query(ContactProviderUris.CONTENT_URI, null, 
					"type = "+type+" AND contacts_id IN " + sb.toString(), null, null);
					
			if(cursor.moveToFirst()){
				return true;
			}
			else {
				return false;
			}
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally{
        	if(cursor != null)
        		cursor.close();
        }
	}
	
	
	return false;
}

/**
 * Reports whether the info table has any row for this contact id; a null cursor or a failed query
 * both count as no.
 */
public static boolean hasRalvotoInfoByContactId(Context context, String contactId){
	Cursor cursor = null;
	
	try{
		cursor = context.getContentResolver().query(RalvotoContactsInfoProvider.messagesContactsUri,
				null, "contact_id = ? ", new String[] { contactId }, null);
		
		if(cursor == null){
			return false;
		}
			
		int count = cursor.getCount();		
		if(count>0){
			return true;
		}
		else{
			return false;
		}		
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(cursor != null)
			cursor.close();
	}
	
	return false;
}

/**
 * Returns {ralvoto_id, data3} from the first matching row, or null when nothing matches or the
 * query fails.
 */
public static String[] getRalvotoInfoByContactId(Context context, String contactId){
	Cursor cursor = null;
	
	try{
		cursor = context.getContentResolver().query(RalvotoContactsInfoProvider.messagesContactsUri,
				new String[] {"ralvoto_id", "data3"}, "contact_id = ? ", new String[] { contactId }, null);
		
		if(cursor == null){
			return null;
		}
			
		int count = cursor.getCount();		
		if(count > 0){
			String[] data = new String[2];
			// The count check above guarantees a first row, so moveToFirst succeeds here.
			cursor.moveToFirst();
				
			data[0] = cursor.getString(0);
			data[1] = cursor.getString(1);
			return data;
		}
		else{
			return null;
		}		
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(cursor != null)
			cursor.close();
	}
	
	return null;
}

/**
 * Like getRalvotoInfoByContactId, but both contact id and phone number must match exactly; it
 * returns {ralvoto_id, data3} or null.
 */
public static String[] getRalvotoInfoByContactAndPhone(Context context, String contactId, String phone) {
	Cursor cursor = null;
	
	try{
		cursor = context.getContentResolver().query(RalvotoContactsInfoProvider.messagesContactsUri,
				new String[] {"ralvoto_id", "data3"}, "contact_id = ? and phone_number = ? ", new String[] { contactId, phone }, null);
		
		if(cursor == null){
			return null;
		}
			
		int count = cursor.getCount();		
		if(count > 0){
			String[] data = new String[2];
			cursor.moveToFirst();
				
			data[0] = cursor.getString(0);
			data[1] = cursor.getString(1);
			return data;
		}
		else{
			return null;
		}		
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(cursor != null)
			cursor.close();
	}
	
	return null;
	
}

/**
 * Reports whether any info row has this ralvoto_id; a null cursor or a failed query gives false.
 */
public static boolean hasRalvotoInfoByRalvotoId(Context context, String ralvotoId){
	Cursor cursor = null;
	
	try{
		cursor = context.getContentResolver().query(RalvotoContactsInfoProvider.messagesContactsUri,
				null, "ralvoto_id = ? ", new String[] { ralvotoId }, null);
		
		if(cursor == null){
			return false;
		}
			
		int count = cursor.getCount();		
		if(count>0){
			return true;
		}
		else{
			return false;
		}		
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		if(cursor != null)
			cursor.close();
	}
	
	return false;
}

/**
 * Applies the values to every info row with this ralvoto_id, not only the first.
 */
public static void updateRalvotoInfo(Context context, String ralvotoId, ContentValues values){
	context.getContentResolver().update(RalvotoContactsInfoProvider.messagesContactsUri, values,
				"ralvoto_id = ? ", new String[] { ralvotoId });		
}

/**
 * Maps each contact_id text to a ContactInfo whose fields are reused: name holds the contact id,
 * email the pubsub_state and phone data1, which the debug log calls the room jid. A repeated
 * contact_id keeps only the last row. It returns null on a null cursor or any failure, otherwise a
 * map that may be empty.
 */
public static HashMap loadAllRalvotoPresence(Context context) {
	HashMap statusList = new HashMap();
	Cursor cursor = null;
	
	try{

		cursor = context.getContentResolver().query(RalvotoContactsInfoProvider.messagesContactsUri,
					new String[] {"contact_id", "pubsub_state", 
					"data1"}, null, null, null);
		
		if(cursor == null){
			return null;
		}
		
		while(cursor.moveToNext()){
			ContactInfo info = new ContactInfo();
			
			String cId = cursor.getString(0);
			String pubState = cursor.getString(1);
			String pubStateInfo = cursor.getString(2);
			
			info.setName(cId);
			info.setEmail(pubState);
			info.setPhone(pubStateInfo);
			statusList.put(cId, info);
			if(DebugLog.DEBUG){
				Log.i("trace"," query contactId "+cId+" pubState "+pubState+" roomjid "+pubStateInfo);
			}
			
		}
	}
	catch (Exception e) {
		e.printStackTrace();
		return null;
	}finally{
		if(cursor!=null)
			cursor.close();
	}
	
	
	
	return statusList;
}
/**
 * Clears the starred flag of every system contact linked to this room jid through data1 of the
 * info table, with one update per linked row; the info rows themselves stay.
 */
public static void cancelFavoriteByRoomJid(Context context, String jid) {
	Cursor cursor = null;
	
	try{
		cursor = context.getContentResolver().query(RalvotoContactsInfoProvider.messagesContactsUri,
				new String[] {"contact_id"}, 
				"data1 = ? ", new String[] { jid }, null);
		
		if(cursor == null){
			return ;
		}
		while (cursor.moveToNext()) {
			
			long id = cursor.getLong(0);
			
			Uri contactUri= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			ContentValues values = new ContentValues();
	        values.put("starred", 0);
	        context.getContentResolver().update(contactUri, values, null, null);
	        
	        if(DebugLog.DEBUG){
				Log.i("trace","cancelFavoriteByRoomJid  contactId "+id);
			}
	        
		}	

	}
	catch (Exception e) {
		e.printStackTrace();
	}finally{
		if(cursor!=null)
			cursor.close();
	}
}

/**
 * Removes every info row whose data1 equals the given value, which cancelFavoriteByRoomJid treats
 * as a room jid.
 */
public static void deleteRalvotoInfoByData1(Context context, String data1) {
	context.getContentResolver().delete(RalvotoContactsInfoProvider.messagesContactsUri,
			"data1 = ? ", new String[] { data1 });

}



/**
 * Removes every info row of one contact; system contact data is left as it is.
 */
public static void deleteRalvotoInfoByContactId(Context context, String contactId) {
	context.getContentResolver().delete(RalvotoContactsInfoProvider.messagesContactsUri,
							"contact_id = ? ", new String[] { contactId });
}


}
