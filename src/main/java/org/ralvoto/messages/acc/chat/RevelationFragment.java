/*
 * Shows an account's root comments in a pull-to-refresh list, lets the user open, copy, modify or
 * share them, and publishes new ones. onCreateView must run first, since it sets the context,
 * accName, cache, list and pendingIds that the other paths read. Refresh and load-more start
 * RefreshTask and LoadMoreTask threads that write pageComments, nrComments, loadedCount and
 * cacheStrings here and then post codes to handler. The list comments backs the adapter, and its
 * first topPosition entries are top comments. A click opens CommentListActivity and merges its
 * result into selectedComment, and a long press builds an action menu from role checks.
 */
package org.ralvoto.messages.acc.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.AccActivity;
import org.ralvoto.messages.account.AccSenderHelper;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AccUiCallback;
import org.ralvoto.messages.acc.util.ExpiringFileCache;
import org.ralvoto.messages.activity.CommentListActivity;
import org.ralvoto.messages.adapter.RevelationListAdapter;
import org.ralvoto.messages.ui.CustomPopupWindow;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.widget.XListView;
import org.ralvoto.messages.widget.XListViewListener;
import org.ralvoto.messages.xmpp.ConversationAction;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.ralvoto.common.account.AccountHelper;

/**
 * class to show contents of an revelation in a euc.
 */
