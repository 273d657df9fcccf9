/*
 * Shows the device address book as an indexed, sectioned list with favorites first, lets the user
 * jump by letter, and runs a live search that switches between provider queries and in-memory
 * filtering. onCreate wires the views, picks the list mode and query URI from the launching
 * intent, and registers a content observer. onResume starts the contacts query through
 * queryHandler. getContactsList turns a cursor into items ordered favorites, lettered names, then
 * "#", and setContactsAdapter shows them. searchCharIndex and allContacts are shared between the
 * letter index, the search-mode choice and the pinyin/email filter, while showSearchBg and
 * cancelSearchBg switch the screen between list and search layouts.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.widget.Ios7Arrow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralvoto.messages.contact.ContactInfo;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.adapter.ItemArrayAdapter;
import org.ralvoto.messages.adapter.SearchListAdapter;
import org.ralvoto.messages.adapter.SectionListAdapter;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.ContactObserver;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.MyLetterView;
import org.ralvoto.messages.widget.PinnedHeaderListView;
import org.ralvoto.messages.widget.TouchLetterListener;
import org.ralvoto.messages7.R;

public class ContactsActivity extends MultiLanguageBaseActivity
        implements View.OnClickListener, TouchLetterListener {

    /**
     * Built once at class load, so the index-extras parameter depends on the API level of the
     * running device.
     */
    private static final Uri contactsUri =
            withIndexExtras(ContactsContract.Contacts.CONTENT_URI);

    private static final Uri phoneUri =
            withIndexExtras(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

    public static final String CONTACT_PICK_UP_ACTION = "org.ralvoto.messages.contactlist.PICK_UP";

    // UI
    private Ios7Arrow leftArrow;
    private MyLetterView letterView;
    PinnedHeaderListView sectionListView;
    View sectionHeaderView;
    View footerView;
    TextView countText;
    ListView searchListView;
    private LinearLayout titleLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout newLayout;
    // Search components
    private EditText searchEdit;
    private RelativeLayout searchEditLayout;
    private ImageView searchEditRightImage;
    private Button searchCancelButton;
    ImageView searchBgView;
    ImageView searchClearButton;
    TextView searchNoneText;
    Button addButton;
    Button cancelButton;
    private Button backButton;
    TextView addFavoritesTitle;
    private TextView titleText;
    private ImageView searchMagnifier;

    // Search
    List<MessageItem> allContacts;

    // Whether the email map has already been loaded for filtering
    private boolean loaded = false;
    
    // Search in ListView
    List<MessageItem> searchResults;
    /**
     * Position in the query whose character decides the search mode; setSearchAdapter moves it
     * forward or pulls it back.
     */
    int searchCharIndex;
    private SearchListAdapter searchAdapter;
    
    /**
     * Each of these three patterns is tested against a single character of the query, not the
     * whole query.
     */
    private final String chineseRegex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
    private final String letterRegex = "^[a-zA-Z]*";
    private final String digitRegex = "[0-9]*";
    
    // queryHandler for PinnedHeader listview
    ContactsQueryHandler queryHandler;
    ItemArrayAdapter contactsAdapter;
    SectionListAdapter pinnedAdapter;
    /**
     * Holds either modeNormal or modePick; onCreate sets it from the intent and resetQueryView
     * puts it back to modeNormal.
     */
    int listType;
    private final int modeNormal = 110;
    private final int modePick = 120;

    /**
     * Number of starred contacts at the head of the last built list; each of them also appears
     * again under its own letter.
     */
    public int mFavoriteCount;

    boolean showAdd;
    Uri queryUri = withIndexExtras(ContactsContract.Contacts.CONTENT_URI);
    private final Handler handler = new ContactsHandler(this);
    private ContactObserver contactObserver;
    private int searchMargin;
    private int titleMargin;
    private RelativeLayout.LayoutParams searchLayoutParams = null;
    private final boolean showRecent = false;

    private Typeface typeface;

    /**
     * Shows the loaded contacts in the sectioned list and updates the footer count.
     */
    void setContactsAdapter(List list) {
        // The adapter gets both an array copy and the original list.
        MessageItem[] items = (MessageItem[]) list.toArray(new MessageItem[list.size()]);
        contactsAdapter = new ItemArrayAdapter(this, items, list);
        // Starred contacts appear twice, so favorites are subtracted: 10 contacts with 2 starred
        // give a 12-item list and a footer count of 10.
        countText.setText(getResources().getString(R.string.ed_footer_count,
                Integer.valueOf(list.size() - mFavoriteCount)));
        // Removing before adding keeps exactly one footer attached when this runs again after a
        // re-query.
        sectionListView.removeFooterView(footerView);
        sectionListView.addFooterView(footerView);
        // The first call creates the pinned adapter and hooks up scrolling and the pinned header.
        // Later calls only swap the inner adapter and refresh it, so the listeners are set once.
        if (pinnedAdapter == null) {
            pinnedAdapter = new SectionListAdapter(getLayoutInflater(), contactsAdapter, this);
            pinnedAdapter.setAdapter(contactsAdapter);
            sectionListView.setAdapter(pinnedAdapter);
            sectionListView.setOnScrollListener(pinnedAdapter);
            sectionListView.setPinnedHeaderView(sectionHeaderView);
        } else {
            // Reuses the existing section adapter so the list keeps its scroll listener and pinned
            // header.
            pinnedAdapter.setAdapter(contactsAdapter);
            pinnedAdapter.notifyDataSetChanged();
        }
    }

    /** called when the activity is first created **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_tab_layout);
        typeface = DisplayUtil.getRegularTypeface(this);

        // Magnifier offset used while searching, pinned near the left edge.
        titleMargin = MessageUtils2.dpToPx(this, 10.0F);
        // Left offset that centres an 80 dp span, e.g. a 1080-pixel screen with 80 dp as 240
        // pixels gives (1080 - 240) / 2 = 420.
        searchMargin = (MessageUtils2.getScreenWidth(this) - MessageUtils2.dpToPx(this, 80.0F)) / 2;
        titleText = (TextView) this.findViewById(R.id.title_text);
        titleText.setTypeface(typeface);
        searchListView = (ListView) findViewById(R.id.search_list_view);

        sectionListView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
        sectionHeaderView = this.getLayoutInflater().inflate(R.layout.list_section,
                sectionListView, false);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, sectionListView,
                false);
        countText = (TextView) footerView.findViewById(R.id.count_text);
        countText.setTypeface(MessageUtils.getTypeface(this));
        countText.setGravity(Gravity.CENTER);

        searchMagnifier = (ImageView) this.findViewById(R.id.search_img_magnifier);
        if (searchLayoutParams == null) {
            searchLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        searchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        searchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchLayoutParams.setMargins(searchMargin, 0, 0, 0);
        searchMagnifier.setLayoutParams(searchLayoutParams);
        newLayout = (RelativeLayout) this.findViewById(R.id.new_layout);
        newLayout.setOnClickListener(this);

        searchBgView = (ImageView) this.findViewById(R.id.searching_bg);
        searchBgView.setOnClickListener(this);
        searchClearButton = (ImageView) this.findViewById(R.id.search_clear);
        searchClearButton.setOnClickListener(this);
        searchNoneText = (TextView) this.findViewById(R.id.search_none_text);
        searchNoneText.setVisibility(View.GONE);
        addFavoritesTitle = (TextView) this.findViewById(R.id.add_favorites_title);

        letterView = (MyLetterView) findViewById(R.id.myView);
        letterView.setOnTouchingLetterChangedListener(this);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        searchEditLayout = (RelativeLayout) findViewById(R.id.search_edit_layout);
        searchEditLayout.setOnClickListener(this);
        searchCancelButton = (Button) findViewById(R.id.search_cancel_btn);
        searchEditRightImage = (ImageView) findViewById(R.id.search_edit_right_image);
        searchCancelButton.setOnClickListener(this);

        addButton = (Button) findViewById(R.id.addBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        backButton = (Button) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        leftArrow = (Ios7Arrow) findViewById(R.id.arrowLeft);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(this);
        // Starts unfocusable, so a tap reaches onClick and enters search mode instead of opening
        // the keyboard directly.
        searchEdit.setFocusable(false);
        searchEdit.addTextChangedListener(new ContactsSearchWatcher(this));
        sectionListView.setOnItemClickListener(new ContactsItemClickListener(this));
        searchListView.setOnItemClickListener(new ContactsSearchItemClickListener(this));
        searchAdapter = new SearchListAdapter(this);

        // Watches every contact URI under Contacts, including descendants. It is unregistered in
        // onDestroy so the resolver does not keep the activity.
        contactObserver = new ContactObserver(handler);
        // Observer the contact database, for notifying to refresh contacts list.
        this.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        
        // The query handler holds a reference back to this activity to deliver its results.
        queryHandler = new ContactsQueryHandler(getContentResolver());
        queryHandler.setReference(this);

        // Get query condition
        Intent intent = getIntent();
        String type = intent.resolveType(this);
        String action = intent.getAction();
        // For the custom pick action, show_add chooses between a back button with an add button
        // and a plain cancel button. The favorites title is shown unless hide_title is true.
        if (CONTACT_PICK_UP_ACTION.equals(intent.getAction())) {
            showAdd = intent.getBooleanExtra("show_add", false);
            if (showAdd) {
                cancelButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
            if (!intent.getBooleanExtra("hide_title", false)) {
                addFavoritesTitle.setVisibility(View.VISIBLE);
            }
            listType = modePick;
        } else if (Intent.ACTION_PICK.equals(action)) { //Select a contact
            // Only the contacts and phone content types change queryUri; any other type keeps the
            // default contacts URI.
            if (ContactsContract.Contacts.CONTENT_TYPE.equals(type)) {
                queryUri = contactsUri;
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE.equals(type)) {
                queryUri = phoneUri;
            }

            listType = modePick;
            cancelButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);

        } else {
            // Any other launch is normal browsing: no cancel button, add enabled.
            cancelButton.setVisibility(View.GONE);
            addFavoritesTitle.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            listType = modeNormal;
        }
    }
    
    /**
     * 提供search 公共方法
     * @param queryStr 查询条件
     */
    public void setSearchAdapter(String queryStr) {
        searchResults = new ArrayList();

        // The query mode depends on the character at searchCharIndex
        String searchChar;

        // Pulls the index back to the last character when the query got shorter, e.g. index 3 with
        // query "ab" becomes 1.
        while (queryStr.length() <= searchCharIndex) {
            searchCharIndex--;
        }

        // The single character at searchCharIndex picks the search mode.
        searchChar = queryStr.substring(searchCharIndex, searchCharIndex + 1);
        Pattern pChinese = Pattern.compile(chineseRegex);
        Pattern pLetter = Pattern.compile(letterRegex);
        Pattern pDigit = Pattern.compile(digitRegex);
        // A character from the ideograph ranges searches the provider by name. A letter filters
        // the in-memory contact list. A digit searches the provider by number.
        if (pChinese.matcher(searchChar).matches()) {
            searchResults = MessageUtils.searchContacts(getContentResolver(), queryStr,
                    "name");

        } else if (pLetter.matcher(searchChar).matches()) {
            // With no loaded contacts this branch leaves searchResults empty, which shows the
            // "none" text.
            if (allContacts != null && allContacts.size() > 0) {
                searchResults = getFilterList(queryStr, allContacts);
            }
        }
        else if (pDigit.matcher(searchChar).matches()) {
            searchResults = MessageUtils.searchContacts(getContentResolver(), queryStr,
                    "number");
        } else {
            // Any other character, e.g. a space or '+', moves the index forward so the next call
            // looks at the following character, and searches by name.
            searchCharIndex++;
            searchResults = MessageUtils.searchContacts(getContentResolver(), queryStr,
                    "name");

        }

        // An empty result hides the list and shows the none text instead of an empty list.
        if (searchResults.size() > 0) {
            searchNoneText.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            searchAdapter.setList(searchResults);
            searchListView.setAdapter(searchAdapter);
        } else {
            searchListView.setVisibility(View.GONE);
            searchNoneText.setVisibility(View.VISIBLE);
        }
    }
    boolean searchShowing;
    Pattern alphaPattern = Pattern.compile("^[A-Za-z]+$");
    /**
     * Reads rows in cursor order, which onResume requests as sort_key ascending, so each lettered
     * section keeps the provider's order.
     */
    public List getContactsList(Cursor cursor) {
        List resultList = new ArrayList();
        List tempList = new ArrayList();
        List numberList = new ArrayList();
        // Map from contact id to ContactInfo, used to attach email and phone to each item.
        HashMap ralvotoMap = ContactHelper.loadAllRalvotoPresence(this);
        String id = "";
        String alpha; // Initial character of name
        String displayName; // The display name of a contact.
        int isStarred = 0;
        String sortKey = "";
        String email = "";
        String phone = "";
        // email and phone are reset on each row so a contact missing from the map does not inherit
        // the previous contact's values.
        while (cursor.moveToNext()) {
            email = "";
            phone = "";
            id = cursor.getString(0);
            displayName = cursor.getString(1);
            sortKey = cursor.getString(2);
            isStarred = cursor.getInt(3);
            // API level 18 and above: the sort key is read from column 4
            if (Build.VERSION.SDK_INT >= 18) {
			      // On API 18 and above the query uses a column set with an extra label column,
			      // and column 4 replaces the sort key read from column 2.
			      sortKey =  cursor.getString(4);
			    }
            // Rows with a null display name are skipped entirely and never reach any of the three
            // lists.
            if (displayName != null) {
            	// Look up the email and phone of the contact
                if (ralvotoMap != null && ralvotoMap.size() > 0) {
                    if (ralvotoMap.containsKey(id)) {
                        ContactInfo contactInfo = (ContactInfo) ralvotoMap.get(id);

                        email = contactInfo.getEmail();
                        phone = contactInfo.getPhone();
                    }
                }
                // Items whose sort key starts with a non-letter, or have no sort key, go to the
                // "#" group shown last.
                if (sortKey != null) {
                    alpha = getContactsAlpha(sortKey);
                    // The three item-building branches differ only in alpha and in the target
                    // list.
                    if (alpha.equals("#")) {
                        MessageItem messageItem = new MessageItem();
                        messageItem.name = displayName;
                        messageItem.alpha = "#";
                        messageItem.contactId = id;
                        messageItem.starred = isStarred;
                        messageItem.email = email;
                        messageItem.phone = phone;
                        numberList.add(messageItem);
                    } else {
                        MessageItem messageItem = new MessageItem();
                        messageItem.name = displayName;
                        messageItem.contactId = id;
                        messageItem.starred = isStarred;
                        messageItem.alpha = alpha;
                        messageItem.email = email;
                        messageItem.phone = phone;
                        tempList.add(messageItem);
                    }
                } else {
                    MessageItem messageItem = new MessageItem();
                    messageItem.name = displayName;
                    messageItem.alpha = "#";
                    messageItem.contactId = id;
                    messageItem.starred = isStarred;
                    messageItem.email = email;
                    messageItem.phone = phone;
                    numberList.add(messageItem);
                }
                // A starred contact gets an extra copy under the star header in addition to its
                // lettered or "#" entry.
                if (isStarred == 1) {
                    MessageItem messageItem = new MessageItem();
                    messageItem.contactId = id;
                    messageItem.name = displayName;
                    messageItem.alpha = "\u2605";
                    messageItem.starred = isStarred;
                    messageItem.email = email;
                    messageItem.phone = phone;
                    resultList.add(messageItem);
                    

                }

            }
        }
        
        // Favorites come first, then lettered contacts, then the rest
        mFavoriteCount = resultList.size();
        
        // Final order: favorites, then lettered contacts, then "#" contacts, so the "#" section
        // sits at the bottom.
        resultList.addAll(tempList);
        resultList.addAll(numberList);

        return resultList;

    }
    /**
	 * Get the index letter of the name
	 * 
	 * @param str
	 *            the sort key
	 * @return the upper-case initial letter, or "#"
	 */
	public String getContactsAlpha(String str) {

		// Only the first non-blank character counts. "zhang" gives "Z", while "  9a" or an empty
		// key gives "#".
		String headerChar;
		if (str == null) {
			headerChar = "#";
		} else if (str.trim().length() == 0) {
			headerChar = "#";
		} else {
			// Trimming first keeps leading spaces from forcing "#".
			char head = str.trim().substring(0, 1).charAt(0);
			Matcher matcher = alphaPattern.matcher("" + head);
			if (matcher.matches()) {
				// Locale.US keeps upper-casing independent of the device language, which matters
				// for letters such as 'i'.
				headerChar = ("" + head).toUpperCase(Locale.US);
			} else {
				headerChar = "#";
			}
		}
		return headerChar;
	}

    @Override
    public void onTouchingLetterChanged(String s) {
        int position;
        if (allContacts != null && allContacts.size() > 0 ) {
            position = setSelection(s);
            // setSelection returns -1 when no item has that letter, and the list then stays where
            // it is.
            if (position == 0) {
                sectionListView.setSelection(position);
            } else if (position > 0) {
                sectionListView.setSelection(position);
            }
        }
    }

	/**
	 * Sets the contact list scrolls to the first item starting with the indexString
	 * 
	 * @param indexString
	 *            	The search string
	 */
	public int setSelection(String indexString) {
		// Returns the index in allContacts of the first item whose alpha equals the letter. The
		// star maps to 0 because favorites come first.
		int position = 0;
		// The favorites header is at the top
		if ("\u2605".equals(indexString))
			return 0;

		// The first match is the section start, since items of one letter are grouped together.
		for (int j = 0; j < allContacts.size(); j++) {
			if (((MessageItem) allContacts.get(j)).alpha.equals(indexString)) {
				position = j;
				break;
			}
			// Reaching the last item without a match returns -1; an empty list skips the loop and
			// returns 0.
			if (j == allContacts.size() - 1) {
				return -1;
			}
		}
		return position;
	}
	
	public List getFilterList(String str, List list) {
        HashMap<String, List> maps = null;
        // The email map is fetched only on the first call. Later calls get a null map and rely on
        // tags already attached to the items.
        if (!loaded) {
             maps = MessageUtils.getEmailContactsMap(this);
             loaded = true;
        }
        List totalList = new ArrayList();
        for (MessageItem item : (List<MessageItem>)list) {

            if (maps != null) {
                // Removing each entry as it is attached means each contact's list is attached to
                // one item only.
                List bitmaps = (List) maps.remove(item.contactId);
                if (bitmaps != null) {
                    item.setTags(bitmaps);
                }
            }

            // Keeps the list's order, so results follow the order of allContacts.
            if (contains(str, item)) {
                totalList.add(item);
            }
        }
        return totalList;
    }

    public boolean contains(String str, MessageItem item) {
        // A case-sensitive substring hit in any attached record's sender matches before pinyin is
        // checked.
        List tempList = item.getTags();
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                String email = ((MessageRecord) tempList.get(i)).getSender();
                if (email.indexOf(str) != -1) {
                    return true;
                }
            }
        }
        // Pinyin is computed lazily and cached on the item, so only the first search pays for it.
        if(item.pinyin == null || item.pinyin.equals("")){
            item.pinyin = MessageUtils.getPinyinName(item);
        }

        if (!TextUtils.isEmpty(item.pinyin)) {
            if (str.length() < 6) {
                // Each "-" matches a run of "*", "+", "#" or lower-case letters
                String[] parts = str.toUpperCase(Locale.US).split("-", -1);
                // Builds an anchored pattern where each "-" in the query allows a run of those
                // characters. "z-s" matches "ZhangSan": Z, then "hang", then S.
                StringBuilder prefix = new StringBuilder("^");
                for (int k = 0; k < parts.length; k++) {
                    if (k > 0) {
                        prefix.append("[*+#a-z]*");
                    }
                    // Quoting keeps regex characters in the query literal. The split limit of -1
                    // keeps trailing empty parts, so "z-" still matches anything starting with Z.
                    prefix.append(Pattern.quote(parts[k]));
                }

                Pattern pat = Pattern.compile(prefix.toString());
                Matcher mat = pat.matcher(item.pinyin);

                if (mat.find()) {
                    return true;
                }
            }
            // Fallback, and the only pinyin test for queries of six or more characters: a
            // case-insensitive substring search with all dashes removed.
            Pattern pat = Pattern.compile(Pattern.quote(str.replace("-", "")), Pattern.CASE_INSENSITIVE);
            Matcher mat = pat.matcher(item.pinyin);
            return mat.find();

        } else {
            // An item with no pinyin can match only through its email tags.
            return false;
        }
    }
    
	
    // For showing search bg
    public void showSearchBg() {
		// Marks search mode so repeated taps on the search field do not re-enter it.
		searchShowing = true;

		searchCancelButton.setVisibility(View.VISIBLE);
		searchCancelButton.setVisibility(View.VISIBLE);

		titleLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);

		// Moves the magnifier from the centred position to the left edge while typing.
		setSearchMargin(titleMargin);
		searchEditRightImage.setVisibility(View.GONE);

		// The background view covers the list; tapping it leaves search mode through onClick.
		searchBgView.setVisibility(View.VISIBLE);
		searchBgView.setOnClickListener(this);
		letterView.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);
	}
    
    public void cancelSearchBg() {
        searchShowing = false;
        titleLayout.setVisibility(View.VISIBLE);
        searchCancelButton.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // Puts the magnifier back to the centred offset computed in onCreate.
        setSearchMargin(searchMargin);
        searchEditRightImage.setVisibility(View.GONE);
        sectionListView.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.GONE);
        letterView.setVisibility(View.VISIBLE);
        searchNoneText.setVisibility(View.GONE);
        // Clearing the text also resets the field, so the next search starts empty.
        searchEdit.setText("");
        searchAdapter.clearList();
        searchAdapter.notifyDataSetChanged();
        searchBgView.setVisibility(View.GONE);
    }
    
    /** Empties the search result list. */
    static void clearSearchResults(ContactsActivity activity) {
        activity.searchAdapter.clearList();
        activity.searchAdapter.notifyDataSetChanged();
    }

    /** Puts the list back in normal mode, as onCreate does without a pick action. */
    static void resetQueryView(ContactsActivity activity) {
        activity.listType = activity.modeNormal;
    }

    private void setSearchMargin(int dpValue) {

		if (searchLayoutParams == null) {
			searchLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		searchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		searchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchLayoutParams.setMargins(dpValue, 0, 0, 0);
		searchMagnifier.setLayoutParams(searchLayoutParams);
	}

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches a view id that onCreate registered with this listener.
        switch (v.getId()) {
        // The add button and new_layout both open ContactDetailActivity in new-contact mode.
        case R.id.addBtn:
            intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("creatnewcontact", true);
            ContactsActivity.this.startActivity(intent);
            break;
        // Reports RESULT_CANCELED to the caller before closing; the search reset afterwards runs
        // while the activity finishes.
        case R.id.cancelBtn:
            Intent mIntent = new Intent();
            this.setResult(RESULT_CANCELED, mIntent);
            finish();
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            searchEdit.setText("");
            searchAdapter.clearList();
            searchAdapter.notifyDataSetChanged();
            break;
        case R.id.backBtn:
            finish();
            break;
        // The search field layout and the field itself both enter search mode, focus the field and
        // open the keyboard, but only when not already searching.
        case R.id.search_edit_layout:
            if (!searchShowing) {
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                showSearchBg();
                showKeyboard(searchEdit);
            }
            break;
        // The search background and the cancel button both leave search mode and make the field
        // unfocusable again so the next tap is caught by onClick.
        case R.id.searching_bg:
            searchEdit.setFocusable(false);
            cancelSearchBg();
            hideKeyboard(v);
            break;
        // new_layout only acts while the add button is visible, i.e. in the modes where adding is
        // offered.
        case R.id.new_layout:
            // Tapping this row does nothing in plain pick modes, where addButton is gone.
            if (addButton.getVisibility() == View.VISIBLE)
            {
                intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra("creatnewcontact", true);
                ContactsActivity.this.startActivity(intent);
            }
            break;
        case R.id.search_edit:
            if (!searchShowing) {
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                showSearchBg();
                showKeyboard(v);
            }
            break;
        case R.id.search_cancel_btn:
            searchEdit.setFocusable(false);
            cancelSearchBg();
            hideKeyboard(v);
            break;
        // Clears the query but stays in search mode with focus kept on the field.
        case R.id.search_clear:
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            searchEdit.setText("");
            searchAdapter.clearList();
            searchAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }

    }

    private void hideKeyboard(View view) {
        // Uses the tapped view's window token, which is the activity window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(View view) {
        // Flag 0 requests the keyboard without forcing it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume so edits made in other screens show up. The column set must
        // match the cursor indices read in getContactsList, including column 4 on API 18 and
        // above.
        if(android.os.Build.VERSION.SDK_INT >= 18) {
			// Token 11003 tags this query. The localized collation sorts by sort_key, which the
			// letter grouping relies on.
			queryHandler.startQuery(11003,
					null, queryUri , MessageUtils.contactColumnsWithLabel,
					null, null,
					"sort_key COLLATE LOCALIZED ASC");
		} else {
			queryHandler.startQuery(11003,
					null, queryUri , MessageUtils.contactColumns,
					null, null,
					"sort_key COLLATE LOCALIZED ASC");
		}

    }

    /**
     * On API level 18 and above, asks the provider for the address book index extras.
     */
    private static Uri withIndexExtras(Uri uri) {
        // The address_book_index_extras parameter asks the contacts provider for index data; older
        // versions get the plain URI.
        if (Build.VERSION.SDK_INT >= 18) {
            return uri.buildUpon()
                    .appendQueryParameter("address_book_index_extras", "true").build();
        }
        return uri;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.getContentResolver().unregisterContentObserver(contactObserver);
    }
}
