/*
 * Shows one stored OpenPGP key ring: its master key, subkeys, user IDs and bound contacts, loaded
 * from the keychain content provider into the keyInfo group and rendered by three category views.
 * The activity has two modes switched by isEdit. In view mode the queries run and the share,
 * export and keyserver actions are offered. Edit mode is entered only after the passphrase is
 * verified; then loadSecretKeys swaps in the secret keys and changeView flips the flag.
 * Long-running work (generate, save, export, upload, query) is sent as intents to
 * PgpIntentService, each carrying a Messenger bound to its own handler and shown with a progress
 * dialog created in a().
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ralvoto.messages.contact.AttachmentGroup;
import org.ralvoto.messages.contact.PgpUserId;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.openpgp.pgp.Key;
import org.ralvoto.messages.openpgp.pgp.KeyRing;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.KeychainContract.KeyRings;
import org.ralvoto.messages.openpgp.provider.KeychainContract.Keys;
import org.ralvoto.messages.openpgp.provider.KeychainContract.UserIds;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ItemCallback;
import org.ralvoto.messages.widget.MyKeyDetailItemCategoryView;
import org.ralvoto.messages.widget.RotationLoadDialog2;
import org.ralvoto.messages7.R;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * Handles its own button clicks and the item callbacks from the category views, so every clickable
 * view in the layout routes into onClick below.
 */
public class MyKeyDetailActivity extends AbsSettingsActivity  implements View.OnClickListener, View.OnLongClickListener,ItemCallback {
	/**
	 * Sorts user IDs alphabetically using the provider's localized collation.
	 */
	public static final String USER_IDS_SORT_ORDER = "user_id COLLATE LOCALIZED ASC";
	public static final String[] USER_IDS_PROJECTION = { "_id",
			"user_id" };
	/**
	 * Column order matters: parsKeyCursor reads key_id, algorithm, key_size, creation and expiry
	 * by the positions 1, 3, 4, 9 and 10 in this array.
	 */
	static final String[] KEY_PROJECTION = { "_id", "key_id",
			"is_master_key", "algorithm", "key_size", "can_certify",
			"can_sign", "can_encrypt", "is_revoked", "creation",
			"expiry", "fingerprint" };
	public static final int CREATE_KEY = 1;
	private TextView uploadFromKeyserverButton, uploadToKeyserverButton,
			certificationsButton, subkeyTypeView, userIdTypeView,
			bindKeyTypeView;
	private TextView changePassphraseButton, addContactsButton;
	private RelativeLayout shareKeyLayout, exportKeyLayout;
	private Typeface typeface;

	/**
	 * Shared model for the screen: attachments holds PgpUserId entries, videos holds Key entries,
	 * and others holds bound contacts; the category views and saveKeyring all read this one
	 * object.
	 */
	AttachmentGroup keyInfo;
	private LinearLayout titleLayout;
	private LinearLayout changePassphraseLayout;
	private RelativeLayout myKeyBottomLayout;
	// 本Activity的一些控件
	private TextView titleTypeView, keyIdView, keyValueView, algorithmKeyView,
			algorithmValueView, creationKeyView, creationValueView,
			expiryKeyView, expiryValueView;
	/**
	 * Provider row of the key ring, taken from the launching intent's data URI and used to build
	 * publicKeyRingUri.
	 */
	long rowId;
	private final boolean editable = false;
	private LinearLayout bottomButtonLayout;
	private MyKeyDetailItemCategoryView keysCategory,mailCategory;
	MyKeyDetailItemCategoryView imCategory;
	Context context;
	String title;
	private String keyName = "";
	/**
	 * True while the screen is in edit mode; loadKeyData skips re-querying in this mode so the
	 * secret keys loaded by loadSecretKeys are kept.
	 */
	boolean isEdit = false;
	/**
	 * Passphrase the user has just verified; it is handed to the category views and sent as the
	 * current passphrase when saving.
	 */
	String passphrase;
	RotationLoadDialog2 uploadDialog = null;
	RotationLoadDialog2 updateDialog = null;
	RotationLoadDialog2 exportDialog = null;
	private ProviderHelper providerHelper = null;
	Uri publicKeyRingUri = null;
	private String leftButtonText;
	/**
	 * Set from the first row of the keys query in parsKeyCursor and used for password checks,
	 * contact binding and export file names.
	 */
	long masterKeyId;
	/**
	 * Key ring type from the unified key rings query; 1 enables editing and the export popup menu.
	 */
	private int keyType;
	private boolean useEnhancedPassword;
	/**
	 * New passphrase picked on the change-passphrase screen; it is sent as new_passphrase on save
	 * and dropped when edit mode is cancelled.
	 */
	String cachedPassword;
	boolean changed = false;
	/**
	 * Entries for the export popup menu, mixing string and view id resources in the order the menu
	 * shows them.
	 */
	long [] exportMenuIds=new long [] {R.string.no_title,R.id.em_dialog_key_detail_export_text_id,R.id.em_dialog_key_detail_export_encrypt_id,R.string.em_dialog_export_all_Secret_keys,R.string.em_delete,R.string.em_cancel};
	public final int PASSWORD_INPUT_RESULT = 101;
	public final int PADDWORD_CHECK_RESULT = 102;
	public final int PASSWORD_RESET_RESULT = 103;
	public final int PASSWORD_CHANGE_RESULT = 104;
	public final int ADD_CONTACT_RESULT = 105;
	
