package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.provider.ChatPrivateUris;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Tapping a community not yet joined asks for a nickname; with one set, the app joins
 * the room on the XMPP server and opens the chat room, which keeps the room while it sends and receives;
 * a member's private message opens a private chat tab there, and a text sent from a member's tab reaches
 * that member alone and reads Sent. Its pages show their messages and posts on
 * the screen. A member's message translated from its row keeps its translation under it, also
 * when the room is opened again. The global community, held by the stand-ins from their start, is joined
 * from the Communities tab as well.
 */
@RunWith(AppTestRunner.class)
public class CommunityJoinTest extends CommunityTestBase {

	private XMPPTCPConnection peer;

	private XMPPTCPConnection cleo;

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		if (cleo != null) {
			cleo.disconnect();
		}
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void joinCommunityAfterSettingANickname() throws Exception {
		StandInServer.start();
		loginXmpp("tester4");
		MessageUtils2.setLanguage(app, "fr");
		String jid = "fr-other-n-999-00-join" + System.nanoTime() + "@chatroom.xmpp.example";
		// the community exists on the server, named as the app names the rooms it makes: its creator is in it
		peer = peer("tester2", "test");
		MultiUserChat theirs = madeRoom(peer, jid, "Joinable");
		ChatMessage room = new ChatMessage();
		room.setBody(jid);
		room.setJid("Joinable");
		room.setMessageId("tester2");
		MessageStore.getInstance(app).insertChatRoom(room);
		XmppUtils.setAccExtInfo(app, "c", "tester2", XmppUtils.getUsername(jid), "Joinable", "1", "s");
		XmppUtils.publishAccountComment(app, "login", "tester2", "b1", XmppUtils.getUsername(jid), 0, 0, 13, "First post");
		CloudSettingActivity tab = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		for (int i = 0; i < 100 && positionOf(tab, jid) < 0; i++) {
			Thread.sleep(50);
			idle();
		}
		tab.communitiesListView.performItemClick(null, positionOf(tab, jid), 0);
		Intent profile = waitForStart();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());

		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
		EditText name = (EditText) a.findViewById(R.id.nickname);
		name.setText(" ");
		a.findViewById(R.id.buttonRight).performClick();
		assertEquals(app.getString(R.string.em_toast_enter_nickname), ShadowToast.getTextOfLatestToast());

		name.setText("Alice");
		a.findViewById(R.id.buttonRight).performClick();
		Intent chat = waitForStart();
		assertNotNull("chat room opened after joining; toast: " + ShadowToast.getTextOfLatestToast(), chat);
		assertEquals(org.ralvoto.messages.account.AccActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(jid, chat.getStringExtra("xmpp_mucroom"));

		// in the room screen (its opening logs in again), typed text reaches the other member
		org.robolectric.android.controller.ActivityController<org.ralvoto.messages.account.AccActivity> screen = openRoom(chat);
		org.ralvoto.messages.account.AccActivity chatRoom = screen.get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) chatRoom.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		idle();
		// the room's own editor sits below the pager (whose pages hold editors of their own)
		android.view.ViewGroup column = (android.view.ViewGroup) pager.getParent();
		org.ralvoto.messages.widget.FmRecordEditText editor = (org.ralvoto.messages.widget.FmRecordEditText) column
				.getChildAt(column.indexOfChild(pager) + 4);
		editor.getMsgContentEditText().setText("hello Bob");
		editor.getButtonSend().performClick();
		runSender();
		String heard = null;
		for (Message m = theirs.nextMessage(10000); m != null && heard == null; m = theirs.nextMessage(10000)) {
			heard = "hello Bob".equals(m.getBody()) ? m.getBody() : null;
		}
		assertEquals("hello Bob", heard);

