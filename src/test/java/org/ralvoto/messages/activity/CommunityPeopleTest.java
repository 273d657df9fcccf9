package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.account.SendFriendRequestActivity;
import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.MucItemAction;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The people of a community against the web stand-in: comments on a post, the visitors
 * list, a friend request and presenting a gift from the shop to a member.
 */
@RunWith(AppTestRunner.class)
public class CommunityPeopleTest extends CommunityTestBase {

	/** A community of its own for each test (the stand-in keeps what earlier runs stored). */
	private final String acc = "en-other-n-999-00-p" + System.nanoTime();

	private final String mucJid = acc + "@chatroom.xmpp.example";

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		MessageStatusWriter.putString(app, "ralvoto_email_key", "tester1");
	}

	/** Runs posted work, the clock going with real time, until the condition holds or about 10 s have passed. */
	private static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call().booleanValue(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		return done.call().booleanValue();
	}

	/** A member's profile in the community, as PersonalInfoActivity uploads it; its md5 id. */
	private String member(String account, String occupantId, String nickname) {
		RalvotoUserProfile profile = new RalvotoUserProfile(mucJid, occupantId);
		profile.setNickname(nickname);
		profile.setMood("hi from " + nickname);
		// a red picture as the member's avatar, sent as the profile screen sends one
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		profile.setAvatar(java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
		assertEquals(ResultCode.TYPE_OK, XmppUtils.getAccInfoByGeo(app, "device", account, profile).getResultCode());
		return profile.getMd5OccupantId();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void commentAndReplyOnAPost() throws Exception {
		String me = member("tester1", "a1_Alice", "Alice");
		String bob = member("tester2", "b1_Bob", "Bob");
		MapResult post = XmppUtils.publishAccountComment(app, "login", "tester2", bob, acc, 0, 0, 13, "First post");
		final String postId = (String) post.getMap().get("comment_id");
		Intent open = new Intent(app, CommentListActivity.class).putExtra("acc_name", acc).putExtra("root_comment_id", postId)
				.putExtra("revelation_body", "First post").putExtra("occupant_md5_id", me).putExtra("nickname", "Bob")
				.putExtra("root_comment_occupant_id", bob).putExtra("revelation_type", 13).putExtra("euc_id", mucJid);
		final CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();

		a.editText.setText("Nice one");
		a.sendButton.performClick();
		assertTrue("comment shown", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return CommentListActivity.comments.size() == 1;
			}
		}));
		assertEquals("Nice one", CommentListActivity.comments.get(0).commentBody);
		// the comments fill the screen above the input, under the post; the emoji keyboard shows only when asked for
		assertEquals(a.recordEditText.getTop(), a.commentList.getBottom());
		a.commentList.setSelection(1);
		idle();
		java.util.ArrayList<View> listed = new java.util.ArrayList<View>();
		a.commentList.findViewsWithText(listed, "Nice one", View.FIND_VIEWS_WITH_TEXT);
		assertTrue("comment's row on screen, list " + a.commentList.getHeight(), !listed.isEmpty() && wholeOnScreen(listed.get(0), true));
		// the comment is signed with its writer's nickname and avatar
		assertTrue("writer shown", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				java.util.ArrayList<View> found = new java.util.ArrayList<View>();
				a.commentList.findViewsWithText(found, "Nice one", View.FIND_VIEWS_WITH_TEXT);
				View row = found.isEmpty() ? null : found.get(0);
				while (row != null && !(row instanceof org.ralvoto.messages.adapter.RootCommentListItem)) {
					row = (View) row.getParent();
				}
				if (row == null || !"Alice".equals(((TextView) row.findViewById(R.id.nickname)).getText().toString())) {
					return false;
				}
				android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) row.findViewById(R.id.avatar)).getDrawable();
				if (!(avatar instanceof android.graphics.drawable.BitmapDrawable)) {
					return false;
				}
				android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) avatar).getBitmap();
				return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == 0xffff0000;
			}
		}));
		assertTrue("emoji keyboard hidden", !a.emojiKeyboard.isShown());
		a.smileyButton.performClick();
		idle();
		assertTrue("emoji keyboard shown", a.emojiKeyboard.isShown());
		assertTrue("comments shown above the emoji keyboard, list " + a.commentList.getHeight(),
				listed.get(0).getGlobalVisibleRect(new android.graphics.Rect()));

		// a reply to the comment sits under it, one level deeper
		a.commentList.performItemClick(null, 1, 1);
		a.editText.setText("Thanks");
		a.sendButton.performClick();
		assertTrue("reply shown", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return CommentListActivity.comments.size() == 2 && "2".equals(a.agreeCountView.getText().toString());
			}
		}));
		assertEquals("Thanks", CommentListActivity.comments.get(1).commentBody);
		// the post's five vote counts stand in one row, each beside a mark of its own colour
		a.commentList.setSelection(0);
		idle();
		java.util.HashSet<Integer> marks = new java.util.HashSet<Integer>();
		for (TextView count : new TextView[] { a.agreeCountView, a.despiseCountView, a.dislikeCountView, a.noncommittalCountView, a.passCountView }) {
			assertTrue(wholeOnScreen(count, false) && count.getTop() == a.agreeCountView.getTop());
			marks.add(((android.graphics.drawable.GradientDrawable) count.getCompoundDrawables()[0]).getColor().getDefaultColor());
		}
		assertEquals(5, marks.size());
		assertEquals(CommentListActivity.comments.get(0).getState() + 1, CommentListActivity.comments.get(1).getState());

		// a vote is picked in the action's popup, whose marks read their words on one row; the next comment counts it
		tap(a.findViewById(R.id.img_comment_action));
		View votes = shadowOf(app).getLatestPopupWindow().getContentView();
		TextView dislike = (TextView) votes.findViewById(R.id.comment_action_dislike);
		assertEquals(app.getString(R.string.em_vote_dislike), dislike.getText().toString());
		assertTrue(dislike.getHeight() >= 48 * density() && dislike.getTop() == votes.findViewById(R.id.comment_action_pass).getTop());
		tap(dislike);
		a.editText.setText("Meh");
		a.sendButton.performClick();
		assertTrue("dislike counted", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(a.dislikeCountView.getText().toString());
			}
		}));
	}

	@Test
	public void visitorsListRefreshAddsANewVisitor() throws Exception {
		member("tester2", "b1_Bob", "Bob");
		Intent open = new Intent(app, AllVisitorsListActivity.class).putExtra("euc_id", mucJid).putExtra("room_id", 3L)
				.putExtra("room_name", "People");
		final AllVisitorsListActivity a = Robolectric.buildActivity(AllVisitorsListActivity.class, open).setup().get();
		assertTrue("visitor listed", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return a.visitors.size() == 1 && !a.firstLoad;
			}
		}));
		// another member comes by; a pull to refresh lists both
		member("tester1", "a1_Alice", "Alice");
		a.onRefresh();
		assertTrue("new visitor listed", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return a.visitors.size() == 2;
			}
		}));
		assertEquals("Bob", a.visitors.get(0).getOccupantName());
		assertEquals("Alice", a.visitors.get(1).getOccupantName());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
	public void visitorsListShowsMembersAndOpensTheirProfile() throws Exception {
		final String bob = member("tester2", "b1_Bob", "Bob");
		Intent open = new Intent(app, AllVisitorsListActivity.class).putExtra("euc_id", mucJid).putExtra("room_id", 3L)
				.putExtra("room_name", "People");
		final AllVisitorsListActivity a = Robolectric.buildActivity(AllVisitorsListActivity.class, open).setup().get();
		assertTrue("visitor listed", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return a.visitors.size() == 1;
			}
		}));
		assertEquals("Bob", a.visitors.get(0).getOccupantName());
		assertEquals("hi from Bob", a.visitors.get(0).getMood());
		// the visitor is one slim row: avatar, then nickname over mood, then the time beside the nickname
		idle();
		View row = a.visitorListView.getChildAt(1);
		assertTrue("row " + row.getHeight(), row.getHeight() < 80 * density() && wholeOnScreen(row, false));
		assertBeside(row.findViewById(R.id.iv_avatar), row.findViewById(R.id.tv_nickname));
		assertBeside(row.findViewById(R.id.tv_nickname), row.findViewById(R.id.tv_time));

		tap(row);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(AccPersonalActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bob, profile.getStringExtra("nick_id"));

		// the profile lists the member's communities and leads to the gift shop for the member; the
		// room's owner (the user) may ban the member
		org.ralvoto.messages.acc.model.ChatMessage room = new org.ralvoto.messages.acc.model.ChatMessage();
		room.setBody(mucJid);
		room.setJid("People");
		room.setMessageId("tester1");
		org.ralvoto.messages.account.MessageStore.getInstance(app).insertChatRoom(room);
		final AccPersonalActivity member = Robolectric.buildActivity(AccPersonalActivity.class, profile).setup().get();
		assertTrue("communities listed", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return withText(member.findViewById(R.id.access_accs_layout), "People") != null;
			}
		}));
		assertTrue("ban offered", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return member.findViewById(R.id.button_ban_this_occupant).isShown();
			}
		}));
		// avatar beside the name; the community's icon, name and arrow on one row
		assertBeside(member.findViewById(R.id.user_info_photo_icon), member.findViewById(R.id.user_info_name));
		View community = (View) withText(member.findViewById(R.id.access_accs_layout), "People").getParent().getParent();
		assertBeside(community.findViewById(R.id.global_village_item_icon), community.findViewById(R.id.global_village_item_name));
		assertNotNull("community icon shown", ((android.widget.ImageView) community.findViewById(R.id.global_village_item_icon)).getDrawable());
		assertBeside(community.findViewById(R.id.global_village_item_categroy), community.findViewById(R.id.global_village_item_arrow));
		// the gift and ban buttons say what they do and take a finger
		for (int[] button : new int[][] { { R.id.button_send_gift, R.string.em_send_gift }, { R.id.button_ban_this_occupant, R.string.em_ban_this_occupant } }) {
			TextView b = (TextView) member.findViewById(button[0]);
			assertTrue(app.getString(button[1]).equals(b.getText().toString()) && b.getHeight() >= 40 * density()
					&& b.getWidth() > b.getPaint().measureText(b.getText().toString()));
		}
		tap(member.findViewById(R.id.button_send_gift));
		assertEquals(RalvotoShopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the creator's tap on Ban bans the member: done, and the member may set no profile there again
		XmppUtils.setAccExtInfo(app, "client", "tester1", acc, "People", "", "");
		tap(member.findViewById(R.id.button_ban_this_occupant));
		assertTrue("banned", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.em_operation_success).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(ResultCode.TYPE_BANNED, XmppUtils.getAccInfoByGeo(app, "device", "tester2", new RalvotoUserProfile(mucJid, "b1_Bob")).getResultCode());
	}

	private float density() {
		return app.getResources().getDisplayMetrics().density;
	}

	/** The first view lies left of the second, the two on one line. */
	private static void assertBeside(View left, View right) {
		int[] l = new int[2];
		int[] r = new int[2];
		left.getLocationInWindow(l);
		right.getLocationInWindow(r);
		assertTrue("beside: " + l[0] + "," + l[1] + " " + left.getWidth() + "x" + left.getHeight() + " / " + r[0] + "," + r[1]
				+ " " + right.getWidth() + "x" + right.getHeight(), left.getWidth() > 0 && right.getWidth() > 0
				&& l[0] + left.getWidth() <= r[0] && r[1] < l[1] + left.getHeight() && l[1] < r[1] + right.getHeight());
	}

	/**
	 * The founder long-presses a post with a place and one with a file in Posts and picks Pin; each then
	 * stands at the top with its icon and words, and the list scrolls on to the last post.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
	public void founderPinsAPlaceAndAFilePostToTheTopOfPosts() throws Exception {
		ChatMessage room = new ChatMessage();
		room.setBody(mucJid);
		room.setJid("Pins");
		room.setMessageId("tester1");
		org.ralvoto.messages.account.MessageStore.getInstance(app).insertChatRoom(room);
		XmppUtils.setAccExtInfo(app, "c", "tester1", acc, "Pins", "1", "s");
		XmppUtils.publishAccountComment(app, "login", "tester2", "b1", acc, 0, 0, 0, "geo:48.8584,2.2945;location:Eiffel Tower");
		// a file in the member's cloud store: its record, as the upload leaves it
		String digest = String.format("%064x", System.nanoTime());
		java.io.File record = new java.io.File(System.getProperty("standin.dir", "target/standin"), "dav/tester2/" + digest + ".properties");
		record.getParentFile().mkdirs();
		java.nio.file.Files.write(record.toPath(), "file_name=report.pdf\nfile_size=1536\nstatus=finished\n".getBytes("UTF-8"));
		XmppUtils.publishAccountComment(app, "login", "tester2", "b1", acc, 0, 0, 16, "https://dav1.messenger.example/download_emessage_file/" + digest);
		for (int i = 1; i <= 6; i++) {
			XmppUtils.publishAccountComment(app, "login", "tester2", "b1", acc, 0, 0, 13, "Text post " + i);
		}
		Intent open = new Intent(app, org.ralvoto.messages.account.AccActivity.class).putExtra("xmpp_mucroom", mucJid)
				.putExtra("xmpp_muc_nickname", "a1_Alice").putExtra("room_id",
						org.ralvoto.messages.account.MessageStore.getInstance(app).getChatRoomByEucId(mucJid).getId());
		android.app.Activity a = Robolectric.buildActivity(org.ralvoto.messages.account.AccActivity.class, open).setup().get();
		tap(((ViewGroup) a.findViewById(R.id.rg_nav_content)).getChildAt(0));
		for (int i = 0; i < 50; i++) {
			// the pages slide frame by frame as the screen draws
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			a.findViewById(R.id.pager).computeScroll();
		}
		final android.widget.ListView posts = (android.widget.ListView) a.findViewById(R.id.revelation_list);
		// the file's row reads its name and size, under its icon
		for (final String shown : new String[] { "Eiffel Tower", "report.pdf (1.50 KB)" }) {
			assertTrue(shown + " on screen", await(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					boolean whole = withText(posts, shown) != null && wholeOnScreen(withText(posts, shown), true);
					posts.smoothScrollBy(whole ? 0 : 100, 0);
					return whole;
				}
			}));
			View row = withText(posts, shown);
			while (row.getParent() != posts) {
				row = (View) row.getParent();
			}
			// a finger held on the post for a second, well past the long-press time, then Pin in its menu
			int[] at = new int[2];
			row.getLocationInWindow(at);
			for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
				row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f,
						at[1] + row.getHeight() / 2f, 0));
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			}
			View menu = shadowOf(app).getLatestPopupWindow().getContentView();
			int pin = java.util.Arrays.asList((String[]) ReflectionHelpers.getField(menu, "labels")).indexOf(app.getString(R.string.em_top));
			int[] ends = (int[]) ReflectionHelpers.getField(menu, "itemEnds");
			for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
				menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, (ends[pin - 1] + ends[pin]) / 2f, 20, 0));
			}
			assertTrue(shown + " pinned at the top", await(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					posts.setSelection(0);
					return withText(posts.getChildAt(1), shown) != null;
				}
			}));
			View top = posts.getChildAt(1);
			assertTrue(wholeOnScreen(top.findViewById(R.id.location), false) && wholeOnScreen(top.findViewById(R.id.location_icon), false)
					&& top.findViewById(R.id.location_icon).getWidth() >= 24 * density());
		}
		assertTrue("the list scrolls on to its last post", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				posts.smoothScrollBy(300, 0);
				return withText(posts, "Text post 1") != null && wholeOnScreen(withText(posts, "Text post 1"), true);
			}
		}));
	}

	/** Sends a friend request on its screen; the status the screen hands back. */
	private int requestFriend(String from, String to) throws Exception {
		Intent open = new Intent(app, SendFriendRequestActivity.class).putExtra("mucJid", mucJid)
				.putExtra("md5MyOccupantId", from).putExtra("md5OtherOccupantId", to);
		final SendFriendRequestActivity a = Robolectric.buildActivity(SendFriendRequestActivity.class, open).setup().get();
		((EditText) a.findViewById(R.id.et_postscript)).setText("hello");
		a.findViewById(R.id.buttonRight).performClick();
		assertTrue("request answered", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		return shadowOf(a).getResultIntent().getIntExtra("status", -100);
	}

	@Test
	public void friendRequestAnsweredByARequestBackMakesFriends() throws Exception {
		String me = member("tester1", "a1_Alice", "Alice");
		String bob = member("tester2", "b1_Bob", "Bob");
		assertEquals(ResultCode.TYPE_OK.ordinal(), requestFriend(me, bob));
		assertEquals(ResultCode.TYPE_FRIEND.ordinal(), requestFriend(bob, me));
	}

	/** The first view under root showing the text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps buy on the gift in the shop, then count, postscript and checkout in the dialogs. */
	private void present(RalvotoShopActivity shop, String emoji, int count) {
		int position = -1;
		for (int i = 0; i < MessageTasks.getEntries().size(); i++) {
			if (emoji.equals(((GiftInfo) MessageTasks.getEntries().get(i)).getEmoji())) {
				position = i;
			}
		}
		assertTrue(emoji + " in the shop", position >= 0);
		GridView grid = (GridView) shop.findViewById(R.id.grid);
		grid.setSelection(position);
		idle();
		// the gift's row: icon, price and the Buy button, which a finger taps
		View row = grid.getChildAt(position - grid.getFirstVisiblePosition());
		TextView buy = (TextView) row.findViewById(R.id.buy);
		assertEquals(app.getString(R.string.em_buy), buy.getText().toString());
		assertTrue("buy " + buy.getHeight(), buy.getHeight() >= 40 * density() && wholeOnScreen(buy, false));
		assertBeside(row.findViewById(R.id.icon), row.findViewById(R.id.price));
		assertBeside(row.findViewById(R.id.sold_nr), buy);
		tap(buy);
		Dialog number = ShadowDialog.getLatestDialog();
		((EditText) number.findViewById(R.id.num)).setText(String.valueOf(count));
		idle();
		tap(number.findViewById(R.id.tv_sure));
		Dialog postscript = ShadowDialog.getLatestDialog();
		((EditText) postscript.findViewById(R.id.input)).setText("for you");
		// the postscript's OK and the confirmation's Checkout read their words on one line, and take a finger's tap
		TextView ok = (TextView) postscript.findViewById(R.id.tv_sure);
		assertTrue(app.getString(R.string.ok).equals(ok.getText().toString()) && ok.getHeight() >= 40 * density());
		tap(ok);
		Dialog confirm = ShadowDialog.getLatestDialog();
		TextView checkout = (TextView) withText(confirm.getWindow().getDecorView(), app.getString(R.string.em_checkout));
		assertEquals(1, checkout.getLayout().getLineCount());
		tap(checkout);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void giftPresentedToAMemberIsPaidAndShownOnTheProfile() throws Exception {
		String me = member("tester1", "a1_Alice", "Alice");
		final String bob = member("tester2", "b1_Bob", "Bob");
		String free = "\ud83c\udf39" + System.nanoTime();
		String dear = "\ud83d\udc8e" + System.nanoTime();
		XmppUtils.executeMucAction(app, "xmppadm@chat.example", MucItemAction.ADD, free, 0);
		XmppUtils.executeMucAction(app, "xmppadm@chat.example", MucItemAction.ADD, dear, 50);
		Intent open = new Intent(app, RalvotoShopActivity.class).putExtra("acc_name", acc).putExtra("my_occupant_id", me)
				.putExtra("other_occupant_id", bob);
		final RalvotoShopActivity shop = Robolectric.buildActivity(RalvotoShopActivity.class, open).setup().get();
		assertTrue("shop loaded", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shop.adapter.getCount() > 0 && !shop.loadingDialog.isShowing();
			}
		}));

		// the count dialog of a gift's buy: − and + side by side step the count, Cancel and OK read their words,
		// a tap on Cancel closes it
		shop.adapter.getView(0, null, (GridView) shop.findViewById(R.id.grid)).findViewById(R.id.buy).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		idle();
		View minus = count.findViewById(R.id.minus);
		View plus = count.findViewById(R.id.plus);
		assertTrue(minus.getTop() == plus.getTop() && minus.getRight() < plus.getLeft() && wholeOnScreen(minus, false)
				&& plus.getHeight() >= 40 * app.getResources().getDisplayMetrics().density);
		tap(plus);
		tap(plus);
		tap(plus);
		tap(minus);
		assertEquals("2", ((EditText) count.findViewById(R.id.num)).getText().toString());
		assertEquals("\u2212 +", ((TextView) minus).getText() + " " + ((TextView) plus).getText());
		TextView cancel = (TextView) count.findViewById(R.id.tv_cancel);
		TextView ok = (TextView) count.findViewById(R.id.tv_sure);
		assertTrue(wholeOnScreen(cancel, false) && wholeOnScreen(ok, false) && cancel.getTop() == ok.getTop());
		assertEquals(app.getString(R.string.em_cancel) + " " + app.getString(R.string.ok), cancel.getText() + " " + ok.getText());
		tap(cancel);
		assertTrue("count dialog closed", !count.isShowing());

		// tester1 has no coins: a priced gift is refused and the shop offers to buy coins
		present(shop, dear, 1);
		assertTrue("no coins dialog", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d.isShowing()
						&& withText(d.getWindow().getDecorView(), app.getString(R.string.em_no_enough_coins)) != null;
			}
		}));

		present(shop, free, 2);
		assertTrue("presented", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.em_present_gift_ok_toast).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		shop.finish();
		assertTrue(shadowOf(shop).getResultIntent().getBooleanExtra("need_refresh", false));

		// the receiver's profile shows the gift among those received
		final AccPersonalActivity profile = Robolectric.buildActivity(AccPersonalActivity.class,
				new Intent(app, AccPersonalActivity.class).putExtra("mucJid", mucJid).putExtra("nick_id", bob)).setup().get();
		assertTrue("received gifts shown", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.received_gifts).getVisibility() == View.VISIBLE
						&& "2".equals(((TextView) profile.findViewById(R.id.charisma1_num)).getText().toString());
			}
		}));
		assertNotNull(withText(profile.getWindow().getDecorView(), "Bob"));
		// each gift's count stands on its row, beside the gift
		assertBeside(profile.findViewById(R.id.gift1_icon), profile.findViewById(R.id.charisma1_num));

		// the giver's own profile leads to the gifts sent, one row each: the gift, then its receiver and price
		org.ralvoto.messages.acc.model.ChatMessage room = new org.ralvoto.messages.acc.model.ChatMessage();
		room.setBody(mucJid);
		room.setJid("Gifts");
		android.content.ContentValues self = new android.content.ContentValues();
		self.put("room_id", android.content.ContentUris.parseId(org.ralvoto.messages.account.MessageStore.getInstance(app).insertChatRoom(room)));
		self.put("occupant_id", "a1_Alice");
		self.put("me", 1);
		org.ralvoto.messages.account.MessageStore.getInstance(app).insertOccupant(self);
		final AccPersonalActivity own = Robolectric.buildActivity(AccPersonalActivity.class,
				new Intent(app, AccPersonalActivity.class).putExtra("mucJid", mucJid).putExtra("nick_id", me)).setup().get();
		assertTrue("own sent gifts shown", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// the row counts the gifts sent (the profile's answer), and the page knows it is the user's own (its friendship answer)
				return "2".equals(((TextView) own.findViewById(R.id.sent_gifts).findViewById(R.id.charisma1_num)).getText().toString())
						&& org.ralvoto.messages.xmpp.ResultCode.TYPE_SELF.equals(ReflectionHelpers.getField(own, "friendType"));
			}
		}));
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// the row may lie below the small screen's fold, as the page's other rows load: the page scrolls to it
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View sentGifts = own.findViewById(R.id.sent_gifts);
		sentGifts.requestRectangleOnScreen(new android.graphics.Rect(0, 0, sentGifts.getWidth(), sentGifts.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		tap(own.findViewById(R.id.sent_gifts));
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertNotNull("sent gifts opened", sent);
		final android.app.Activity list = Robolectric.buildActivity(org.ralvoto.messages.account.ReceiverOrSentGiftsAcitivity.class, sent).setup().get();
		assertTrue("sent gifts listed", await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) list.findViewById(R.id.gifts_listview)).getChildCount() > 0;
			}
		}));
		View gift = ((ViewGroup) list.findViewById(R.id.gifts_listview)).getChildAt(0);
		assertEquals("Bob", ((TextView) gift.findViewById(R.id.gift_item_owner_name)).getText().toString());
		assertTrue("row " + gift.getHeight(), gift.getHeight() < 80 * density());
		assertBeside(gift.findViewById(R.id.gift_item_icon), gift.findViewById(R.id.gift_item_price));
		assertBeside(gift.findViewById(R.id.gift_item_price), gift.findViewById(R.id.gift_item_owner_icon));
	}

	/** A reply listed after another comment goes under its parent, and each comment's vote counts once. */
	@Test
	public void replyListedAfterAnotherCommentCountsEachVoteOnce() throws Exception {
		CommentListActivity.comments.clear();
		CommentListActivity.comments.add(comment("1", 100, "1"));
		CommentListActivity.comments.add(comment("2", 100, "2"));
		CommentListActivity.comments.add(comment("3", 1, "3"));
		CommentListActivity.sortComments();
		assertEquals(1, CommentListActivity.agreeCount);
		assertEquals(1, CommentListActivity.despiseCount);
		assertEquals(1, CommentListActivity.dislikeCount);
		assertEquals("[1, 3, 2]", "[" + CommentListActivity.comments.get(0).commentId + ", "
				+ CommentListActivity.comments.get(1).commentId + ", " + CommentListActivity.comments.get(2).commentId + "]");
		CommentListActivity.comments.clear();
	}

	/** A comment's time, which the server writes in GMT, shows as the same moment on a device in another zone. */
	@Test
	public void commentTimeFromTheServerShowsInTheDeviceZone() throws Exception {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		try {
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+09:00"));
			assertEquals(org.ralvoto.messages.util.MessageUtils2.formatFullTimestamp(app, 1577836800000L),
					org.ralvoto.messages.util.MessageUtils2.convertServerDateToLocal(app, "2020-01-01 00:00:00"));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	/** A comment on post 100 as the web service lists it: its id, the comment it answers and its vote. */
	private org.ralvoto.messages.acc.model.Comment comment(String id, int answers, String vote) throws Exception {
		return new org.ralvoto.messages.acc.model.Comment(app, new org.json.JSONObject().put("comment_body", "c" + id)
				.put("comment_id", id).put("commented_root_id", 100).put("commented_id", answers).put("create_time", "0")
				.put("occupant_id", "o" + id).put("comment_action", vote).put("nr_sub_comments", "0")
				.put("nr_sub_compliments", "0"));
	}
}