	/**
	 * Pending user-ID and key edits collected while in edit mode; the getters expose them to
	 * collaborators and clearList empties all six whenever the mode is toggled or cancelled.
	 */
	private final List addUserList=new ArrayList();
	public List getAddUserList() {
		return addUserList;
	}
	public List getAddKeyList() {
		return addKeyList;
	}
	public List getDeleteUserList() {
		return deleteUserList;
	}
	public List getDeleteKeyList() {
		return deleteKeyList;
	}
	public List getUpdateUserList() {
		return updateUserList;
	}
	public List getUpdateKeyList() {
		return updateKeyList;
	}
	private final List updateUserList=new ArrayList();
	private final List deleteUserList=new ArrayList();
	private final List addKeyList=new ArrayList();
	private final List updateKeyList=new ArrayList();
	private final List deleteKeyList=new ArrayList();
	public void clearList(){
		addUserList.clear();
		addKeyList.clear();
		deleteKeyList.clear();
		deleteUserList.clear();
		updateKeyList.clear();
		updateUserList.clear();
	}
	public boolean getIsEdit(){
		return isEdit;
	}

	// sends the shared public key file through a chooser
	static void shareKeyFile(MyKeyDetailActivity activity) {
		if (activity.shareFilePath == null) {
			Toast.makeText(activity.context,
					activity.getResources().getString(R.string.ed_export_contact_error), Toast.LENGTH_SHORT).show();
		} else {
			File file = new File(activity.shareFilePath);
			if (!file.exists()) {
				Toast.makeText(activity.context,
						activity.getResources().getString(R.string.ed_export_contact_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					activity.context.startActivity(Intent.createChooser(intent,
							activity.context.getString(R.string.share_name)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// starts generating a new 2048 bit subkey with the current passphrase
	static void generateKey(MyKeyDetailActivity activity) {
		activity.generateDialog = new RotationLoadDialog2(activity.context);
		Bundle data = new Bundle();
		data.putString("passphrase", activity.passphrase);
		data.putInt("key_size", 2048);
		data.putBoolean("master_key", false);
		data.putInt("algorithm", 554106883);
		Messenger messenger = new Messenger(activity.generateHandler);
		Intent intent = new Intent(activity.context, PgpIntentService.class);
		intent.setAction("org.ralvoto.messages.openpgp.intent.GENERATE_KEY");
		intent.putExtra("data", data);
		intent.putExtra("messenger", messenger);
		activity.showGenDialog(intent);
		activity.context.startService(intent);
	}

	/**
	 * Drops the cached new passphrase; the return value is always null.
	 */
	static String clearNewPassphrase(MyKeyDetailActivity activity) {
		activity.cachedPassword = null;
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the buttons and item views on every resume, so changes made on screens opened
		// from here show when the user returns.
		refreshView();
	}
	/**
	 * Only view mode re-reads the provider; in edit mode it just rebuilds the items from the
	 * current keyInfo. The user-ID, key and contact queries all build their URIs from rowId.
	 */
	final void loadKeyData() {
		if (!isEdit) {
			keyInfo = new AttachmentGroup();
			publicKeyRingUri = KeyRings.buildPublicKeyRingsUri(Long.toString(rowId));
			Uri uri = UserIds.buildUserIdsUri(publicKeyRingUri);
			Cursor cursor = getContentResolver().query(uri,
					USER_IDS_PROJECTION, null,null, USER_IDS_SORT_ORDER);
			if (cursor != null) {
				keyInfo.attachments = parsUserCursor(cursor);
				cursor.close();
			}
			Uri uri2 = Keys.buildKeysUri(publicKeyRingUri);
			Cursor cursor2 = getContentResolver().query(uri2, KEY_PROJECTION,
					null, null, "rank ASC");
			if (cursor2 != null) {
				keyInfo.videos = parsKeyCursor(cursor2);
				cursor2.close();
			}
			// Bound contacts are looked up by masterKeyId, which is only fresh here because
			// parsKeyCursor has just set it from the keys query.
			keyInfo.others = ProviderHelper.getContactsByMasterId(this,
					String.valueOf(masterKeyId));
			setEditButtonVisible();
		}
		initItem();
	}
	/**
	 * Enables the Edit button only for rings of type 1 and stores the type for the export action;
	 * when there is no row, keyType keeps its last value.
	 */
	public void setEditButtonVisible() {
		Cursor cursor = getContentResolver().query(
				KeyRings.buildUnifiedKeyRingsUri(),
				new String[] { "type" }, "master_key_id= ?",
				new String[]{String.valueOf(masterKeyId)}, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToNext();
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			if (type == 1) {
				enableRightButton(true, getResources().getString(R.string.elp_notification_edit_text), this);
			} else {
				enableRightButton(false, getResources().getString(R.string.elp_notification_edit_text), this);
			}
			keyType=type;
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * Returns null for an empty cursor, not an empty list, so callers must handle a missing
	 * user-ID list. The title becomes keyName if the intent supplied one, else the name part of
	 * the first user ID with a non-empty name.
	 */
	public ArrayList parsUserCursor(Cursor cursor) {
		int count=0;
		if (cursor.getCount() == 0) {
			return null;
		}
		ArrayList ret = new ArrayList();
		while (cursor.moveToNext()) {
			// Column 0 of USER_IDS_PROJECTION is the value passed to setTrust.
			int is_primary = cursor.getInt(0);
			String userId = cursor.getString(cursor
					.getColumnIndexOrThrow("user_id"));
			String[] userIdSplit = PgpKeyHelper.splitUserId(userId);
			if (!TextUtils.isEmpty(keyName)) {
				setTitle(keyName);
			} else if (count == 0) {
				if (!TextUtils.isEmpty(userIdSplit[0])) {
					setTitle(userIdSplit[0]);
					count++;
				}
			}
			PgpUserId pgpUserId = new PgpUserId();
			pgpUserId.setTrust(is_primary);
			pgpUserId.setUserId(userId);
			ret.add(pgpUserId);
		}
		return ret;
	}

	/**
	 * The keys query is ordered by rank, so the first row is treated as the master key: it fills
	 * the header fields and masterKeyId. Each row, the first included, then becomes a Key with
	 * index 0, 1, 2, and so on. An empty cursor returns null.
	 */
	public ArrayList parsKeyCursor(Cursor cursor) {
		if (cursor.getCount() == 0) {
			return null;
		}
		if(cursor.moveToFirst()){
			masterKeyId = cursor.getLong(1);
			String keyId = PgpKeyHelper.convertKeyIdToHexWithoutPrefix(masterKeyId);
			keyInfo.title =keyId;
			keyValueView.setText(keyId);
			if (!cursor.isNull(9)) {
				// Stored times are in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, so a stored 60 becomes 60000.
				Date creationDate = new Date(cursor.getLong(9) * 1000);
				keyInfo.path=DateFormat.getDateFormat(this).format(creationDate);
			} else {
				keyInfo.path=getResources().getString(R.string.em_none);
			}
			creationValueView.setText(keyInfo.path);
			if (!cursor.isNull(10)) {
				Date expiryDate = new Date(cursor.getLong(10) * 1000);
				keyInfo.mimeType = DateFormat.getDateFormat(this).format(expiryDate);
			} else {
				keyInfo.mimeType=getResources().getString(R.string.em_none);
			}
			expiryValueView.setText( keyInfo.mimeType);
			int algorithm = cursor.getInt(3);
			int keySize = cursor.getInt(4);
			String algorithmStr = PgpKeyHelper.getAlgorithmInfo(algorithm,
					keySize);
			keyInfo.sender=algorithmStr;
			algorithmValueView.setText(algorithmStr);
		}
		ArrayList ret = new ArrayList();
		int keyIdCol = cursor.getColumnIndexOrThrow("key_id");
		int canEncryptCol = cursor.getColumnIndexOrThrow("can_encrypt");
		int canSignCol = cursor.getColumnIndexOrThrow("can_sign");
		int index=0;
		// do-while because moveToFirst already placed the cursor on the master row, which must
		// also be listed as a key.
		do {
			Key    key=new Key();
			long keyId = cursor.getLong(keyIdCol);
			int canEncrypt = cursor.getInt(canEncryptCol);
			int canSign = cursor.getInt(canSignCol);
			String algorithmStr = PgpKeyHelper.getAlgorithmInfo(
					cursor.getInt(3), cursor.getInt(4));
			key.setSubbKeyId(PgpKeyHelper.convertKeyIdToHexShortWithoutPrefix(keyId));
			key.setCanEncrypt(canEncrypt);
			key.setCanSign(canSign);
			key.setSubkey_index(index);
			key.setALGORITHM(algorithmStr);
			ret.add(key);
			index++;
		} while (cursor.moveToNext());
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLeft:
			// Any press of the left button forgets a newly picked passphrase.
			cachedPassword=null;
			if (isEdit) {
				// Cancelling edit mode throws away pending edits and reloads from the provider,
				// which replaces the secret keys loaded for editing.
				clearList();
				isEdit = !isEdit;
				loadKeyData();
				refreshView();
				hitPad((View) v);
			} else {
				finish();
			}
			break;
		case R.id.buttonRight:
			// Leaving view mode needs the passphrase. Rings set to use the enhanced password get a
			// separate confirm screen whose result returns as PADDWORD_CHECK_RESULT; others get an
			// inline masked text dialog that cannot be dismissed by touching outside or by the
			// back key.
			if (!isEdit) {
				useEnhancedPassword=ProviderHelper.isUseEnhancedPassword(context, masterKeyId);
				if(useEnhancedPassword){
					Intent intent = new Intent(MyKeyDetailActivity.this, 
							EnhancedPasswordPgpConfirmActivity.class);
					intent.putExtra("title_id", R.string.em_confirm_code);
					startActivityForResult(intent, PADDWORD_CHECK_RESULT);
				}else{
					IPhoneDialog.BuilderEx iPhoneAlertDialogBuilder = new IPhoneDialog.BuilderEx(this);
					iPhoneAlertDialogBuilder.setTitle(getResources().getString(R.string.em_confirm_code));
					EditText text = new EditText(this);
					text.setSingleLine();
					iPhoneAlertDialogBuilder.setView(text);
					iPhoneAlertDialogBuilder.setViewHeight((int)text.getTextSize()*3);
					text.setFocusable(true);
					text.setFocusableInTouchMode(true);
					text.requestFocus();
					text.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iPhoneAlertDialogBuilder.setPositiveButton(R.string.ok_button, new KeyDetailPasswordClickListener(this,text));
					iPhoneAlertDialogBuilder.setNegativeButton(R.string.cancel_button, new KeyDetailNoOpClickListener(this));
					iPhoneAlertDialogBuilder.show();
					IPhoneDialog.BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(false);
					((IPhoneDialog)IPhoneDialog.BuilderEx.getCurrentDialog()).setIgnoreBackKey(true);
				}
			} else {
				// In edit mode the right button saves with the verified passphrase, any new one,
				// and the enhanced-password flag.
				saveKeyring(passphrase,cachedPassword,useEnhancedPassword);
			}
			break;
		case R.id.change_passphrase:
			// The chosen password returns in onActivityResult as PASSWORD_CHANGE_RESULT and is
			// only applied when the ring is saved.
			Intent intent = new Intent(this, EnhancedPasswordCipherActivity.class);
			intent.putExtra("usage", 0);
			intent.putExtra("title_id", R.string.em_change_code);
			startActivityForResult(intent, PASSWORD_CHANGE_RESULT);
			break;
		case R.id.add_contacts_id:
			
			Intent i = new Intent("org.ralvoto.messages.contactlist.PICK_UP");
			i.putExtra("hide_title", true);
			i.putExtra("show_add", true);
			startActivityForResult(i, ADD_CONTACT_RESULT);
			break;
		// Wraps the current public ring in a one-entry import list and asks the service to query
		// the configured keyserver for it; queryHandler receives the result.
		case R.id.upload_from_keyserver:
			Uri publicUri=publicKeyRingUri;
			String keyServer = MessageUtils2.getKeyServer(context);
			ArrayList<Parcelable> entries = new ArrayList<Parcelable>();
			KeyRing keyRing=ProviderHelper.getKeyRing(context,publicUri);
			ImportKeysListEntry entry = new ImportKeysListEntry(keyRing.getPublicKeyRing());
			entries.add(entry);
			Bundle data = new Bundle();
			data.putString("query_key_server", keyServer);
			data.putParcelableArrayList("query_key_id", entries);

			Intent intent2 = new Intent(this, PgpIntentService.class);
			intent2.setAction("org.ralvoto.messages.openpgp.intent.QUERY_KEYRING");
			intent2.putExtra("data", data);

			Messenger messenger = new Messenger(queryHandler);
			intent2.putExtra("messenger", messenger);
			showUpdateDialog(intent2);
			startService(intent2);
			break;
		case R.id.upload_to_keyserver:
			Uri keyRingUri=publicKeyRingUri;
			String keyServer2 = MessageUtils2.getKeyServer(context);
			Bundle data2 = new Bundle();
			// upload key to server
			data2.putString("upload_key_server", keyServer2);
			// The ring to upload is passed as the intent's data URI, while the bundle only names
			// the keyserver.
			Intent intent3 = new Intent(this, PgpIntentService.class);
			intent3.setAction("org.ralvoto.messages.openpgp.intent.UPLOAD_KEYRING");
			intent3.setData(publicKeyRingUri);
			intent3.putExtra("data", data2);
			Messenger messenger2 = new Messenger(uploadHandler);
			intent3.putExtra("messenger", messenger2);
			showUploadDialog(intent3);
			startService(intent3);
			break;
		case R.id.share_key:
			Uri keyRingUri3=publicKeyRingUri;
			Context context=this.context;
			// The share file name is "pubkey-<masterKeyId>-<keyName>-.asc", so id 42 and name
			// "home" give "pubkey-42-home-.asc". An existing file at that path is deleted first so
			// the export writes a new one. Nothing happens if the Keys directory path is null.
			shareFilePath = MessageUtils.getRalvotoDirectory("Keys");
			if (shareFilePath != null) {
				long masterKeyId =ProviderHelper.getMasterKeyId(MyKeyDetailActivity.this, keyRingUri3);
				String filename = "pubkey-"+masterKeyId+"-" + keyName+"-"+ ".asc";
				shareFilePath = new File(shareFilePath).getAbsolutePath() + "/"
						+ filename;
				File file=new File(shareFilePath);
				if(file.exists()){
					file.delete();
				}
				long[] keyRingIds = new long[] { masterKeyId };
				// fill values for intent service
				Bundle data3 = new Bundle();
				data3.putString("export_filename", shareFilePath);
				data3.putInt("export_key_type",
						554106881);
				data3.putLongArray("export_key_ring_id",
						keyRingIds);

				Intent intent5 = new Intent(context, PgpIntentService.class);
				intent5.setAction("org.ralvoto.messages.openpgp.intent.EXPORT_KEYRING");
				intent5.putExtra("data", data3);
				Messenger messenger3 = new Messenger(shareHandler);
				intent5.putExtra("messenger", messenger3);
				context.startService(intent5);
			}
			break;
		case R.id.export_key:
			// Rings of type 1 offer a menu of export choices; any other type exports the public
			// ring straight away.
			if(keyType==1){
				IosLikeBottomPopupMenu dialog=new IosLikeBottomPopupMenu(this.context, exportMenuIds,
						new KeyDetailDialogClickListener(this));
				dialog.show();
			}else{
				Uri keyRingUri2=publicKeyRingUri;
				exportKey(554106881);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Replaces keyInfo.videos with the ring's secret keys. audios gets each key's 1-based position
	 * (1, 2, 3 for three keys), and images gets the master key's user IDs. Both lists are appended
	 * to, not cleared. With masterKeyId 0 the key list is just emptied.
	 */
	final void loadSecretKeys() {
		KeyRing keyRing;
		int keyIndex = 0;
		keyInfo.videos.clear();
		Key masterKey = null;

		if (masterKeyId != 0) {
			keyRing = providerHelper.getSecretKeyRingByMasterKeyId(masterKeyId);
			if (keyRing != null) {
				masterKey = keyRing.getMasterKey();
				keyIndex = 0;
				for (Key key : keyRing.getSecretKeys()) {
					keyInfo.videos.add(key);
					keyIndex +=1;
					keyInfo.audios.add(keyIndex);
				}
			} else {
				Log.d("RalvotoPgp", "Keyring not found with masterKeyId: "
						+ masterKeyId);
			}
			if (masterKey != null) {
				for (String userId : masterKey.getUserIds()) {
					keyInfo.images.add(userId);
				}
			}

		}

		for (keyIndex = 0; keyIndex < keyInfo.videos.size(); ++keyIndex) {
			Key key = (Key) keyInfo.videos.get(keyIndex);
			GregorianCalendar expiryCal;
			expiryCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			if (key.getExpiryDate() != null) {
				expiryCal.setTime(key.getExpiryDate());
			}
			if (key.getExpiryDate() != null) {
				expiryCal.setTime(key.getExpiryDate());
			}

		}
	}
	@Override
	public boolean onLongClick(View arg0) {
		return false;

	}
    /**
     * Hides the soft keyboard from the given view's window when an input method is active.
     */
    public void hitPad(View view){  
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);   
        if (imm.isActive()) {  
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);     
        }  
    }
    
    /**
     * Clears all three category views and hides the mail and IM ones before setData refills each
     * view from keyInfo with the current mode, passphrase and itemHandler. Nothing is refilled
     * when keyInfo is null.
     */
    public void initItem() {
    	keysCategory.removeAllViews();
    	mailCategory.removeAllViews();
    	imCategory.removeAllViews();
    	mailCategory.setVisibility(View.GONE);
    	imCategory.setVisibility(View.GONE);
    	if(keyInfo!=null){
    		mailCategory.setData(this,1, keyInfo, isEdit,title,itemHandler,passphrase,this);
    		imCategory.setData(this,3, keyInfo, isEdit,title,itemHandler,passphrase,this);
    		keysCategory.setData(this,2, keyInfo, isEdit,title,itemHandler,passphrase,this);
    	}
   }
	@Override
	public void onCallBack(SpanInfo info) {
		
		if(info.count==1){
			Cursor cursor = ProviderHelper.queryContactCountById(context,
					String.valueOf(info.size));
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToNext();
				int index = cursor.getInt(0);
				MessageUtils.insertContactType(context, index,1);
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		if (keyInfo.others.size() == 0) {
			bindKeyTypeView.setVisibility(View.GONE);
		} else {
			keysCategory.removeAllViews();
			keysCategory.setData(this,2, keyInfo, isEdit,title,itemHandler,passphrase,this);
		}
	}
	/**
	 * Button labels and section visibility follow isEdit. Edit mode hides the header, bottom
	 * buttons and section titles and shows only the change-passphrase row. The bound-contacts
	 * title appears only in view mode with at least one contact.
	 */
	final void refreshView() {
		if (!isEdit) {
			setRightButtonText(getResources().getString((R.string.elp_notification_edit_text)));
			// set left button text
			if (leftButtonText != null) {
				setLeftButtonText(leftButtonText);
			} else {
				setLeftButtonText(getResources().getString(R.string.return_button));
			}
		} else {
			setRightButtonText(getResources().getString((R.string.elp_notification_finish_text)));
			// set left button text
			setLeftButtonText(getResources().getString(R.string.cancel_button));
		}

		bottomButtonLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		titleLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		titleTypeView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		userIdTypeView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		subkeyTypeView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		changePassphraseLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		myKeyBottomLayout.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		if (isEdit) {
			bindKeyTypeView.setVisibility(View.GONE);
		} else if (keyInfo.others == null || keyInfo.others.size() == 0) {
			bindKeyTypeView.setVisibility(View.GONE);
		} else {
			bindKeyTypeView.setVisibility(View.VISIBLE);
		}
		initItem();
	}

	/**
	 * method handle ui message
	 */
	final KeyDetailHandlerBase itemHandler=new KeyDetailMessageHandler(this,this);
	@Override
	public void setTitle(CharSequence title) {
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(title);
        textView.setTextSize(MessageUtils.pxToSp(this,getResources().getDimension(R.dimen.ios_activity_title_size)));
        textView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        ((TextView)findViewById(R.id.titleAlpha)).setText(title);
	 }
	private final KeyDetailHandlerBase uploadHandler=new KeyDetailUploadHandler(this,this);
	private final KeyDetailHandlerBase queryHandler=new KeyDetailUpdateHandler(this,this);
	private final KeyDetailHandlerBase exportHandler=new KeyDetailExportHandler(this,this);
	String exportFilePath="";
	/**
	 * Writes to <external storage>/ralvoto/em/Keys/ with a name of the prefix, the hex master key
	 * id and a yyyy-MM-dd-HH-mm-ss timestamp. The prefix is pubkey- for 554106881 and secretkey-
	 * for 554106882. The ring id comes from the last path segment of publicKeyRingUri. If the
	 * directory is missing and cannot be created, a toast is shown and no service is started.
	 */
	final void exportKey(int exportType){
		
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ralvoto/em/Keys/";
		String format = "yyyy-MM-dd-HH-mm-ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		Date date = new Date();
		String nowTime = sdf.format(date);
		String name=null;
		if(exportType==554106881){
			name="pubkey-";
		}else if(exportType==554106882){
			name="secretkey-";
		}
		
		String filename = name+PgpKeyHelper.convertKeyIdToHexWithoutPrefix(masterKeyId) + "-"+nowTime+".asc";
		Uri tempUri=publicKeyRingUri;
		long[] keyRingIds = new long[] { ProviderHelper.getPublicMasterKeyId(MyKeyDetailActivity.this,Long.valueOf(tempUri.getLastPathSegment())) } ;
		File pathToCreate = new File(dir);
		if(!pathToCreate.exists()&&!pathToCreate.mkdirs()){
			Toast.makeText(context, R.string.em_toast_pgp_export_key_failed, Toast.LENGTH_SHORT).show();
		}else{
			// Kept in a field so exportHandler can refer to the written file after the service
			// replies.
			exportFilePath = dir+filename;
			Bundle data = new Bundle();
			data.putString("export_filename", exportFilePath);
			data.putInt("export_key_type", exportType);
			data.putLongArray("export_key_ring_id", keyRingIds);
			data.putBoolean("export_all", false);
	
			Intent intent = new Intent(this, PgpIntentService.class);
			intent.setAction("org.ralvoto.messages.openpgp.intent.EXPORT_KEYRING");
			intent.putExtra("data", data);
			
			Messenger messenger = new Messenger(exportHandler);
			intent.putExtra("messenger", messenger);
			showExportDialog(intent);
			startService(intent);
		}
	}
	String shareFilePath=null;
	private final KeyDetailHandlerBase shareHandler=new KeyDetailRefreshHandler(this,this);
	/**
	 * The intent argument is not used; only the export and generate dialogs pass their intent on
	 * to a click listener.
	 */
	public void showUploadDialog(Intent input){
		uploadDialog.showMessage(context.getString(R.string.em_uploading_to_keyserver));
	}
	public void showUpdateDialog(Intent input){
		updateDialog.showMessage(context.getString(R.string.em_updating_from_keyserver));
	}
	public void showExportDialog(Intent input){
		exportDialog.showMessageWithAction(context.getString(R.string.em_exporting_keyring),new KeyDetailDismissClickListener(this,input));
	}
	RotationLoadDialog2 generateDialog = null;
	private final KeyDetailHandlerBase saveHandler=new KeyDetailResultHandler(this,this);
    /**
     * Requires at least one user ID. Keys are sent in keyInfo.videos order with matching usages
     * and expiry lists, so the service can pair them by index. User IDs with all fields empty are
     * skipped. An entry with an email or comment but no name aborts the save with a toast, before
     * any service call.
     */
    private void saveKeyring(String passphrase,String newPassphrase,boolean useEnhancedPassword) {
		if(keyInfo.attachments==null||keyInfo.attachments.size()==0){
			Toast.makeText(this, getResources().getString(R.string.em_error_toast), Toast.LENGTH_LONG).show();
		}else{
			ArrayList expiryDates = new ArrayList();
			int keys = keyInfo.videos.size();
			ArrayList<Integer> keysUsages = new ArrayList<Integer>();
			for (int i = 0; i < keys; ++i) {
				Key key = (Key) keyInfo.videos.get(i);
				keysUsages.add(key.getUsages());
				expiryDates.add(key.getGExpiryDate());
			}
			ArrayList<String> userIds = new ArrayList<String>();
			for (int index = 0; index < keyInfo.attachments.size(); index++) {
				PgpUserId userId = (PgpUserId) keyInfo.attachments.get(index);
				String name = userId.getName();
				String email=userId.getEmail();
				String comment=userId.getComment();
				if(TextUtils.isEmpty(name)&&TextUtils.isEmpty(email)&&TextUtils.isEmpty(comment)){
					continue;
				}else if(!TextUtils.isEmpty(name)){
					userIds.add(getUserId(name,email,comment));
				}else{
					Toast.makeText(this, getResources().getString(R.string.em_error_name_toast), Toast.LENGTH_LONG).show();
					return;
				}
			}
			// fill values for intent service
			Bundle data = new Bundle();
			data.putString("current_passphrase",passphrase);
			data.putString("new_passphrase",newPassphrase);
			data.putStringArrayList("user_ids", userIds);
			data.putSerializable("keys", keyInfo.videos);
			data.putIntegerArrayList("keys_usages", keysUsages);
			data.putSerializable("keys_expiry_dates",expiryDates);
			// The master key id sent is the id of the first key in keyInfo.videos.
			data.putLong("master_key_id", ((Key) keyInfo.videos.get(0)).getKeyId());
			data.putBoolean("can_sign",true);
			data.putBoolean("use_enhanced_password",useEnhancedPassword);

			Messenger messenger = new Messenger(saveHandler);
			Intent intent1 = new Intent(this, PgpIntentService.class);
			intent1.setAction("org.ralvoto.messages.openpgp.intent.SAVE_KEYRING");
			intent1.putExtra("data", data);

			intent1.putExtra("messenger", messenger);
			showSaveDialog(intent1);
			startService(intent1);
		}
	}
	/**
	 * Builds "Name (Comment) <email>", leaving out empty parts; name "N", comment "c" and email
	 * "e" give "N (c) <e>". Null email or comment counts as empty.
	 */
	public String getUserId(String name, String email, String comment) {
		if (email == null) {
			email = "";
		}
		if (comment == null) {
			comment = "";
		}
		// make UserId look like: Name (Comment) <email>
		if (comment.length() > 0) {
			name += " (" + comment + ")";
		}
		if (email.length() > 0) {
			name += " <" + email + ">";
		}
		if (name.equals("")) {
		}
		return name;
	}
	final KeyDetailHandlerBase generateHandler=new KeyDetailAddKeyHandler(this,this);
	RotationLoadDialog2 saveDialog = null;
	public void showGenDialog(Intent input){
		generateDialog.showMessageWithAction(context.getString(R.string.em_generate_key_prompt),new KeyDetailCancelClickListener(this,input));
	}
	public void showSaveDialog(Intent input){
		saveDialog.showMessage(context.getString(R.string.em_saving_keyring));
	}
	/**
	 * Toggles the mode after clearing pending edits. Because loadKeyData skips the queries once
	 * isEdit is true, calling this right after loadSecretKeys keeps the secret keys on screen.
	 */
	public 	void changeView(){
		clearList();
		isEdit = !isEdit;
		loadKeyData();
		refreshView();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data, and every PASSWORD_INPUT_RESULT, are ignored.
		if (data != null && PASSWORD_INPUT_RESULT != requestCode) {
			if (PASSWORD_CHANGE_RESULT == requestCode) {
				cachedPassword = data.getStringExtra("password");
				// Choosing a new password through the enhanced screen switches the save to the
				// enhanced-password flag.
				useEnhancedPassword=true;
			} else if (PADDWORD_CHECK_RESULT == requestCode) {
				String password = data.getStringExtra("my_password");
				// The passphrase is stored and secret keys loaded before the mode flip, since
				// changeView reloads items from keyInfo.
				if (checkPassword(password, masterKeyId)) {
					passphrase = password;
					loadSecretKeys();
					changeView();
				} else {
					Toast.makeText(this,
							getResources().getString(R.string.em_password_error_toast), Toast.LENGTH_LONG)
							.show();
				}
			}else if(ADD_CONTACT_RESULT==requestCode){
				String contactId = data.getStringExtra("contact_id");
				if(!TextUtils.isEmpty(contactId)){
					// After binding the ring to the picked contact, the lists in keyInfo are
					// emptied and reloaded, so the new contact appears.
					ProviderHelper.bindKeyringToContactId(this,masterKeyId,Long.parseLong(contactId));
					keyInfo.others.clear();
					keyInfo.videos.clear();
					keyInfo.images.clear();
					if (keyInfo.attachments != null) {
						keyInfo.attachments.clear();
					}
					loadKeyData();
					refreshView();
				}
			}
		}
		return ;
	}

	/**
	 * Returns true as soon as one key decrypts with the password. It tries the master key, and
	 * while extraction yields null on the master key it moves to key number 1, 2, ... of the same
	 * ring. A null result on a non-master key, a missing key, or masterKeyId 0 returns false. A
	 * PGPException shows the wrong-password toast and returns false.
	 */
	public boolean checkPassword(String password, long masterKeyId) {
			if (this.masterKeyId != 0) {

				PGPSecretKey sKey = PgpKeyHelper.getMasterKey(ProviderHelper.getPGPSecretKeyRingByKeyId(
						this, masterKeyId));
				if (sKey != null) {
					// try the master key first, then the following keys of the ring
					int index = 1;
					boolean flag = true;
					while (flag) {
						if (sKey != null) {
							try {
								PGPPrivateKey pKey = sKey
										.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder()
												.setProvider(BouncyCastleProvider.PROVIDER_NAME)
												.build(password.toCharArray()));
								if (pKey != null) {
									flag = false;
								} else if (sKey.isMasterKey()) {
									sKey = PgpKeyHelper.getKeyNum(ProviderHelper.getPGPSecretKeyRingByKeyId(
											this, masterKeyId), index);
									index++;
								} else {
									return false;
								}
							} catch (PGPException e) {
								Toast.makeText(
										this,
										getResources().getString(R.string.em_password_error_toast),
										Toast.LENGTH_LONG).show();
								return false;
							}
						} else {
							return false;
						}
					}
				} else {

					return false;
				}

			} else {

				return false;
			}

			return true;
		}

	@Override
	protected final void a() {
		this.context=this;
		providerHelper = new ProviderHelper(this);
		typeface=DisplayUtil.getLightTypeface(this);
		keyName = getIntent().getStringExtra("name");
		rowId = ProviderHelper.getRowId(this, getIntent().getData());
		addLinearView(View.inflate(context, R.layout.my_key_detail_activity_layout,null));
		enableLeftButton(true,getResources().getString((R.string.return_button)), this);
		updateDialog = new RotationLoadDialog2(this.context);
		uploadDialog = new RotationLoadDialog2(this.context);
		exportDialog = new RotationLoadDialog2(this.context);
		generateDialog = new RotationLoadDialog2(this.context);
		saveDialog = new RotationLoadDialog2(this.context);
		mailCategory=(MyKeyDetailItemCategoryView)findViewById(R.id.display_body_mail);
		imCategory=(MyKeyDetailItemCategoryView)findViewById(R.id.display_body_im);
		keysCategory=(MyKeyDetailItemCategoryView)findViewById(R.id.display_body_keys);
		bottomButtonLayout=(LinearLayout)findViewById(R.id.bottom_bt_layout);
		titleLayout=(LinearLayout)findViewById(R.id.title_layout);
		changePassphraseLayout=(LinearLayout)findViewById(R.id.change_passphrase_layout);
		myKeyBottomLayout=(RelativeLayout)findViewById(R.id.my_key_bottom_layout);
		titleTypeView = (TextView)findViewById(R.id.title_type);
		keyIdView = (TextView)findViewById(R.id.key_id);
		keyValueView = (TextView)findViewById(R.id.key_value);
		algorithmKeyView = (TextView)findViewById(R.id.algorithm_key);
		algorithmValueView = (TextView)findViewById(R.id.algorithm_value);
		creationKeyView = (TextView)findViewById(R.id.creation_key);
		creationValueView = (TextView)findViewById(R.id.creation_value);
		expiryKeyView = (TextView)findViewById(R.id.expiry_key);
		expiryValueView = (TextView)findViewById(R.id.expiry_value);
		subkeyTypeView = (TextView)findViewById(R.id.subkey_type);
		userIdTypeView = (TextView)findViewById(R.id.user_id_type);
		bindKeyTypeView = (TextView)findViewById(R.id.bind_key_type);
		changePassphraseButton = (TextView)findViewById(R.id.change_passphrase);
		shareKeyLayout = (RelativeLayout)findViewById(R.id.share_key);
		exportKeyLayout =(RelativeLayout) findViewById(R.id.export_key);
		addContactsButton = (TextView)findViewById(R.id.add_contacts_id);
		uploadFromKeyserverButton = (TextView)findViewById(R.id.upload_from_keyserver);
		uploadToKeyserverButton = (TextView)findViewById(R.id.upload_to_keyserver);
		certificationsButton = (TextView)findViewById(R.id.certifications);
		
		uploadFromKeyserverButton.setTypeface(typeface);
		uploadToKeyserverButton.setTypeface(typeface);
		certificationsButton.setTypeface(typeface);
		changePassphraseButton.setTypeface(typeface);
		addContactsButton.setTypeface(typeface);
		
		uploadFromKeyserverButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		uploadToKeyserverButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		certificationsButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		changePassphraseButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		addContactsButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);

		uploadFromKeyserverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		uploadToKeyserverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		certificationsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,IosLikeConstant.ITEM_TEXT_SIZE);
		changePassphraseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		addContactsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		
		addContactsButton.setText(getResources().getString(R.string.em_bind_contact));
		titleTypeView.setText(getResources().getString(R.string.em_master_key));
		keyIdView.setText(getResources().getString(R.string.em_key_id));
		algorithmKeyView.setText(getResources().getString(R.string.em_algorithm));
		creationKeyView.setText(getResources().getString(R.string.em_creation));
		expiryKeyView.setText(getResources().getString(R.string.em_expiry));
		subkeyTypeView.setText(getResources().getString(R.string.em_subkey));
		userIdTypeView.setText(getResources().getString(R.string.em_user_id));
		bindKeyTypeView.setText(getResources().getString(R.string.em_bound_contacts));
		changePassphraseButton.setText(getResources().getString(R.string.em_change_passphrase));
		
		((RelativeLayout.LayoutParams)myKeyBottomLayout.getLayoutParams()).height=IosLikeConstant.TITLE_BAR_HEIGHT;
		((LinearLayout.LayoutParams)changePassphraseLayout.getLayoutParams()).topMargin=IosLikeConstant.ITEM_TOP_MARGIN;
		
		((LinearLayout.LayoutParams)titleTypeView.getLayoutParams()).setMargins(IosLikeConstant.ITEM_LEFT_MARGIN,IosLikeConstant.ITEM_TOP_MARGIN/2,0,IosLikeConstant.ITEM_TITLE_MARGIN);
		((LinearLayout.LayoutParams)subkeyTypeView.getLayoutParams()).setMargins(IosLikeConstant.ITEM_LEFT_MARGIN,IosLikeConstant.ITEM_TOP_MARGIN/2,0,IosLikeConstant.ITEM_TITLE_MARGIN);
		((LinearLayout.LayoutParams)userIdTypeView.getLayoutParams()).setMargins(IosLikeConstant.ITEM_LEFT_MARGIN,IosLikeConstant.ITEM_TOP_MARGIN/2,0,IosLikeConstant.ITEM_TITLE_MARGIN);
		((LinearLayout.LayoutParams)bindKeyTypeView.getLayoutParams()).setMargins(IosLikeConstant.ITEM_LEFT_MARGIN,IosLikeConstant.ITEM_TOP_MARGIN/2,0,IosLikeConstant.ITEM_TITLE_MARGIN);
		((LinearLayout.LayoutParams)bottomButtonLayout.getLayoutParams()).topMargin=IosLikeConstant.ITEM_TOP_MARGIN;
		
		addContactsButton.setOnClickListener(this);
		uploadFromKeyserverButton.setOnClickListener(this);
		uploadToKeyserverButton.setOnClickListener(this);
		certificationsButton.setOnClickListener(this);
		changePassphraseButton.setOnClickListener(this);
		shareKeyLayout.setOnClickListener(this);
		exportKeyLayout.setOnClickListener(this);

		loadKeyData();
		
	}
	public static final String CHANGE_BTN_STATUS_ACTION = "mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION";
}
