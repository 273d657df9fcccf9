/*
 * Shows the favorited conversations in a list with an edit mode, swipe-revealed delete buttons and
 * a rubber-band pull effect at both ends of the list. Each time the activity starts it fires three
 * asynchronous queries through a static query handler. The adapter and the message handler change
 * the list's edit and delete state through the static flags declared here, and the title button
 * label follows those flags. Pull gestures arrive through the ScrollOverListener callbacks: a pull
 * sets topPulling or bottomPulling, onMotionMove keeps sending moves to that pull, and onMotionUp
 * clears both flags and springs the layout back.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import org.ralvoto.messages.adapter.ContentChangeListener;
import org.ralvoto.messages.adapter.FavoriteListAdapter;
import org.ralvoto.messages.adapter.FavoriteListItem;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.widget.ScrollLayout;
import org.ralvoto.messages.widget.ScrollOverListener;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

public class FavoritesActivity extends MultiLanguageBaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, ScrollOverListener {
	// Message Ids
	public static final int REFRESH_CONVERSATION_LIST = 180001;
	public static final int REFRESH_BUTTON_SELECTED_STATUS = 18002;
	public static final int LISTVIEW_ITEAM_CLICKED = 18003;
	public static final int UPDATE_TITLE_BUTTON = 18004;
	public static final int DELETE_ITEM = 18005;
	public static final int REMOVE_FROM_FAVORITE = 18006;

	/**
	 * Needs to be a ScrollOverListView because the scroll-over callbacks below depend on it.
	 */
	ScrollOverListView mListView;
	/**
	 * This object is built once in onCreate as a full-width row that is 1dp high. Each top pull
	 * reuses it as the layout for the first row's top divider, and only its left margin is
	 * changed.
	 */
	private RelativeLayout.LayoutParams lp;
	private boolean bottomPulling = false;
	private boolean topPulling = false;
	/**
	 * This handler is static, so only the activity that was created most recently is registered
	 * with it through setReference. The query calls use it through the class name.
	 */
	public static FavoritesQueryHandler mQueryHandler;
	FavoriteListAdapter mListAdapter;
	/**
	 * These flags are static and shared with the adapter and the message handler. They keep their
	 * values across activity instances. hasDelButShow means a row's delete button is showing;
	 * sIsEdit means the whole list is in edit mode.
	 */
	public static boolean hasDelButShow = false;
	public static boolean sIsEdit = false;
	public static int positionOfViewDelBut = -1;
	TextView mTitle;
	boolean mRefreshPending = false;
		

	NewRotationLoadDialog loadingDialog;

    private Button editButton;
    private ScrollLayout mScrollLayout;
    private FavoritesMessageHandler mFavoritesMessageHandler;

	/**
	 * Passed to the adapter in onCreate as its content listener.
	 */
	private final ContentChangeListener mItemListener = new FavoritesCallback(this);

	// Shows the favorite count in the title and broadcasts it
	static void updateTitleCount(FavoritesActivity activity, int count) {
		String title = activity.getApplicationContext().getResources().getString(R.string.ed_favorites);
		activity.mTitle.setText(count > 0 ? title + " (" + count + ")" : title);
		Intent intent = new Intent("org.ralvoto.messages7.FAVORITES_ACTION");
		intent.putExtra("message_count", count);
		intent.putExtra("new_message_chat", 1);
		intent.setPackage(activity.getPackageName());
		activity.getApplicationContext().sendBroadcast(intent);
	}

	static void broadcastUnreadCount(FavoritesActivity activity, int count) {
		Intent intent = new Intent("org.ralvoto.messages7.COUNTS_ACTION");
		intent.putExtra("message_count", count);
		intent.putExtra("new_message_chat", 1);
		intent.setPackage(activity.getPackageName());
		activity.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Sets the flag and always returns true, so a caller can use it directly as a boolean result.
	 */
	static boolean markRefreshPending(FavoritesActivity activity) {
		activity.mRefreshPending = true;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_activity);
		mListView = (ScrollOverListView) findViewById(R.id.favorite_list_view);
		mListView.setOnScrollListener(this);
        mListView.setOnScrollOverListener(this);
        editButton = (Button) findViewById(R.id.title_edit_btn);
        mScrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        editButton.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_textview);

		Typeface typeface = DisplayUtil.getRegularTypeface(this);
		mTitle.setTypeface(typeface);
		mQueryHandler = new FavoritesQueryHandler(getContentResolver());
		mQueryHandler.setReference(this);
        mFavoritesMessageHandler = new FavoritesMessageHandler(this);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,MessageUtils2.dpToPx(this, 1.0F));

		mListAdapter = new FavoriteListAdapter(this,mFavoritesMessageHandler);
		mListAdapter.setContentListener(mItemListener);
		mListView.setAdapter(mListAdapter);
		mListView.setRecyclerListener(mListAdapter);
		loadingDialog = new NewRotationLoadDialog(this);
		loadingDialog.setCancelable(true);
	}

	/**
	 * Token 17011 queries all favorites, 17013 unread favorites and 17014 all unread threads.
	 * Results arrive asynchronously through the query handler.
	 */
	final void queryFavorites() {
		// All three queries share one try block, so if one startQuery throws, the queries after it
		// are not started.
		try{
			Conversation.startQuery(FavoritesActivity.mQueryHandler, 17011, "is_favorite = 1");
			Conversation.startQuery(FavoritesActivity.mQueryHandler, 17013, "is_favorite = 1 AND read = 0");
			Conversation.startQuery(FavoritesActivity.mQueryHandler, 17014, "read=0");
		}catch (SQLiteException e){
			SqliteWrapper.checkSQLiteException(this,e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running this in onStart means the list and counts are queried again every time the
		// activity becomes visible, and not only when it is created.
		queryFavorites();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mListAdapter.freezeScreen();
		// Coming back to the screen always leaves edit mode. hasDelButShow is not cleared here, so
		// updateTitleButton still shows the finish label if a delete button is open.
		if (mListAdapter != null && (FavoritesActivity.sIsEdit || FavoritesActivity.hasDelButShow)) {
			FavoritesActivity.sIsEdit = false;
			mListAdapter.setShowIcons(FavoritesActivity.sIsEdit);
            mListAdapter.freezeScreen();
			mListAdapter.notifyDataSetChanged();
			updateTitleButton();
		}
	}
	
    @Override
    protected void onPause() {
        dismissLoading();
        super.onPause();
        FavoriteListItem v = null;
        // Only rows that are currently attached are checked. Each row's tag holds its adapter
        // position, which is used to look up its delete flag.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            try {
                v = (FavoriteListItem) mListView.getChildAt(i);
                if (v != null) {
                    int c = (Integer) v.getTag();
                    if (FavoriteListAdapter.deleteFlags.get(c)) {
                        v.hitDelBtnFast();
                        updateTitleButton();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.title_edit_btn:
				// When any delete button is open, the edit button acts as Done. Each flagged
				// position is cleared and gets a REFRESH_BUTTON_SELECTED_STATUS message that
				// carries its position, and edit mode is left unchanged.
				if (FavoritesActivity.hasDelButShow) {
					Integer c = 0;
					for (int i = 0; i < FavoriteListAdapter.deleteFlags.size(); i++) {
						if (FavoriteListAdapter.deleteFlags.valueAt(i)) {
							c = FavoriteListAdapter.deleteFlags.keyAt(i);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("position", c);
							msg.setData(data);
							FavoriteListAdapter.deleteFlags.put(c, false);
							msg.what = REFRESH_BUTTON_SELECTED_STATUS;
							mFavoritesMessageHandler.sendMessage(msg);
						}
					}
					FavoritesActivity.hasDelButShow = false;
					updateTitleButton();
				} else {
					// When no delete button is open, the button toggles edit mode. The adapter
					// then shows or hides the row icons and redraws.
					FavoritesActivity.sIsEdit = !FavoritesActivity.sIsEdit;
					updateTitleButton();
					if (mListAdapter != null) {
						mListAdapter.setShowIcons(FavoritesActivity.sIsEdit);
						mListAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	public void updateTitleButton() {
        // The button shows the finish text while either a delete button is open or edit mode is
        // on, and the edit text otherwise.
        int text = (FavoritesActivity.hasDelButShow || FavoritesActivity.sIsEdit ?
        		R.string.elp_notification_finish_text
        		:R.string.elp_notification_edit_text);
        editButton.setText(text);
	}

	@Override
	public boolean onListViewTopAndPullDown(MotionEvent event, int delta) {
		topPulling = true;
		// The layout moves half as far as the finger, rounded up. For example, a delta of 7 gives
		// a bias of 4, which scrolls the layout by -4 pixels.
		int bias = (int) Math.ceil((double)delta /2);
		mScrollLayout.smoothScrollBy(0,-(bias));
		View tempView = mListView.getChildAt(0);
		// The divider is indented more in edit mode, where icons take up the left side of the row:
		// 67dp instead of 30dp.
		int paddingLeft = FavoritesActivity.sIsEdit ? 67 : 30;
		if (tempView != null) {
		    lp.setMargins(MessageUtils2.dpToPx(this, (float)paddingLeft), 0, 0, 0);
		    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tempView.findViewById(R.id.iteam_top_line).setVisibility(View.VISIBLE);
			tempView.findViewById(R.id.iteam_top_line).setLayoutParams(lp);
			tempView.findViewById(R.id.iteam_top_line).invalidate();
		}
		return true;
	}

	@Override
	public boolean onListViewTopAndPullUp(MotionEvent event, int delta) {
		return false;
	}

	@Override
	public boolean onListViewBottomAndPullUp(MotionEvent event, int delta) {
		bottomPulling = true;
		int bias = (int) Math.ceil((double)delta /2);
		mScrollLayout.smoothScrollBy(0,-(bias));
		return true;
	}

	@Override
	public boolean onMotionDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent event, int delta) {
        // After a pull has started, later moves keep going to it until onMotionUp. Returning false
        // otherwise lets the list handle the move normally.
        if (bottomPulling) {
            return onListViewBottomAndPullUp(event, delta);
        } else if (topPulling) {
            return onListViewTopAndPullDown(event, delta);
        } else {
            return false;
        }
	}

	@Override
	public boolean onMotionUp(MotionEvent event) {
		topPulling = false;
		bottomPulling = false;
		// The layout springs back to offset 0 over 300ms. The top divider shown during a pull-down
		// is hidden again.
		mScrollLayout.smoothScrollTo(0, 0, 300);
		View tempView = mListView.getChildAt(0);
		if (tempView != null) {
			tempView.findViewById(R.id.iteam_top_line).setVisibility(View.GONE);
		}
		// Returning false lets the list still handle the up event.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mListAdapter != null) {
            // This is called on every scroll callback, not only when the scroll state changes.
            mListAdapter.freezeScreen();
		}
	}

	public void dismissLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's cursor is closed here, at destroy time.
		if (mListAdapter != null && mListAdapter.getCursor() != null) {
			mListAdapter.getCursor().close();
		}
	}

}
