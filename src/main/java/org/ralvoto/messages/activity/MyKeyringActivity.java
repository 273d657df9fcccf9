/*
 * Shows the user's PGP keyrings in a list with pinned section headers and lets the user search
 * them, create a key, import key files or look up keys for contacts. onResume starts an async
 * query through queryHandler on the unified keyrings URI. getKeyList turns cursor rows into
 * ThreadSummary items, and showKeyList installs or refreshes the list adapter with them. Search
 * mode swaps layouts through showSearchBg and cancelSearchBg, and setSearchAdapter filters
 * searchSourceList by one typed character. importKeyFile parses key data into importKeyList and
 * useEnhancedPassword, which startImportService sends to PgpIntentService with a Messenger for
 * replies. startQueryAllService sends the contact e-mails gathered by loadContactKeywords the same
 * way.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralvoto.messages.adapter.KeyListStateHelper;
import org.ralvoto.messages.adapter.LabeledArrayAdapter;
import org.ralvoto.messages.adapter.PgpKeyAdapter;
import org.ralvoto.messages.contact.ThreadSummary;
import org.ralvoto.messages.openpgp.InputData;
import org.ralvoto.messages.openpgp.PositionAwareInputStream;
import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.PinnedHeaderListView;
import org.ralvoto.messages.widget.RotationLoadDialog2;
import org.ralvoto.messages7.R;
import org.spongycastle.bcpg.ArmoredInputStream;
import org.spongycastle.openpgp.PGPKeyRing;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;

public class MyKeyringActivity extends
        MultiLanguageBaseActivity
        implements View.OnClickListener {
	public static boolean hasDelButShow = false;
	
    public static final int LISTVIEW_ITEM_CLICKED = 10002;
    public static final int REFRESH_BUTTON_SELECTED_STATUS = 10003;
    /**
     * Same value as the token literal that onResume passes to queryHandler for the keyring query.
     */
    public static final int REFRESH_MYKEYRING_LIST = 10001;
    public static final int REFRESH_MYKEYRING_SEARCH_RESULT_UI = 10005;
    public static final int REFRESH_MYKEYRING_UI = 10004;
    public static long positionOfViewDelBut = -1L;
    
    public static final String KEY_TYPE = "key_type";
    public static final String MASTER_KEY_ID = "master_key_id";
    public static final String NAME = "name";
    public static final String PICK_KEYRING = "pick_keyring";
    /**
     * Column order matters: getKeyList reads index 1 as type, 2 as master key id and 3 as user id;
     * is_revoked is requested but not read here.
     */
    static final String keyProjection[] = {
            "_id", "type", "master_key_id", "user_id", "is_revoked"
    };
    PgpKeyAdapter searchAdapter;
    List searchResultList;
    List searchSourceList;
    KeyRingQueryHandler queryHandler;
    ListView searchListView;
    TextView searchNoneText;
    KeyListStateHelper keyListAdapter;

    PinnedHeaderListView pinnedKeyListView = null;
    View pinnedHeaderView = null;
    
    private Button backButton;
    private Button addButton = null;
    LabeledArrayAdapter keyListData;
    private LinearLayout titleLayout;
    private RelativeLayout contentLayout;
    private ImageView magnifierImage;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout importKeyLayout = null;
    private RelativeLayout searchAllLayout = null;
    private RelativeLayout searchEditLayout;
    private Button searchCancelButton;
    private ImageView searchEditRightImage;
    private EditText searchEdit;
    private RelativeLayout addButtonLayout;
	boolean searchActive = false;
	int searchCharIndex = 0;
    private int searchMargin;
    private int cancelMargin;
	private RelativeLayout.LayoutParams searchLayoutParams = null;
	Context context = null;
	long[] resourceIds = { R.string.no_title, R.id.em_dialog_pgp_action_bar_import_keyring_from_key_server_id, R.id.em_dialog_pgp_action_bar_create_keyring_id,
			R.id.em_dialog_pgp_action_bar_import_keyring_id, R.string.transparent_separator, R.string.em_cancel };

	ImageView clearImage;
	ImageView searchingBackground;
	/**
	 * Shared by the pinned key list adapter (showKeyList) and the search adapter (onCreate).
	 */
	final KeyringHandlerBase adapterCallback = new KeyringHandlerBase(this);
	RotationLoadDialog2 importDialog = null;
	RotationLoadDialog2 queryDialog = null;
	/**
	 * Accumulates ImportKeysListEntry objects parsed by importKeyFile; startImportService sends
	 * the whole list.
	 */
	final ArrayList importKeyList = new ArrayList();
	
	/**
	 * Reset at the start of each importKeyFile call and set when any armor header matches; sent
	 * along with the import request.
	 */
	boolean useEnhancedPassword = false;
	final KeyringHandlerBase importHandler = new KeyringImportHandler(
			this, this);
	
	final KeyringHandlerBase queryResultHandler = new KeyringProgressHandler(
			this, this);
	/**
	 * Parallel to keywords: the contact id at each index belongs to the e-mail at the same index
	 * in keywords.
	 */
	final ArrayList contactIds = new ArrayList();
	final ArrayList keywords = new ArrayList();

	/**
	 * Collects the contact ids and e-mail keywords of all contacts with a valid e-mail address.
	 */
	static void loadContactKeywords(MyKeyringActivity activity, Cursor cursor) {
		// A null cursor leaves the previous lists as they were; otherwise both lists are cleared
		// together so they stay parallel.
		if (cursor != null) {
			activity.contactIds.clear();
			activity.keywords.clear();
			while (cursor.moveToNext()) {
				// Column 1 must hold a numeric contact id, because Long.parseLong throws on
				// anything else; only rows whose column 2 passes checkEmail are kept.
				String contactId = cursor.getString(1);
				String email = cursor.getString(2);
				if (GuideRalvotoIdActivity.checkEmail(email)) {
					activity.contactIds.add(Long.valueOf(Long.parseLong(contactId)));
					activity.keywords.add(email);
				}
			}
		}
	}

	/**
	 * The first call creates the adapter and wires it as adapter, scroll listener and pinned
	 * header source; later calls only swap the data source and notify, so the header and listener
	 * wiring happens once.
	 */
	static void showKeyList(MyKeyringActivity activity, List list) {
		ThreadSummary[] items = (ThreadSummary[]) list.toArray(new ThreadSummary[list.size()]);
		activity.keyListData = new LabeledArrayAdapter(activity, items, list);
		if (activity.keyListAdapter == null) {
			activity.keyListAdapter = new KeyListStateHelper(activity.getLayoutInflater(), activity.keyListData, activity,
					activity.adapterCallback);
			activity.pinnedKeyListView.setAdapter(activity.keyListAdapter);
			activity.pinnedKeyListView.setOnScrollListener(activity.keyListAdapter);
			activity.pinnedKeyListView.setPinnedHeaderView(activity.pinnedHeaderView);
		} else {
			activity.keyListAdapter.setDataSource(activity.keyListData);
			activity.keyListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only parses the bytes into importKeyList; the import itself starts later in
	 * startImportService.
	 */
	static void importKeyBytes(MyKeyringActivity activity, byte[] bytes) {
		activity.importKeyFile(new InputData(new ByteArrayInputStream(bytes), bytes.length));
	}

	static void openFileBrowser(MyKeyringActivity activity) {
		Intent intent = new Intent();
		// Points the file browser at the parent of the external storage directory, accepting any
		// MIME type.
		intent.setDataAndType(Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
		intent.setClass(activity, MyFilesActivity.class);
		activity.startActivity(intent);
	}

	static void startImportService(MyKeyringActivity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("import_key_list", activity.importKeyList);
		bundle.putBoolean("extra_use_enhanced_password", activity.useEnhancedPassword);
		Intent intent = new Intent(activity, PgpIntentService.class);
		intent.setAction("org.ralvoto.messages.openpgp.intent.IMPORT_KEYRING");
		intent.putExtra("data", bundle);
		intent.putExtra("messenger", new Messenger(activity.importHandler));
		// The progress dialog is shown before the service starts, so replies sent to importHandler
		// find it already open.
		activity.showImportDialog(intent);
		activity.startService(intent);
	}

	/**
	 * Returns the new value (0) so a caller can reset the index and use the result in one
	 * expression.
	 */
	static int resetSearchCharIndex(MyKeyringActivity activity) {
		activity.searchCharIndex = 0;
		return 0;
	}

	static void startQueryAllService(MyKeyringActivity activity) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("keywords", activity.keywords);
		// contactIds goes in as a Serializable ArrayList, keywords as a string list; the service
		// gets them index-aligned.
		bundle.putSerializable("contact_ids", activity.contactIds);
		Messenger messenger = new Messenger(activity.queryResultHandler);
		Intent intent = new Intent(activity, PgpIntentService.class);
		intent.setAction("org.ralvoto.messages.openpgp.intent.QUERY_ALL");
		intent.putExtra("data", bundle);
		intent.putExtra("messenger", messenger);
		// The same intent goes to the dialog's cancel listener, so cancelling can refer to this
		// request.
		activity.showQueryDialog(intent);
		activity.startService(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        searchMargin = MessageUtils2.dpToPx(this,10);
        // Left margin that centres an 80dp-wide area: on a 1080px screen at density 3, 80dp is
        // 240px, so (1080 - 240) / 2 = 420px; searchMargin (10dp) replaces it while searching.
        cancelMargin = (MessageUtils2.getScreenWidth(this) - MessageUtils2
				.dpToPx(this, 80)) / 2;
        setContentView(R.layout.my_keyring_layout);
         
        this.pinnedKeyListView = (PinnedHeaderListView) findViewById(R.id.key_list);
        // Inflated with the list as parent for its layout params but not attached; the list draws
        // it as the pinned header.
        this.pinnedHeaderView = getLayoutInflater().inflate(R.layout.list_section,this.pinnedKeyListView, false);
        
        this.searchNoneText = (TextView) findViewById(R.id.search_none_text);
       	addButton = (Button)findViewById(R.id.addBtn);
       	backButton = (Button)findViewById(R.id.backBtn);
       	titleLayout = (LinearLayout) findViewById(R.id.title_layout);
       	contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
       	magnifierImage = (ImageView) findViewById(R.id.search_img_magnifier);
       	searchListView = (ListView) findViewById(R.id.search_list_view);
       	searchingBackground = (ImageView) findViewById(R.id.searching_bg);
        clearImage = (ImageView) findViewById(R.id.search_clear);
        
        searchEditLayout = (RelativeLayout) findViewById(R.id.search_edit_layout);
        searchCancelButton = (Button) findViewById(R.id.search_cancel_btn);
        searchEditRightImage = (ImageView) findViewById(R.id.search_edit_right_image);
        searchEdit = (EditText)findViewById(R.id.search_edit);
        addButtonLayout = (RelativeLayout) findViewById(R.id.addBtn_layout);
        
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        searchEditLayout.setOnClickListener(this);
        searchingBackground.setOnClickListener(this);
        searchCancelButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        addButtonLayout.setOnClickListener(this);
        // 8 is View.GONE.
        this.searchNoneText.setVisibility(8);
        
        bottomLayout = (RelativeLayout) findViewById(R.id.mykeyring_bottom_layout);
        ((android.widget.RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).height = IosLikeConstant.TITLE_BAR_HEIGHT;
        importKeyLayout = (RelativeLayout) findViewById(R.id.import_key);
        searchAllLayout = (RelativeLayout) findViewById(R.id.search_all);
        importKeyLayout.setOnClickListener(new KeyringMenuClickListener(this));
        searchAllLayout.setOnClickListener(new SearchAllClickListener(this));
        
        searchAdapter = new PgpKeyAdapter(this);
        searchAdapter.setHandler(adapterCallback);
        searchListView.setOnItemClickListener(new KeyringItemClickListener(
				this));
        // The field is not focusable at first, so a tap reaches onClick, which makes it focusable
        // and enters search mode.
        searchEdit.setFocusable(false);
		searchEdit.addTextChangedListener(new KeyringSearchWatcher(this));
		
		importDialog = new RotationLoadDialog2(context);
		queryDialog = new RotationLoadDialog2(context);
		
        this.queryHandler = new org.ralvoto.messages.activity.KeyRingQueryHandler(this.getContentResolver());
        // Gives the query handler this activity so query results can come back to it.
        this.queryHandler.setReference(this);
        // Same steps as setLeftMargin(cancelMargin): the magnifier starts at the centred,
        // non-search position.
        if(searchLayoutParams == null){
		searchLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
		searchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		searchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchLayoutParams.setMargins(cancelMargin, 0, 0, 0);
		magnifierImage.setLayoutParams(searchLayoutParams);
    }
        
    @Override
    protected void onResume(){
        // Cancels any pending query with the same token first, so only the newest result set is
        // delivered.
        this.queryHandler.cancelOperation(10001);
        // Rows with a larger type come first, then user ids in localized ascending order within
        // each type.
        this.queryHandler.startQuery(10001, null, KeychainContract.KeyRings.buildUnifiedKeyRingsUri(), keyProjection, null, null, "type desc, user_id  COLLATE LOCALIZED asc");
        super.onResume();
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.backBtn:
			finish();
			break;

		case R.id.search_edit_layout:
		case R.id.search_edit:
	    	// Ignored while search is already active; otherwise focuses the field, switches to the
	    	// search layout and opens the soft keyboard.
	    	if(!searchActive){
	        	searchEdit.setFocusableInTouchMode(true);
	        	searchEdit.requestFocus();
		    	showSearchBg();
				EditText edit = searchEdit;
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);
	    	}
			break;
		case R.id.search_clear:
	    	// Clears the text and search results but stays in search mode.
	    	searchEdit.setFocusableInTouchMode(true);
	    	searchEdit.requestFocus();
			searchEdit.setText("");
			searchAdapter.clear();
			searchAdapter.notifyDataSetChanged();
			break;

		case R.id.addBtn:
		case R.id.addBtn_layout:
			Intent intent = new Intent(MyKeyringActivity.this, MyKeysUserIdActivity.class);
			startActivity(intent);
			break;
			
		// Both cancel paths leave search mode, make the field unfocusable again and hide the
		// keyboard.
		case R.id.search_cancel_btn:
			searchEdit.setFocusable(false);
			cancelSearchBg();
			hideKeyboard(view);
			break;
			
		case R.id.searching_bg:
			searchEdit.setFocusable(false);
			cancelSearchBg();
			hideKeyboard(view);
			break;
			
		default:
			break;

		}
	}
	
	 private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
    /**
     * the list of all keys
     */
	public List getKeyList(Cursor cursor) {
		
		List list = new ArrayList();
		// Reads from the cursor's current position to its end and leaves the cursor open.
		while (cursor.moveToNext()) {
			String userId = cursor.getString(3);
			long masterKeyId = cursor.getLong(2);
			int type = cursor.getInt(1);
			// Rows without a user id are skipped entirely.
			if (userId != null) {
				ThreadSummary keyItem = new ThreadSummary();
				String[] userIdParts = PgpKeyHelper.splitUserId(userId);
				keyItem.address = userIdParts[0];
				keyItem.snippet = userIdParts[1];
				// unreadCount carries the key type, but only type 1 keeps it; every other type is
				// reset to 0 below.
				keyItem.unreadCount = type;
				// contentType holds the section label: "//" for type 1, a blank for an empty name,
				// otherwise the section letter for the upper-cased first character, e.g. "alice"
				// gives getSectionLetter("A").
				if (type == 1) {
					keyItem.contentType = "//";
				} else {
					if (TextUtils.isEmpty(userIdParts[0])) {
						keyItem.contentType = " ";
					} else {
						String ss = userIdParts[0].substring(0, 1);
						ss = ss.toUpperCase(Locale.US);
						keyItem.contentType = MessageUtils.getSectionLetter(ss);
					}
					keyItem.unreadCount = 0;
				}
				// timestamp carries the master key id rather than a time.
				keyItem.timestamp = masterKeyId;
				ArrayList contactIdList = MessageUtils.getContactIdsByMasterKey(context,masterKeyId);
				for (int m = 0; m < contactIdList.size(); m++) {
					String displayName = ContactHelper.getContactDisplayName(context,
							((Long) contactIdList.get(m)).longValue());
					// The delete selects on contact_id alone, so every key link row for that
					// contact is removed, not just the one for this key.
					if (displayName == null) {
						// the contact no longer exists, drop its key link
						context.getContentResolver()
							.delete(KeychainContract.ContactKeyRing.buildContactKeyRingUri(), 
								"contact_id = ?", 
								new String[] { contactIdList.get(m) + ""});
					} else {
						// Names of linked contacts that still exist are collected on the item.
						keyItem.messages.add(displayName);
					}
				}
				list.add(keyItem);
			}
		}

		return list;
	}
	
	/**
	 * Hides the title and bottom bars and shows the search list
	 */
	public void showSearchBg() {
		searchActive = true;
		 bottomLayout.setVisibility(View.GONE);
  		 searchCancelButton.setVisibility(View.VISIBLE);
  		 titleLayout.setVisibility(View.GONE);
  		 contentLayout.setVisibility(View.VISIBLE);
		 setLeftMargin(searchMargin);
		 searchEditRightImage.setVisibility(View.GONE);
    	 searchingBackground.setVisibility(View.VISIBLE);
    	 // Registers this activity again as the click listener on the dimmed background.
    	 searchingBackground.setOnClickListener(this);
    	 searchListView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Restores the normal layout and clears the search
	 */
	public void cancelSearchBg() {
		searchActive = false;
		bottomLayout.setVisibility(View.VISIBLE);
		 titleLayout.setVisibility(View.VISIBLE);
		 searchCancelButton.setVisibility(View.GONE);
		 titleLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		 // Moves the magnifier back to the centred margin computed in onCreate.
		 setLeftMargin(cancelMargin);
		 searchEditRightImage.setVisibility(View.GONE);
		 pinnedKeyListView.setVisibility(View.VISIBLE);
		 searchListView.setVisibility(View.GONE);
		 searchNoneText.setVisibility(View.GONE);
		 // Clearing the text and the adapter drops any previous results before the next search.
		 searchEdit.setText("");
			searchAdapter.clear();
			searchAdapter.notifyDataSetChanged();
			searchingBackground.setVisibility(View.GONE);
	}
	
	/**
	 * Reuses one LayoutParams object; re-adding the same rules changes nothing, and
	 * setLayoutParams applies the new left margin.
	 */
	private void setLeftMargin(int cancelHorizontalGap) {
		if(searchLayoutParams == null){
			searchLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		searchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		searchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchLayoutParams.setMargins(cancelHorizontalGap, 0, 0, 0);
		magnifierImage.setLayoutParams(searchLayoutParams);
	}
	
	   /**
     * set search result list adapter according to search characters
     * @param searchCharacter
     */
    public void setSearchAdapter(String searchCharacter) {
    	// With no source items the method returns and leaves the current result views unchanged.
    	if (searchSourceList == null || searchSourceList.size() == 0)
			return;
    	searchResultList = new ArrayList();
		List list = null;
		String s = searchCharacter;

		// Pulls searchCharIndex back into range of the text, e.g. index 3 with "ab" steps down to
		// 1 and the filter uses "b"; only that one character is matched, not the whole text.
		while (s.length() <= searchCharIndex) {
			searchCharIndex--;
		}
		searchCharacter = (String) s.substring(searchCharIndex,
				searchCharIndex + 1);
		if(DebugLog.enabled){
			DebugLog.debug("ppp", " msg=" +searchCharacter);
		}
		
		// Filters a copy, so searchSourceList itself is never changed.
		list = new ArrayList(searchSourceList);
		// the typed character is matched literally
		Pattern pattern = Pattern.compile(Pattern.quote(searchCharacter));
		for (int i = 0; i < list.size(); i++) {
			ThreadSummary addressItem = (ThreadSummary) list.get(i);
			if(DebugLog.enabled){
				DebugLog.debug("ppp", " i=" + i + " name="+ addressItem.address);
			}
			Matcher matcher = pattern.matcher(addressItem.address);
			if (matcher.find()) {
				searchResultList.add(addressItem);
			}
		}
		
		// 8 is View.GONE and 0 is View.VISIBLE: the results list and the "none" text are shown one
		// at a time, and the adapter gets the fresh list on each call.
		if (searchResultList. size() > 0) {
			searchNoneText.setVisibility(8);
			searchListView.setVisibility(0);
			searchAdapter.setItems(searchResultList);
			searchListView.setAdapter(searchAdapter);
		} else {
			searchListView.setVisibility(8);
			searchNoneText.setVisibility(0);
		}
	
	
    }
    
	   public void showImportDialog(Intent msg) {
    	importDialog.showMessage(context.getString(R.string.em_importing_keyring));
        } 
	   
	   public void showQueryDialog(Intent msg) {
	    	// The cancel listener gets the request intent so it can act on that query.
	    	queryDialog.showMessageWithAction(context.getString(R.string.em_prompt_search_all_keys), 
	    			new KeyringCancelClickListener(this,msg));
	    		
		  }
	 

    private void importKeyFile(InputData data) {
        // Stays true only when the stream reports no available bytes at the start.
        boolean bIsEmpty = true;

        useEnhancedPassword = false;

        PositionAwareInputStream positionAwareInputStream = new PositionAwareInputStream(data.getInputStream());
        BufferedInputStream bufferedInput = new BufferedInputStream(positionAwareInputStream);
        try {

            // Loops while bytes remain, so several key blocks placed one after another in one
            // input are each decoded.
            while (bufferedInput.available() > 0) {
                bIsEmpty = false;

                // Returns an armor-decoding stream for ASCII-armored input, otherwise a stream
                // over the raw binary data.
                InputStream in = PGPUtil.getDecoderStream(bufferedInput);

                if (in instanceof ArmoredInputStream) {
                    ArmoredInputStream aIn = (ArmoredInputStream) in;

                    // The first header that PgpHelper accepts sets the enhanced-password flag for
                    // this file.
                    String[] headers = aIn.getArmorHeaders();
                    for (String header : headers) {
                        if (PgpHelper.isUseEnhacedPassword(getApplicationContext(), header)) {
                            useEnhancedPassword = true;
                            break;
                        }
                    }
                }

                PGPObjectFactory objectFactory = new JcaPGPObjectFactory(in);

                // get all keyrings
                while (true) {
                    // nextObject returns null once this block is used up.
                    Object obj = objectFactory.nextObject();
                    if (obj == null) {
                        break;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.debug("KeyringPgp", "Found class: " + obj.getClass());
                    }
                    // Only key rings are queued for import; any other PGP object is only logged.
                    if (obj instanceof PGPKeyRing) {
                        PGPKeyRing newKeyRing = (PGPKeyRing) obj;
                        ImportKeysListEntry entry = new ImportKeysListEntry(newKeyRing);
                        importKeyList.add(entry);

                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.warnWithTrace("KeyringPgp", "Object not recognized as PGPKeyRing!", new Exception());
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.warnWithTrace("KeyringPgp", "Exception on parsing key file!", e);
            }
        }

        if (bIsEmpty && DebugLog.enabled) {
            DebugLog.error("KeyringPgp", "File has no content!");
        }
    }

}