public final class RevelationFragment extends Fragment
		implements OnItemClickListener, OnItemLongClickListener, NewRotationLoadDialog.KeyUpListener, XListViewListener {

	/**
	 * Static, so every instance shares it. While it is true the cache is bypassed, and RefreshTask
	 * clears it whenever it takes the network path.
	 */
	static public boolean forceNetLoad = false;

	AccUiCallback accListener; // callback for acc ui
	int listPosition;
	String eucId, revelationId;
	long roomId;
	/**
	 * Backs the adapter. Indexes below topPosition hold top comments, and findInsertPosition
	 * assumes ids fall from topPosition onward.
	 */
	final ArrayList<Comment> comments = new ArrayList<Comment>();

	/**
	 * Written by the worker tasks for the handler: pageComments is the latest regular page and
	 * nrComments the top comments.
	 */
	ArrayList<Comment> pageComments = null, nrComments = null;
	/**
	 * Offset for the next load-more request, and both tasks add the size of each page they keep.
	 */
	int loadedCount = 0;

	private View rootView = null;
	XListView listView = null;

	NewRotationLoadDialog loadingDialog = null;

	ExpiringFileCache commentCache = null;

	String accName = null;

	String occupantMd5Id = null;

	private String founder = null;

	private String lanCode = null;
	String refreshTime = null;

	/**
	 * When false, RefreshTask always goes to the network and refreshIfNeeded acts only when
	 * forced.
	 */
	boolean cacheAllowed = true;

	Context context = null;

	RevelationListAdapter adapter = null;

	final MessageHandler handler = new MessageHandler(this);
	/**
	 * Count of top comments at the head of comments, which is also the index of the first regular
	 * one.
	 */
	int topPosition = 0;

	/**
	 * Raw strings from the last successful fetches: 0 and 1 hold the regular count and JSON, 2 and
	 * 3 the top count and JSON. RefreshTask reads or saves them as a group.
	 */
	String[] cacheStrings = new String[4];

	private int revelationDbId = -1;

	private final OnClickListener copyListener = new SendClickListener(this);
	private final OnClickListener deleteListener = new DeleteClickListener(this);
	private final OnClickListener shieldListener = new ShieldClickListener(this);
	private final OnClickListener topListener = new TopClickListener(this);
	private final OnClickListener untopListener = new UntopClickListener(this);
	private final OnClickListener cloudShareListener = new ButtonClickListener(this);
	AccSenderHelper accManager;

	private String labelCopy, labelDelete, labelShield, labelTop, labelUntop, labelCloudShare;
	/**
	 * Same order as the labels in onItemLongClick, so export slot i selects both label i and
	 * listener i.
	 */
	private final OnClickListener[] menuListeners = { copyListener, deleteListener, shieldListener, topListener,
			untopListener, cloudShareListener };

	/**
	 * Comment last clicked or long-pressed; onActivityResult and the menu listeners act on it.
	 */
	Comment selectedComment = null;

	CustomPopupWindow actionMenu = null;

	private UploadResultReceiver uploadReceiver = null;

	void dismissActionMenu() {
		if (actionMenu != null) {
			// Clearing the field makes a second call do nothing.
			actionMenu.dismiss();
			actionMenu = null;
		}
	}

	// index after topPosition whose neighbours enclose destId, or topPosition if none
	int findInsertPosition(final String destId) {
		// Example: with ids 50, 45, 40 from topPosition and dest 42, the pair 50/45 fails and
		// 45/40 encloses 42, so the index of 40 is returned. A dest equal to an existing id
		// matches no pair.
		final int dest = Integer.parseInt(destId);
		final int size = comments.size();
		int big = Integer.parseInt(comments.get(topPosition).commentId);
		for (int i = topPosition + 1; i < size; i++) {
			final int small = Integer.parseInt(comments.get(i).commentId);
			DebugLog.log("devlog", "topnr:" + topPosition + "----i:" + i + "--big:" + big + "---destId:" + dest
					+ "---small:" + small);
			if (big > dest && small < dest) {
				return i;
			}
			big = small;
		}
		return topPosition;
	}

	// drops every comment whose id is not greater than the given id
	static ArrayList<Comment> keepNewerThan(final String id, final ArrayList<Comment> list) {
		// Removes in place from the end so indexes not yet visited stay valid, and returns the
		// same list. For example, ids 43, 40, 38 with limit 40 leave only 43.
		final int size = list.size();
		final int limit = Integer.parseInt(id);
		for (int i = size - 1; i >= 0; i--) {
			if (Integer.parseInt(list.get(i).commentId) <= limit) {
				list.remove(i);
			}
		}
		return list;
	}

	/**
	 * With top set, start and count are ignored and the top comments are requested. A successful
	 * result also stores its count and JSON in cacheStrings slots 2-3 for top or 0-1 for regular.
	 * A failed or null result leaves those slots untouched and yields an empty list.
	 */
	ArrayList<Comment> fetchComments(final int start, final int count, final boolean top) {
		final MapResult result;
		if (top) {
			result = XmppUtils.getAccountTopRootComments(context, AccountHelper.getAccountToken(context), accName);
		} else {
			result = XmppUtils.getAccountRootComments(context, AccountHelper.getAccountToken(context), accName,
					start, count);
		}
		final ArrayList<Comment> list;
		if (result != null && result.getResultCode() == ResultCode.TYPE_OK) {
			final HashMap<String, String> map = result.getMap();
			final String rs = map.get("root_comments");
			final String number = map.get("nr_root_comments");
			if (top) {
				cacheStrings[2] = number;
				cacheStrings[3] = rs;
			} else {
				cacheStrings[0] = number;
				cacheStrings[1] = rs;
			}
			list = parseComments(number, rs);
		} else {
			list = new ArrayList<Comment>();
		}
		return list;
	}

	/**
	 * Runs on the calling worker thread, calling loadAvatar on each comment in list order.
	 */
	static void loadAvatars(final ArrayList<Comment> list) {
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			list.get(i).loadAvatar();
		}
	}

	// drops every comment whose id is not smaller than the given id
	static ArrayList<Comment> keepOlderThan(final String id, final ArrayList<Comment> list) {
		// Mirror of keepNewerThan: ids 42, 41, 39 with limit 40 leave only 39.
		final int size = list.size();
		final int limit = Integer.parseInt(id);
		for (int i = size - 1; i >= 0; i--) {
			if (Integer.parseInt(list.get(i).commentId) >= limit) {
				list.remove(i);
			}
		}
		return list;
	}

	// mode 1 ends a load-more, mode 0 ends a refresh
	void finishListLoading(final int mode) {
		// Values other than 0 and 1 change nothing. A finished refresh also records the current
		// time, in a fixed US-locale pattern, as the list's refresh label.
		if (mode == 1) {
			listView.stopLoadMore();
		} else if (mode == 0) {
			final Date date = new Date();
			refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
			listView.stopRefresh();
			listView.setRefreshTime(refreshTime);
		}
	}

	void shareToCloud(final String name, final String data) {
		// Both settings fall back to an empty string when unset.
		XmppUtils.shareToDav(HomeSettings.getString2(context, "ralvoto_dav_fqdn", ""),
				HomeSettings.getString2(context, "ralvoto_dav_userid", ""), true, name, data);
	}

	void clearTopComments() {
		// Removes from index topPosition-1 down to 0 so earlier indexes do not shift before their
		// turn, leaving only regular comments.
		for (int i = topPosition - 1; i >= 0; i--) {
			comments.remove(i);
		}
		topPosition = 0;
	}

	public final void setEucRoom(String eucId, long roomId) {
		this.eucId = eucId;
		this.roomId = roomId;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Every other method reads this context, so they assume this view has been created.
		context = getActivity();
		pendingIds = new ArrayList<Integer>();
		accManager = AccSenderHelper.getInstance(getActivity().getApplicationContext());
		// An id set through setEucRoom wins; otherwise the host must be an AccActivity or the cast
		// throws.
		if (eucId == null) {
			eucId = ((AccActivity) getActivity()).getEucId();
		}
		// accName is the first part of the split jid and keys both the server calls and the file
		// cache.
		accName = XmppUtils.splitJid(eucId)[0];
		final String occupantId = XmppUtils.requestMucProfile(context.getApplicationContext(),
				MessageUtils.getContactMessageCount(context, eucId, roomId));
		final RalvotoUserProfile userProfile = new RalvotoUserProfile(eucId, occupantId);
		// Compared with each comment's occupantId in onItemLongClick to decide authorship.
		occupantMd5Id = userProfile.getMd5OccupantId();

		adapter = new RevelationListAdapter(context, comments, handler);
		refreshTime = context.getResources().getString(R.string.em_none);
		// The view is reused across calls, so it is detached from any earlier parent before being
		// returned, since a view can have only one parent.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.euc_revelation, null);
		final ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);

		listView = (XListView) rootView.findViewById(R.id.revelation_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		listView.setAdapter(adapter);
		listView.setRefreshTime(refreshTime);

		loadingDialog = new NewRotationLoadDialog(context);
		loadingDialog.addListener(this);

		labelCopy = context.getResources().getString(R.string.em_copy);
		labelDelete = context.getResources().getString(R.string.em_delete);
		labelShield = context.getResources().getString(R.string.em_shield);
		labelTop = context.getResources().getString(R.string.em_top);
		labelUntop = context.getResources().getString(R.string.em_untop);
		labelCloudShare = context.getResources().getString(R.string.em_cloud_share);

		// With no accName there is no cache, and RefreshTask's cache read checks for that null.
		if (accName != null)
			commentCache = new ExpiringFileCache(accName);
		return rootView;
	}

	public final void refreshIfNeeded(final boolean force) {
		// Does nothing before onCreateView has set listView.
		if ((force || cacheAllowed) && listView != null) {
			listView.fakePullDown();
		}
	}

	@Override
	public final void onRefresh() {
		// Network and cache work runs off the UI thread, and the task reports back only through
		// handler codes.
		new Thread(new RefreshTask(this)).start();
	}

	@Override
	public final void onLoadMore() {
		new Thread(new LoadMoreTask(this)).start();
	}

	public final void publishContent(final Editable inputText) {
		// publishText sends each image span's file and sets revelationDbId, and that id is queued
		// in pendingIds so a back press can cancel it. Labelled icon spans are sent the same way
		// with their label text, and non-blank plain text goes last through publishInBackground.
		final UriImageSpan[] spans = inputText.getSpans(0, inputText.length(), UriImageSpan.class);
		if (spans != null && spans.length > 0) {
			String tFilePath = null;
			for (final UriImageSpan span : spans) {
				tFilePath = MessageUtils2.getFilePathFromUri(context, span.getUri());
				publishText(tFilePath);
				pendingIds.add(new Integer(revelationDbId));
			}
		}
		final IconTextDrawableSpan[] labelSpans = inputText.getSpans(0, inputText.length(), IconTextDrawableSpan.class);
		if (labelSpans != null && labelSpans.length > 0) {
			for (final IconTextDrawableSpan labelSpan : labelSpans) {
				if (labelSpan != null && labelSpan.getLabel() != null) {
					publishText(labelSpan.getLabel());
					pendingIds.add(new Integer(revelationDbId));
				}
			}
		}
		String text = TextUtil.getPlainText(inputText.toString());
		if (text != null) {
			if (text.trim().length() > 0) {
				publishInBackground(text, 0);
			}
		}

	}

	public final void publishText(final String text) {
		try {
			// The record id comes from the hash of text plus eucId, so the same text in the same
			// room gives the same id. A negative hash is made positive.
			int dbId = (text + eucId).hashCode();
			if (dbId < 0) {
				dbId = Math.abs(dbId);
			}
			DebugLog.log("devlog", "--------dbid:" + dbId);
			revelationDbId = dbId;
			// The file record is stored before sending, and its id is the one sendFile and a later
			// cancelMessage use.
			MessageStore.getInstance(context).addFileRecord(revelationDbId, 3, text);
			final IXMPPScript conn = MmsApp.getXmppScript();
			if (conn != null) {
				conn.sendFile(eucId, text, revelationDbId, false, null);
				// The receiver is created once and registered on each send for the
				// xmpp_receiver_broadcast action; unregisterPublishReceiver removes it.
				if (uploadReceiver == null) {
					uploadReceiver = new UploadResultReceiver(this, (byte) 0);
				}
				IntentFilter intentFilter = new IntentFilter("xmpp_receiver_broadcast");
				getActivity().registerReceiver(uploadReceiver, intentFilter);
				showLoading(getResources().getString(R.string.em_publishing_revelation));
			}
		} catch (RemoteException e) {
			// On failure the receiver is unregistered and the loading dialog is not shown.
			e.printStackTrace();
			this.unregisterPublishReceiver();
			DebugLog.log("devlog", "-----------revelation record error");
		}
	}

	/**
	 * Record ids of files sent by publishContent, in send order; onKeyUp cancels each one on a
	 * back press.
	 */
	ArrayList<Integer> pendingIds;

	public final void publishInBackground(final String revelation, final int revelationType) {
		// The dialog is shown on the calling thread before SendAccMessageTask starts.
		showLoading(context.getResources().getString(R.string.em_publishing_revelation));
		new Thread(new SendAccMessageTask(this, revelationType, revelation)).start();
	}

	ArrayList<Comment> parseComments(final String number, final String rs) {
		final ArrayList<Comment> cs = new ArrayList<Comment>();
		if (!TextUtils.isEmpty(number) && !number.equals("null")) {
			@SuppressWarnings("unused")
			final int nr = Integer.parseInt(number);
		}

		try {
			// A null rs yields an empty list, and a malformed one is caught below. Any entry missing
			// a key also aborts the rest of the parse.
			final JSONArray jay = new JSONArray(rs == null ? "[]" : rs);
			if (rs != null && jay.length() > 0) {
				JSONObject jo;
				Comment c;
				for (int i = 0; i < jay.length(); i++) {
					jo = jay.getJSONObject(i);
					c = new Comment(context);
					c.commentId = jo.getString("comment_id");
					c.nrSubComments = jo.getString("nr_sub_comments");
					c.nrSubCompliments = jo.getString("nr_sub_compliments");
					c.occupantId = jo.getString("occupant_id");
					c.commentAction = jo.getString("comment_action");
					c.setBodyAndLoadFile(jo.getString("comment_body"));
					c.createTime = jo.getString("create_time");
					// Entries keep their JSON array order, and each comment is tied to eucId for
					// its file name and to roomId for its timestamp.
					c.setFileName(eucId);
					c.setTimestamp(roomId);
					cs.add(c);
				}
			}
		} catch (final JSONException e) {
		}
		return cs;
	}

	public final void setAccListener(final AccUiCallback adapter, final int pos) {
		accListener = adapter;
		listPosition = pos;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Row 0 holds no comment, so comment positions are offset by one.
		if (position > 0) {
			selectedComment = comments.get(position - 1);
			// Founder and language are loaded lazily and kept in fields for later clicks.
			if (lanCode == null || founder == null) {
				loadFounderAndLan();
			}
			final Intent intent = new Intent(context, CommentListActivity.class);
			final Comment c = comments.get(position - 1);
			intent.putExtra("acc_name", accName);
			intent.putExtra("root_comment_id", c.commentId);
			intent.putExtra("revelation_body", c.commentBody);
			intent.putExtra("occupant_md5_id", occupantMd5Id);
			intent.putExtra("nickname", c.nickName);
			intent.putExtra("avatar", c.avatarUrl);
			intent.putExtra("lan_code", lanCode);
			intent.putExtra("founder", founder);
			intent.putExtra("root_comment_occupant_id", c.occupantId);
			intent.putExtra("is_shield", c.isShielded());
			intent.putExtra("revelation_type", c.getStatusCode());
			intent.putExtra("euc_id", eucId);
			intent.putExtra("room_id", roomId);
			intent.putExtra("create_time", c.createTime);
			intent.putExtra("file_exist", c.isFileInfoLoaded());
			// The thumbnail travels in the intent as PNG bytes.
			if (c.getThumbnail() != null) {
				Bitmap thumbnail = c.getThumbnail();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				thumbnail.compress(CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				intent.putExtra("thumbnail_bitmap", byteArray);
			}

			intent.putExtra("file_name", c.getFileUri());
			intent.putExtra("file_size", c.getFileSize());

			// Request code 1000 is the only one onActivityResult handles.
			this.startActivityForResult(intent, 1000);
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1000:
			if (data != null) {
				final Comment sc = selectedComment;

				// Missing extras default to the old values, so only real changes pass the check
				// below.
				final int oldCommentCount = Integer.parseInt(sc.nrSubComments);
				final int oldAgreeCount = Integer.parseInt(sc.nrSubCompliments);
				final int count = data.getIntExtra("total_comment_count", oldCommentCount);
				final int agreeCount = data.getIntExtra("agree_count", oldAgreeCount);
				final String revelation = data.getStringExtra("revelation");
				final String oldBody = sc.commentBody;
				final boolean oldShielded = sc.isShielded();
				final boolean newShielded = data.getBooleanExtra("is_shield", false);

				// The adapter is redrawn when anything changed. The cache is cleared only when the
				// body or shield state changed, so the next refresh loads from the network, while
				// count-only changes keep the cache.
				if (!(oldCommentCount == count && oldAgreeCount == agreeCount && revelation.equals(sc.commentBody)
						&& oldShielded == newShielded)) {
					sc.nrSubComments = "" + count;
					sc.nrSubCompliments = "" + agreeCount;
					sc.commentBody = revelation;
					sc.setShielded(newShielded);
					adapter.notifyDataSetChanged();
					if (!revelation.equals(oldBody) || oldShielded != newShielded) {
						if (MessageUtils.isExternalStorageMounted()) {
							if (commentCache != null && commentCache.exists2()) {
								commentCache.clear();
							}
						}
					}
				}
			}

			break;
		}
	}

	public final void setRevelationId(final String id) {
		revelationId = id;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (position > 0) {
			final int selectedPos = position - 1;
			selectedComment = comments.get(selectedPos);
			if (founder == null) {
				loadFounderAndLan();
			}
			// A missing room leaves founder empty, so isAdmin is then false. isSuperAdmin also
			// holds for one fixed account email.
			final boolean isAdmin = founder == null ? false : founder.equals(MessageUtils2.getEmail(context));
			final boolean isSuperAdmin = isAdmin || "admin@messages.example".equals(MessageUtils2.getEmail(context));
			final boolean isShielded = selectedComment.isShielded();
			if (DebugLog.enabled) {
				DebugLog.debug("devtrace", "author = [" + selectedComment.occupantId + "] i am [" + occupantMd5Id + "]");
			}
			final boolean isAuthor = selectedComment.occupantId.equals(occupantMd5Id);
			final boolean showActions = isSuperAdmin || isAuthor;
			// Pinning is offered only while topPosition is at most 10.
			final boolean isTopAllowed = topPosition <= 10;
			final boolean isPinned = selectedComment.isPinned();
			// Slots follow menuListeners: copy, delete, shield, top, untop, cloud share, and copy
			// and cloud share always show. Example: an author who is not an admin, on an
			// unshielded unpinned comment, gets copy, delete and cloud share. A super admin on a
			// pinned comment with topPosition 3 gets copy, delete, shield, untop and cloud share.
			final boolean[] export = { true, false, false, false, false, true };
			String[] labels = { labelCopy, labelDelete, labelShield, labelTop, labelUntop, labelCloudShare };
			if (showActions) {
				export[1] = true;
				if (isSuperAdmin) {
					export[2] = true;
					if (isPinned) {
						export[4] = true;
					} else {
						export[3] = true;
					}
				}
			}
			// A shielded comment loses delete and shield whatever the role.
			if (isShielded) {
				export[1] = export[2] = false;
			} else {
				if (!isSuperAdmin) {
					export[3] = export[4] = false;
				}
			}
			if (isPinned) {
				export[3] = false;
			} else {
				export[4] = false;
			}
			if (!isTopAllowed) {
				export[3] = false;
			}
			// Two passes: count the enabled slots, then copy labels and listeners in slot order
			// into arrays of that size.
			int len = 0;
			for (int i = 0; i < export.length; i++) {
				if (export[i]) {
					len++;
				}
			}
			final String[] ls = new String[len];
			final OnClickListener[] ls2 = new OnClickListener[len];
			for (int i = 0, j = 0; i < export.length; i++) {
				if (export[i]) {
					ls[j] = labels[i];
					ls2[j] = menuListeners[i];
					j++;
				}
			}
			actionMenu = new CustomPopupWindow(context, ls.length, ls, ls2);
			actionMenu.setPosition(0);
			actionMenu.showAt(view);
		}
		// Long presses are always consumed, even on row 0.
		return true;
	}

	public final void copyComment(final Comment comment) {
		final String body = comment.commentBody;
		final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(body);
	}

	public final String getActionLabel(final ConversationAction action) {
		// Only SHIELD and DELETE have label tables, and the entry is picked by the index of the
		// room's language code.
		if (lanCode == null) {
			loadFounderAndLan();
		}
		String[] labels = null;
		if (ConversationAction.SHIELD == action) {
			labels = AccHelper.getShieldedComments(context);
		} else if (ConversationAction.DELETE == action) {
			labels = AccHelper.getDeletedComments(context);
		}
		return labels[AccHelper.indexOfLanguageCode(context, lanCode)];
	}

	public final void modifyComment(final Comment c, final ConversationAction action, final String body) {
		// The dialog is shown before ModifyTask starts, and the outcome arrives as a handler code.
		showLoading(context.getResources().getString(R.string.em_acc_modifying_revelation));
		new Thread(new ModifyTask(this, c, action, body)).start();
	}

	private void loadFounderAndLan() {
		final MessageStore store = MessageStore.getInstance(context);
		final ChatMessage room = store.getChatRoomById(roomId);
		// An empty founder when no room matches roomId keeps later founder null checks from
		// reloading it.
		founder = room == null ? "" : room.getMessageId();
		final String mucId = XmppUtils.getUsername(eucId);
		final MucIdInfo mucIdInfo = new MucIdInfo(mucId);
		// The language comes from the user part of eucId.
		lanCode = mucIdInfo.getLanguage();
		if (DebugLog.enabled) {
			DebugLog.debug("devtrace", "mFounder = [" + founder + "]");
		}
		if (DebugLog.enabled) {
			DebugLog.debug("devtrace", "mLanCode = [" + lanCode + "]");
		}
	}

	private void showLoading(final String text) {
		// A dialog made here explicitly does not ignore the back key, and a dialog already showing
		// keeps its old text.
		if (loadingDialog == null) {
			loadingDialog = new NewRotationLoadDialog(context);
			loadingDialog.setIgnoreBackKey(false);
			loadingDialog.addListener(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show(text);
		}
	}

	public final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	final void unregisterPublishReceiver() {
		if (uploadReceiver != null) {
			getActivity().unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}
	}

	@Override
	public final void onDestroy() {
		// Pending comment work is cleared before teardown, and the adapter is then invalidated.
		Comment.clearPending();
		super.onDestroy();
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public final void onKeyUp(final int keyCode, final KeyEvent event) {
		// Acts only on the first back key-up while publishes are queued. It hides the dialog and
		// asks the XMPP script to cancel each queued record.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0 || pendingIds.size() <= 0) {
			return;
		}
		hideLoading();
		try {
			if (pendingIds != null || pendingIds.size() > 0) {
				IXMPPScript conn;
				for (final Integer id : pendingIds) {
					conn = MmsApp.getXmppScript();
					if (conn != null) {
						// Each queued record id is handed to cancelMessage. The list is not
						// cleared, so a later back press resends them.
						conn.cancelMessage(id.intValue());
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
