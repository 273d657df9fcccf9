/*
 * Wraps a ScrollOverListView with a search box and a rubber-band pull effect. initView inflates
 * the layout, adds a separately inflated search head view as the list's first header, and wires
 * the click listeners. Tapping either search field enters search mode and cancelSearch leaves it;
 * both post message 1006 with a "hit_title" flag to the handler given by setHandler. As the list's
 * scroll-over listener, the class moves the ScrollLayout by half the finger travel while a pull is
 * active and scrolls it back to offset 0 when the finger lifts.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class PullDownView extends LinearLayout implements View.OnClickListener,AbsListView.OnScrollListener,ScrollOverListener {

	/**
	 * Passed to smoothScrollTo when a pull ends, to return the ScrollLayout to offset 0.
	 */
	private static int scrollDuration = 300;
	/**
	 * These flags mark which pull is in progress. The pull callbacks set them and only onMotionUp
	 * clears them, so onMotionMove keeps sending moves to the pull that started.
	 */
	private boolean bottomPulling = false;
	private boolean topPulling = false;
	private View coverListBg;
	private RelativeLayout searchLayout;
	private ScrollOverListView listView;
	Button searchCancelBtn;
	EditText searchEdit;
	ScrollLayout scrollLayout;
	View searchView;
	Handler handler = null;
	/**
	 * True from an activation click until cancelSearch; both activation listeners return early
	 * while it is set.
	 */
	boolean searchActive = false;

	Context context;
	private View searchHeadView;
	View coverSearchHeadBg;

	private ImageView searchIcon;
	/**
	 * One params object is shared by setSearchIconMargin and setSearchIconCenter and is created
	 * lazily by whichever runs first; each call re-applies the same rules and replaces only the
	 * left margin.
	 */
	private RelativeLayout.LayoutParams iconLayoutParams = null;
	private int iconCenterMargin;
	int iconMargin;


	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public PullDownView(Context context) {
		super(context);
		initView(context);
	}

	public void setTitleLayout(LinearLayout titleLayout){
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	public EditText getEditText(){
		return searchEdit;
	}

	public void setPullEnable(boolean enable){
		// When disabled, a top pull consumes the move but does not scroll, and a bottom pull
		// returns false.
		pullDwonEnable = enable;
	}
 
	private boolean pullDwonEnable = true;
	/**
	 * init view
	 */
	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		this.context = context;
		iconMargin = MessageUtils2.dpToPx(this.context, 10.0F);
		// The icon's centre margin is half of the screen width minus 80 dp; for example, if the
		// screen is 1080 px wide and dpToPx(80) gives 240, the margin is (1080 - 240) / 2 = 420.
		iconCenterMargin = (MessageUtils2.getScreenWidth(this.context) - MessageUtils2.dpToPx(this.context, 80.0F))/2;
		LayoutInflater.from(context).inflate(R.layout.scrollover_listview, this, true);
		// This view is inflated without a parent, so it is not part of this layout until it is
		// added as the list header; its own search_layout and search_edit open search through
		// headerClickListener.
		searchHeadView = LayoutInflater.from(context).inflate(R.layout.fm_search_list_head_view, null);
		searchView = findViewById(R.id.search_layout);

		coverSearchHeadBg = searchHeadView.findViewById(R.id.cover_seach_head_bg);

		searchHeadView.findViewById(R.id.search_layout).setOnClickListener(headerClickListener);
		searchHeadView.findViewById(R.id.search_edit).setOnClickListener(headerClickListener);

		searchIcon = (ImageView) searchView.findViewById(R.id.search_img_magnifier);

		// This must run after searchIcon is looked up and iconCenterMargin is computed, since it
		// reads both.
		setSearchIconCenter(true);

		searchEdit = (EditText) searchView.findViewById(R.id.search_edit);
		searchClearBtn = (ImageView) searchView.findViewById(R.id.search_clear);
		searchCancelBtn = (Button) searchView.findViewById(R.id.search_cancel_bt);
		searchCancelBtn.setOnClickListener(new SearchCancelListener(this));
		scrollLayout = (ScrollLayout)findViewById(R.id.scroll_layout);
		coverListBg = findViewById(R.id.cover_list_bg);
		coverListBg.setOnClickListener(cancelSearchListener);
		searchLayout = (RelativeLayout) searchView.findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(searchClickListener);
		// The edit box stays unfocusable until search is activated, so a tap reaches
		// searchClickListener as a click instead of starting text entry.
		searchEdit.setFocusable(false);
		searchEdit.setOnClickListener(searchClickListener);
		searchClearBtn.setOnClickListener(this);
		listView = (ScrollOverListView) findViewById(R.id.list);
		listView.addHeaderView(searchHeadView);
		listView.setOnScrollOverListener(this);
		listView.setOnScrollListener(this);
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}

	/**
	 * Enters search mode from the copy in the list header. It shows the cancel button, makes the
	 * edit box focusable and focused, shows searchView, opens the soft keyboard and notifies the
	 * handler with hit_title true; setHandler must have been called first, or sendMessage is
	 * invoked on null.
	 */
	private final OnClickListener headerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (searchActive){
				return;
			}
			// The flag is set before any other step, so a second tap during activation returns
			// immediately.
			searchActive = true;
			searchCancelBtn.setVisibility(View.VISIBLE);
			setSearchIconMargin(iconCenterMargin);
			searchEdit.setFocusable(true);
			searchView.setVisibility(View.VISIBLE);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
			InputMethodManager imm = 
					(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEdit, 
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean("hit_title", true);
			msg.what = 1006;
			msg.setData(data);
			handler.sendMessage(msg);

		}
	};
	/**取消搜索监听*/
	public OnClickListener cancelSearchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelSearch();
		}
	};
	/**
	 * Reverses activation: it hides the cancel button, notifies the handler with hit_title false,
	 * hides the keyboard using the edit box's window token, and clears and unfocuses the edit box.
	 * It then hides searchView and clears searchActive so the next tap activates again; it also
	 * requires the handler to be set.
	 */
	public void cancelSearch(){
		searchCancelBtn.setVisibility(View.GONE);
		setSearchIconMargin(iconCenterMargin);
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putBoolean("hit_title", false);
		msg.what = 1006;
		msg.setData(data);
		handler.sendMessage(msg);
		InputMethodManager imm = 
				(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		searchEdit.setFocusable(false);
		searchEdit.setText("");
		searchView.setVisibility(View.GONE);
		searchActive = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onListViewTopAndPullDown(MotionEvent event, int delta) {
		topPulling = true;
		// The list is moved only when it has rows besides footers and pulling is enabled; true is
		// returned in both cases, so the event counts as handled either way.
		if (listView.getCount() - listView.getFooterViewsCount() != 0 && (pullDwonEnable)) {
			// Halving with ceil gives resistance: a delta of 7 becomes 4, and -7 becomes -3
			// because ceil(-3.5) is -3.
			delta = (int)Math.ceil(delta/2.0);
			// Top and bottom pulls each set their own background colour on this layout.
			setBackgroundResource(R.color.conversation_bg_top);
			scrollLayout.smoothScrollBy(0, -delta);
			return true;
		}
		return true;
	}

	@Override
	public boolean onListViewTopAndPullUp(MotionEvent event, int delta) {
		// Pulling up while at the top is not handled here; false leaves the event to the list.
		return false;
	}

	@Override
	public boolean onListViewBottomAndPullUp(MotionEvent event, int delta) {
		boolean result = true;
		bottomPulling = true;
		if ((pullDwonEnable)) {
			delta = (int)Math.ceil(delta/2.0);
			setBackgroundResource(R.color.conversation_bg_bottom);
			scrollLayout.smoothScrollBy(0, -delta);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int deltaY) {
		// Bottom is checked first, so if both flags were set the move would go to the bottom pull.
		if (bottomPulling) {
			return onListViewBottomAndPullUp(ev, deltaY);
		} else if (topPulling) {
			return onListViewTopAndPullDown(ev, deltaY);
		} else {
			return false;
		}
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		// Both flags are cleared so the next gesture starts with no pull; false leaves the up
		// event to the list as well.
		topPulling = false;
		bottomPulling = false;
		scrollLayout.smoothScrollTo(0, 0, scrollDuration);
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	final void setSearchIconMargin(int margin){
		if(iconLayoutParams == null){
			iconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayoutParams.setMargins(margin, 0, 0, 0);
		searchIcon.setLayoutParams(iconLayoutParams);
	}

	/**将搜索框的搜索图标放在搜索框中心位置*/
	private void setSearchIconCenter(boolean center) {
		if(iconLayoutParams == null){
			iconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if(center){
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconLayoutParams.setMargins(iconCenterMargin, 0, 0, 0);
		}else{
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconLayoutParams.setMargins(iconMargin, 0, 0, 0);
		}
		searchIcon.setLayoutParams(iconLayoutParams);
	}
	public void setCoverListViewVisiable(int visiable){
		coverListBg.setVisibility(visiable);
	}
	public void setCoverSearchHeadView(int vision){
		coverSearchHeadBg.setVisibility(vision);
	}

	public View getSearchView() {
		return searchView;
	}
	private ImageView searchClearBtn;
	public ImageView getSearchClearBtn() {
		return searchClearBtn;
	}
	@Override
	public void onClick(View arg0) {
		searchEdit.setText("");
		searchClearBtn.setVisibility(View.GONE);

	}
	/**
	 * Runs the same activation steps as headerClickListener, for the search bar inside this
	 * layout; the shared searchActive flag means either one activates only once until
	 * cancelSearch.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(searchActive){
				return;
			}
			searchActive = true;
			searchCancelBtn.setVisibility(View.VISIBLE);
			setSearchIconMargin(iconCenterMargin);
			searchEdit.setFocusable(true);
			searchView.setVisibility(View.VISIBLE);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEdit, InputMethodManager.RESULT_UNCHANGED_SHOWN);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean("hit_title", true);
			msg.what = 1006;
			msg.setData(data);
			handler.sendMessage(msg);

		}
	};
}