		// the other member's room message and private message show in the room
		theirs.sendMessage("bonjour a demain midi");
		theirs.createPrivateChat(jid + "/" + chat.getStringExtra("xmpp_muc_nickname"), null).sendMessage("hi Alice");
		String roomId = String.valueOf(chat.getLongExtra("room_id", -1));
		for (int i = 0; i < 200 && !(stored(ChatRecordUris.CONTENT_URI, "room_id = ? AND content = ?", roomId, "bonjour a demain midi")
				&& stored(ChatPrivateUris.CONTENT_URI, "body = ?", "hi Alice")); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("room message shown", stored(ChatRecordUris.CONTENT_URI, "room_id = ? AND content = ?", roomId, "bonjour a demain midi"));
		assertTrue("private message shown", stored(ChatPrivateUris.CONTENT_URI, "body = ?", "hi Alice"));
		// the room's public chat lists the member's message on screen, in a list of real height
		java.util.ArrayList<android.view.View> said = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 100 && said.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			pager.findViewsWithText(said, "bonjour a demain midi", android.view.View.FIND_VIEWS_WITH_TEXT);
		}
		assertTrue("room message's row on screen, page " + pager.getHeight(), !said.isEmpty() && wholeOnScreen(said.get(0), true));
		// the open room shows the private chat as a tab of its own, marked unread
		android.view.ViewGroup tabs = (android.view.ViewGroup) chatRoom.findViewById(R.id.rg_nav_content);
		for (int i = 0; i < 100 && tabs.getChildCount() < 3; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(3, tabs.getChildCount());
		assertEquals("tester2", ((android.widget.TextView) tabs.getChildAt(2).findViewById(R.id.tab_label)).getText().toString());
		// no alert reading "null" (a reply without a message) comes up over the room's posts
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
			shown.getWindow().getDecorView().findViewsWithText(found, "null", android.view.View.FIND_VIEWS_WITH_TEXT);
			assertEquals(0, found.size());
		}
		assertEquals(android.view.View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.message_toast).getVisibility());
		// the tab is a finger's height, and its unread mark a dot beside the name
		assertTrue(tabs.getChildAt(2).getHeight() >= 40);
		MePageJobsTest.oneRow(tabs.getChildAt(2), tabs.getChildAt(2).findViewById(R.id.tab_label), tabs.getChildAt(2).findViewById(R.id.message_toast));
		// the room's posts tab lists the post in a page of real height, below the tabs and above the input bar
		openTab(pager, tabs.getChildAt(0));
		android.view.View posts = chatRoom.findViewById(R.id.revelation_list);
		java.util.ArrayList<android.view.View> post = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 200 && post.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			posts.findViewsWithText(post, "First post", android.view.View.FIND_VIEWS_WITH_TEXT);
		}
		assertTrue("post's row on screen, page height " + posts.getHeight(), wholeOnScreen(post.get(0), true));
		// a post sent from the posts page is signed with the member's nickname
		editor.getMsgContentEditText().setText("Post three (Alice): who brings coffee?");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		tap(editor.getButtonSend());
		android.widget.TextView author = null;
		for (int i = 0; i < 200 && (author == null || !"Alice".equals(author.getText().toString())); i++) {
			Thread.sleep(50);
			idle();
			post.clear();
			posts.findViewsWithText(post, "Post three (Alice): who brings coffee?", android.view.View.FIND_VIEWS_WITH_TEXT);
			android.view.View row = post.isEmpty() ? null : post.get(0);
			while (row != null && !(row instanceof org.ralvoto.messages.adapter.RootCommentListItem)) {
				row = (android.view.View) row.getParent();
			}
			author = row == null ? null : (android.widget.TextView) row.findViewById(R.id.nickname);
		}
		assertEquals("Alice", author.getText().toString());
		// the private chat's page shows the member's message
		openTab(pager, tabs.getChildAt(2));
		java.util.ArrayList<android.view.View> privately = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 100 && privately.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			pager.findViewsWithText(privately, "hi Alice", android.view.View.FIND_VIEWS_WITH_TEXT);
		}
		assertTrue("private message's row on screen", !privately.isEmpty() && wholeOnScreen(privately.get(0), true));
		// the member's avatar stands beside the name, not on a line of its own
		android.view.View privateRow = privately.get(0);
		while (!(privateRow instanceof org.ralvoto.messages.acc.view.AccPrivateMessageListItem)) {
			privateRow = (android.view.View) privateRow.getParent();
		}
		android.view.View avatar = privateRow.findViewById(R.id.iv_euc_avtar);
		android.view.View sender = privateRow.findViewById(R.id.tv_nickname);
		assertTrue(MePageJobsTest.at(avatar)[0] + avatar.getWidth() <= MePageJobsTest.at(sender)[0]
				&& MePageJobsTest.at(sender)[1] < MePageJobsTest.at(avatar)[1] + avatar.getHeight());
		// the member's French message, translated from its row's menu, keeps its translation under it
		java.io.File words = new java.io.File(System.getProperty("standin.dir", "target/standin"), "files/translator/fr-en.properties");
		words.getParentFile().mkdirs();
		java.nio.file.Files.write(words.toPath(), "bonjour=hello\na=at\ndemain=tomorrow\nmidi=noon\n".getBytes("UTF-8"));
		openTab(pager, tabs.getChildAt(1));
		idle();
		((android.view.View) said.get(0).getParent().getParent()).performLongClick();
		android.view.View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		for (int i = 0; i < 100 && !stored(ChatRecordUris.CONTENT_URI, "trans_info = ?", "hello at tomorrow noon"); i++) {
			Thread.sleep(50);
			idle();
		}
		scrollThrough(pager);
		assertTrue("translation under the message", translationShown(pager, "hello at tomorrow noon"));
		// a third member, Cleo, joins the room
		org.ralvoto.messages.xmpp.RalvotoUserProfile hers = new org.ralvoto.messages.xmpp.RalvotoUserProfile(jid, "c1_Cleo");
		hers.setNickname("Cleo");
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		hers.setAvatar(java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
		assertEquals(org.ralvoto.messages.xmpp.ResultCode.TYPE_OK, XmppUtils.getAccInfoByGeo(app, "device", "tester3", hers).getResultCode());
		cleo = peer("tester3", "test");
		new MultiUserChat(cleo, jid).join("c1_Cleo");
		// and shows again when the room is opened again
		screen.pause().stop().destroy();
		org.ralvoto.messages.account.AccActivity again = Robolectric.buildActivity(org.ralvoto.messages.account.AccActivity.class, chat).setup().get();
		android.support.v4.view.ViewPager reopened = (android.support.v4.view.ViewPager) again.findViewById(R.id.pager);
		openTab(reopened, ((android.view.ViewGroup) again.findViewById(R.id.rg_nav_content)).getChildAt(1));
		for (int i = 0; i < 50 && !translationShown(reopened, "hello at tomorrow noon"); i++) {
			Thread.sleep(50);
			scrollThrough(reopened);
		}
		assertTrue("translation shown in the reopened room", translationShown(reopened, "hello at tomorrow noon"));
		// the title row reads the room's name, and its controls say what they do: More opens the room's side
		// panel, Close closes the room
		android.widget.TextView title = (android.widget.TextView) again.findViewById(R.id.titleTv);
		assertTrue("Joinable".equals(title.getText().toString()) && wholeOnScreen(title, false));
		java.util.ArrayList<android.view.View> more = new java.util.ArrayList<android.view.View>();
		again.findViewById(R.id.back_layout).findViewsWithText(more, app.getString(R.string.em_more), android.view.View.FIND_VIEWS_WITH_TEXT);
		android.widget.Button close = (android.widget.Button) again.findViewById(R.id.exitBtn);
		assertTrue(more.size() == 1 && wholeOnScreen(more.get(0), false) && wholeOnScreen(close, false));
		assertEquals(app.getString(R.string.em_close), close.getText().toString());
		android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) again.findViewById(R.id.drawer_layout);
		android.view.ViewGroup row = (android.view.ViewGroup) reopened.getParent();
		android.widget.EditText input = ((org.ralvoto.messages.widget.FmRecordEditText) row.getChildAt(row.indexOfChild(reopened) + 4)).getMsgContentEditText();
		tap(more.get(0));
		settle(drawer);
		assertTrue("side panel open", drawer.isDrawerOpen(again.findViewById(R.id.acc_left_content_ll)));
		// the panel heads with the room's name; its rows read Me, All visitors and Leave
		android.view.View info = again.findViewById(R.id.acc_left_group_info_rl);
		assertTrue(wholeOnScreen(info, false));
		assertEquals("Joinable", ((android.widget.TextView) info.findViewById(R.id.acc_left_group_title_tv)).getText().toString());
		int[][] rows = { { R.id.acc_left_btm_me_ll, R.string.em_me }, { R.id.acc_left_btm_all_ll, R.string.em_entry_all_visitors },
				{ R.id.acc_left_btm_exit_ll, R.string.em_gc_action_exit } };
		for (int[] r : rows) {
			android.widget.TextView word = (android.widget.TextView) ((android.view.ViewGroup) again.findViewById(r[0])).getChildAt(0);
			assertTrue(app.getString(r[1]).equals(word.getText().toString()) && wholeOnScreen(word, false));
		}
		// each member is one slim row (its text measured as drawn: native graphics); a button it shows reads its word
		// whole on it, a hidden one's word goes with it
		android.widget.ListView members = (android.widget.ListView) again.findViewById(R.id.acc_left_menber_lv);
		java.util.ArrayList<android.view.View> cleoListed = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 200 && (members.getChildCount() < 3 || cleoListed.isEmpty()); i++) {
			Thread.sleep(50);
			idle();
			members.findViewsWithText(cleoListed, "Cleo", android.view.View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(3, members.getChildCount());
		android.view.View mention = null;
		android.view.View privateChat = null;
		String nickname = null;
		for (int i = 0; i < members.getChildCount(); i++) {
			android.view.ViewGroup member = (android.view.ViewGroup) members.getChildAt(i);
			assertTrue(wholeOnScreen(member, false) && member.getHeight() < 64 * app.getResources().getDisplayMetrics().density);
			// the user's own row comes first, without buttons; the other member's row has Private chat, Mention and Block
			String shownName = ((android.widget.TextView) member.findViewById(R.id.acc_left_item_name_tv)).getText().toString();
			assertEquals(i == 0, "Alice".equals(shownName));
			privateChat = "Cleo".equals(shownName) ? member.findViewById(R.id.acc_left_item_private_iv) : privateChat;
			for (int id : new int[] { R.id.acc_left_item_private_iv, R.id.acc_left_item_at_iv, R.id.acc_left_item_disable_iv }) {
				assertEquals(i > 0, member.findViewById(id).isShown());
			}
			for (int id : new int[] { R.id.acc_left_item_private_iv, R.id.acc_left_item_at_iv, R.id.acc_left_item_disable_iv, R.id.acc_left_item_delete_iv }) {
				android.view.View button = member.findViewById(id);
				android.widget.TextView word = (android.widget.TextView) ((android.view.ViewGroup) button.getParent()).getChildAt(1);
				assertTrue(button.isShown() ? wholeOnScreen(word, false) && word.getLayout().getLineCount() == 1
						&& word.getLayout().getHeight() <= word.getHeight() : word.getWidth() == 0);
				if (button.isShown() && id == R.id.acc_left_item_at_iv && mention == null) {
					mention = button;
					nickname = ((android.widget.TextView) member.findViewById(R.id.acc_left_item_name_tv)).getText().toString();
				}
			}
		}
		// Mention closes the panel and starts the room's message with the member's nickname; More opens it again
		tap(mention);
		settle(drawer);
		assertTrue(!drawer.isDrawerOpen(again.findViewById(R.id.acc_left_content_ll)) && input.getText().toString().startsWith("@" + nickname + " "));
		// Private chat on Cleo's row opens her tab; a text sent there reaches Cleo alone, and its row reads Sent
		org.jivesoftware.smack.PacketCollector bobHears = peer.createPacketCollector(new org.jivesoftware.smack.filter.MessageTypeFilter(Message.Type.chat));
		org.jivesoftware.smack.PacketCollector cleoHears = cleo.createPacketCollector(new org.jivesoftware.smack.filter.MessageTypeFilter(Message.Type.chat));
		tap(more.get(0));
		settle(drawer);
		tap(privateChat);
		settle(drawer);
		openTab(reopened, ((android.view.ViewGroup) again.findViewById(R.id.rg_nav_content)).getChildAt(3));
		input.setText("hi Cleo");
		while (shadowOf(app).getNextStartedService() != null) {
			// the post's send is done: only the private text's is run below
		}
		tap(((org.ralvoto.messages.widget.FmRecordEditText) row.getChildAt(row.indexOfChild(reopened) + 4)).getButtonSend());
		runSender();
		Message heardByCleo = (Message) cleoHears.nextResult(10000);
		assertEquals("hi Cleo", heardByCleo == null ? null : heardByCleo.getBody());
		for (Message m = (Message) bobHears.pollResult(); m != null; m = (Message) bobHears.pollResult()) {
			assertTrue(!"hi Cleo".equals(m.getBody()));
		}
		boolean sentShown = false;
		for (int i = 0; i < 100 && !sentShown; i++) {
			Thread.sleep(50);
			idle();
			java.util.ArrayList<android.view.View> sent = new java.util.ArrayList<android.view.View>();
			reopened.findViewsWithText(sent, app.getString(R.string.em_sms_send_sent), android.view.View.FIND_VIEWS_WITH_TEXT);
			for (android.view.View word : sent) {
				sentShown |= wholeOnScreen(word, false);
			}
		}
		assertTrue("private message's row reads Sent", sentShown);
		tap(more.get(0));
		settle(drawer);
		tap(close);
		settle(drawer);
		tap(close);
		assertTrue("room closed", !drawer.isDrawerOpen(again.findViewById(R.id.acc_left_content_ll)) && again.isFinishing());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void joinTheGlobalCommunityAndPostAText() throws Exception {
		// the stand-ins hold the global communities from their start: a new user joins both from the home's Communities tab
		StandInServer.start();
		org.ralvoto.messages.PhoneStores.register();
		loginXmpp("tester1");
		peer = peer("tester2", "test");
		org.ralvoto.messages.MessageActivity home = Robolectric.buildActivity(org.ralvoto.messages.MessageActivity.class).setup().get();
		tap(home.getTabWidget().getChildTabViewAt(3));
		CloudSettingActivity tab = (CloudSettingActivity) home.getCurrentActivity();
		String[][] globals = { { "en-sys-z-999-00-00000000@chatroom.xmpp.example", app.getString(R.string.em_acc_default_name_en) },
				{ "zh-sys-z-999-00-00000000@chatroom.xmpp.example", app.getString(R.string.em_acc_default_name_zh) } };
		for (String[] global : globals) {
			// another member wrote in the room before the user came
			MultiUserChat theirs = new MultiUserChat(peer, global[0]);
			theirs.join("b1_Bob");
			String before = "before you came " + System.nanoTime();
			theirs.sendMessage(before);
			while (shadowOf(app).getNextStartedActivity() != null) {
				// the screens the home started
			}
			java.util.ArrayList<android.view.View> row = new java.util.ArrayList<android.view.View>();
			tab.communitiesListView.findViewsWithText(row, global[1], android.view.View.FIND_VIEWS_WITH_TEXT);
			tap(row.get(0));
			PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, waitForStart()).setup().get();
			((EditText) profile.findViewById(R.id.nickname)).setText("Ann");
			tap(profile.findViewById(R.id.buttonRight));
			Intent chat = waitForStart();
			assertNotNull("joined; toast: " + ShadowToast.getTextOfLatestToast(), chat);
			// the room opens with its record from the web stand-in, and a text sent in its public chat reaches the other member
			org.robolectric.android.controller.ActivityController<org.ralvoto.messages.account.AccActivity> screen = openRoom(chat);
			org.ralvoto.messages.account.AccActivity room = screen.get();
			assertEquals(global[1], ((android.widget.TextView) room.findViewById(R.id.titleTv)).getText().toString());
			tap(((android.view.ViewGroup) room.findViewById(R.id.rg_nav_content)).getChildAt(1));
			android.view.ViewGroup column = (android.view.ViewGroup) room.findViewById(R.id.pager).getParent();
			org.ralvoto.messages.widget.FmRecordEditText editor = (org.ralvoto.messages.widget.FmRecordEditText) column
					.getChildAt(column.indexOfChild(room.findViewById(R.id.pager)) + 4);
			String text = "hello all " + System.nanoTime();
			editor.getMsgContentEditText().setText(text);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			tap(editor.getButtonSend());
			runSender();
			String heard = null;
			for (Message m = theirs.nextMessage(10000); m != null && heard == null; m = theirs.nextMessage(10000)) {
				heard = text.equals(m.getBody()) ? m.getBody() : null;
			}
			assertEquals(text, heard);
			// the other member's text shows in the open room, and the one written before the user came
			String reply = "hi Ann " + System.nanoTime();
			theirs.sendMessage(reply);
			for (int i = 0; i < 200 && !(translationShown(room.findViewById(R.id.pager), reply) && translationShown(room.findViewById(R.id.pager), before)); i++) {
				Thread.sleep(50);
				idle();
			}
			assertTrue(global[1] + " shows the other member's texts",
					translationShown(room.findViewById(R.id.pager), reply) && translationShown(room.findViewById(R.id.pager), before));
			// and both still when the room is opened again from the tab, looked through to its end
			screen.pause().stop().destroy();
			tap(row.get(0));
			org.ralvoto.messages.account.AccActivity again = Robolectric.buildActivity(org.ralvoto.messages.account.AccActivity.class, waitForStart()).setup().get();
			android.support.v4.view.ViewPager reopened = (android.support.v4.view.ViewPager) again.findViewById(R.id.pager);
			openTab(reopened, ((android.view.ViewGroup) again.findViewById(R.id.rg_nav_content)).getChildAt(1));
			for (int i = 0; i < 50 && !(translationShown(reopened, reply) && translationShown(reopened, before)); i++) {
				Thread.sleep(50);
				scrollThrough(reopened);
			}
			assertTrue(global[1] + " reopened shows them", translationShown(reopened, reply) && translationShown(reopened, before));
			theirs.leave();
		}
		// the joined global communities stand in their own rows, not again among the subscribed ones
		tap(home.getTabWidget().getChildTabViewAt(4));
		tap(home.getTabWidget().getChildTabViewAt(3));
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(positionOf(tab, globals[0][0]) < 0 && positionOf(tab, globals[1][0]) < 0);
	}

	/** Runs the sender service the room's send button started. */
	private void runSender() {
		Intent send = shadowOf(app).getNextStartedService();
		while (send != null && (send.getComponent() == null || !org.ralvoto.messages.account.AccSenderService.class.getName().equals(send.getComponent().getClassName()))) {
			send = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(org.ralvoto.messages.account.AccSenderService.class, send).create().startCommand(0, 1);
	}

	/** The room screen opened from this intent, once its start-up work (it logs in again) has run a while. */
	private static org.robolectric.android.controller.ActivityController<org.ralvoto.messages.account.AccActivity> openRoom(Intent chat)
			throws InterruptedException {
		org.robolectric.android.controller.ActivityController<org.ralvoto.messages.account.AccActivity> screen = Robolectric.buildActivity(
				org.ralvoto.messages.account.AccActivity.class, chat).setup();
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			idle();
		}
		return screen;
	}

	/** Taps a tab and lets the pager scroll to its page, frame by frame as the screen draws. */
	private static void openTab(android.support.v4.view.ViewPager pager, android.view.View tab) {
		tab.performClick();
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			pager.computeScroll();
		}
	}

	/** Lets the side panel slide to its place, frame by frame as the screen draws. */
	private static void settle(android.support.v4.widget.DrawerLayout drawer) {
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	/** Scrolls the room's chat lists to their top and back to their end, as a user looking through them. */
	private static void scrollThrough(android.view.ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.widget.ListView list = (android.widget.ListView) pager.getChildAt(i).findViewById(R.id.history);
			if (list != null) {
				list.setSelection(0);
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				for (int k = 0; k < 40; k++) {
					list.scrollListBy(50);
				}
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			}
		}
	}

	/** Whether the page shows this text on screen. */
	private static boolean translationShown(android.view.View page, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		page.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty() && found.get(0).isShown() && found.get(0).getGlobalVisibleRect(new android.graphics.Rect());
	}

	/** Whether the store holds a message matching the selection. */
	private boolean stored(android.net.Uri uri, String where, String... args) {
		android.database.Cursor c = app.getContentResolver().query(uri, new String[] { "_id" }, where, args, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
