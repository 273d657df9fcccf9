package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.adapter.GlobalVillageListItemView;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The tab's list, language and local-community choice, creating a
 * community against the web stand-in and prosody's MUC, joining from an invitation.
 */
@RunWith(AppTestRunner.class)
public class CommunityJobsTest extends CommunityTestBase {

	@Test
	public void languageChoiceIsStoredAndReported() {
		MessageUtils2.setLanguage(app, "en");
		ActivityController<LanguageSelActivity> c = Robolectric.buildActivity(LanguageSelActivity.class).setup();
		String[] codes = app.getResources().getStringArray(R.array.em_acc_language_code);
		int other = "en".equals(codes[0]) ? 1 : 0;
		ListView list = (ListView) c.get().findViewById(1001);
		list.performItemClick(null, other, other);
		assertEquals(codes[other], MessageUtils2.getLanguage(app));
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void lastLanguageIsListedAndPicked() {
		String[] codes = app.getResources().getStringArray(R.array.em_acc_language_code);
		int last = codes.length - 1;
		MessageUtils2.setLanguage(app, codes[0]);
		ActivityController<LanguageSelActivity> c = Robolectric.buildActivity(LanguageSelActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(1001);
		assertEquals(codes.length, list.getAdapter().getCount());
		list.performItemClick(null, last, last);
		assertEquals(codes[last], MessageUtils2.getLanguage(app));
	}

	@Test
	public void localCommunityRowListsTheCommunitiesNearAndOneIsPicked() throws Exception {
		StandInServer.start();
		// two communities about 2 km from the device, one about 100 km off
		String[][] places = { { "en-city-n-999-00-neara", "170.50" }, { "en-city-n-999-00-nearb", "170.55" },
				{ "en-city-n-999-00-far", "171.80" } };
		for (String[] place : places) {
			new java.net.URL("https://auth.example/index.php/tools/em/set_acc_ext_info.php?email=tester3&acc=" + place[0]
					+ "&name=" + place[0] + "&lat=-45.87&lng=" + place[1]).openStream().close();
		}
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-45.87);
		here.setLongitude(170.52);
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		// the app logs in and looks up the communities near it; the tab opens once that is over
		loginXmpp("tester3");
		String trying = ResultCode.TYPE_TRYJOINING.name();
		for (int i = 0; i < 200 && !trying.equals(HomeSettings.getString2(app, "xmpp_join_state", null)); i++) {
			Thread.sleep(50);
		}
		for (int i = 0; i < 200 && trying.equals(HomeSettings.getString2(app, "xmpp_join_state", null)); i++) {
			Thread.sleep(50);
			idle();
		}
		CloudSettingActivity a = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		idle();
		a.communitiesListView.performItemClick(null, 1, 1);
		assertTrue("loading while the lookup runs", a.loadingDialog.isShowing());
		Intent choose = waitForStart();
		assertEquals(LocalCommunityChooseActivity.class.getName(), choose.getComponent().getClassName());
		ArrayList near = (ArrayList) choose.getSerializableExtra("xmpp_arraylist");
		ArrayList ids = new ArrayList();
		for (Object community : near) {
			ids.add(((HashMap) community).get("xmpp_mucroomid"));
		}
		java.util.Collections.sort(ids);
		assertEquals("[en-city-n-999-00-neara, en-city-n-999-00-nearb]", ids.toString());

		LocalCommunityChooseActivity chooser = Robolectric.buildActivity(LocalCommunityChooseActivity.class, choose).setup().get();
		// one slim row a community, the chosen one marked
		ListView rows = (ListView) chooser.findViewById(R.id.local_community_list);
		idle();
		for (int i = 0; i < 2; i++) {
			View row = rows.getChildAt(i);
			ImageView mark = (ImageView) row.findViewById(R.id.checkbox);
			assertTrue("row " + row.getHeight(), row.getHeight() < 72 * app.getResources().getDisplayMetrics().density && wholeOnScreen(row, false));
			assertEquals(i == 0, mark.isShown() && mark.getDrawable() != null && mark.getWidth() > 0);
		}
		tap(rows.getChildAt(1));
		shadowOf(a).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		HashMap picked = (HashMap) near.get(1);
		assertEquals(XmppUtils.toRoomJid((String) picked.get("xmpp_mucroomid")), a.roomJid);
		// the room is not on the server yet: the screen asks to make it
		ArrayList<android.view.View> asked = new ArrayList<android.view.View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(asked, app.getString(
				R.string.em_acc_desc_create_local_community, picked.get("xmpp_mucroomname")), android.view.View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, asked.size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void communitiesTabListsOwnCommunityAndOpensCreateAndAll() throws Exception {
		MessageStatusWriter.putString(app, "ralvoto_email_key", "tester3");
		MessageUtils2.setLanguage(app, "en");
		ChatMessage room = new ChatMessage();
		room.setBody("en-other-n-999-00-mine@chatroom.xmpp.example");
		room.setJid("Mine");
		room.setMessageId("tester3");
		MessageStore.getInstance(app).insertChatRoom(room);

		CloudSettingActivity a = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		for (int i = 0; i < 100 && a.adapter.getSubscribedCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		ArrayList names = new ArrayList();
		for (int i = 0; i < a.adapter.getSubscribedCount(); i++) {
			names.add(((ChatMessage) a.adapter.getItem(4 + i)).getJid());
		}
		assertTrue(names.toString(), names.contains("Mine"));
		android.widget.TextView caption = (android.widget.TextView) a.adapter.getView(0, null, a.communitiesListView)
				.findViewById(R.id.communities_cap_item);
		assertEquals(app.getString(R.string.em_acc_list_title, org.ralvoto.messages.acc.util.AccHelper.getLanguageName(app, "en")),
				caption.getText().toString());

		ListView list = a.communitiesListView;
		// a community is one row, its icon beside its name; the rows that open a screen take a finger
		float dp = app.getResources().getDisplayMetrics().density;
		assertTrue(list.getChildAt(1).getHeight() >= 44 * dp);
		list.setSelection(positionOf(a, "en-other-n-999-00-mine@chatroom.xmpp.example"));
		idle();
		View mine = list.getChildAt(positionOf(a, "en-other-n-999-00-mine@chatroom.xmpp.example") - list.getFirstVisiblePosition());
		View icon = mine.findViewById(R.id.global_village_item_icon);
		View name = mine.findViewById(R.id.global_village_item_name);
		assertTrue("row " + mine.getHeight(), mine.getHeight() < 90 * dp && icon.getWidth() > 0
				&& icon.getRight() <= ((View) name.getParent()).getLeft() && name.getTop() + ((View) name.getParent()).getTop() < icon.getBottom());
		list.performItemClick(null, 4 + a.adapter.getSubscribedCount() + 2, 0);
		assertEquals(CreateAccActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, a.adapter.getCount() - 2, 0);
		assertEquals(AllCommunitiesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the title's left button reads its word on a finger-size key and opens all communities
		android.widget.Button all = (android.widget.Button) a.findViewById(R.id.buttonLeft);
		a.getWindow().getDecorView().measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		a.getWindow().getDecorView().layout(0, 0, 480, 800);
		assertEquals(app.getString(R.string.em_all), all.getText().toString());
		assertTrue(all.getWidth() >= 40 && all.getHeight() >= 40 && all.getPaint().measureText("All") < all.getWidth());
		tap(all);
		assertEquals(AllCommunitiesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createCommunityRegistersItAndOpensTheProfile() throws Exception {
		StandInServer.start();
		loginXmpp("tester3");
		CreateAccActivity a = Robolectric.buildActivity(CreateAccActivity.class,
				new Intent(app, CreateAccActivity.class).putExtra("language", "en")).setup().get();
		idle();
		// each field says what it takes; the wheels show their values, the photo row what a tap does
		for (int id : new int[] { R.id.acc_info_name, R.id.acc_info_subject, R.id.acc_info_announcement }) {
			assertTrue(((EditText) a.findViewById(id)).getHint().length() > 0 && a.findViewById(id).isShown());
		}
		View language = a.findViewById(R.id.acc_info_other_language_view);
		for (int i = 0; i < 200 && ((android.widget.TextView) language.findViewById(R.id.edit_value)).getText().length() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("English", ((android.widget.TextView) language.findViewById(R.id.edit_value)).getText().toString());
		assertTrue(wholeOnScreen(language.findViewById(R.id.edit_value), false) && !language.findViewById(R.id.wheelview).isShown());
		ArrayList<View> photoWord = new ArrayList<View>();
		a.findViewById(R.id.acc_info_photo_layout).findViewsWithText(photoWord, app.getString(R.string.em_acc_info_photo), View.FIND_VIEWS_WITH_TEXT);
		assertTrue(photoWord.size() == 1 && photoWord.get(0).isShown());
		// the password switch shows its fields while it is on
		View passwordSwitch = a.findViewById(R.id.acc_info_password_togggle_button);
		View passwordFields = a.findViewById(R.id.acc_info_max_online_users);
		assertTrue(wholeOnScreen(passwordSwitch, false) && !passwordFields.isShown());
		tap(passwordSwitch);
		assertTrue(passwordFields.isShown() && ((EditText) a.findViewById(R.id.acc_info_password_repeat)).getHint().length() > 0);
		tap(passwordSwitch);
		assertTrue(!passwordFields.isShown());
		// saving with no name, then with a name alone, is refused
		tap(a.getRightButton());
		assertEquals(app.getString(R.string.em_error_name_toast), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.acc_info_name)).setText("Chess club");
		tap(a.getRightButton());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.em_error_name_toast), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.acc_info_subject)).setText("Openings and endgames");
		((EditText) a.findViewById(R.id.acc_info_announcement)).setText("Tuesdays at eight");
		// the online avatar: the chooser lists the avatars published to the web service, one is picked
		int picked = pickOnlineAvatar(a, a.findViewById(R.id.acc_info_photo_layout)).getIntExtra("entryId", 0);
		assertEquals(0xff5a5a5a, centreOf((ImageView) a.findViewById(R.id.acc_info_photo_icon), 0xff5a5a5a));
		a.getRightButton().performClick();
		Intent next = waitForStart();
		assertNotNull("profile screen after creation", next);
		assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		String jid = next.getStringExtra("mucJid");
		assertTrue(jid, jid.startsWith("en-") && jid.endsWith("@chatroom.xmpp.example"));
		ChatMessage stored = MessageStore.getInstance(app).getChatRoomByEucId(jid);
		assertEquals("Chess club", stored.getJid());
		assertEquals(stored.getId(), next.getLongExtra("room_id", -1));
		// the web service knows the community under its room id now
		assertEquals("Chess club", XmppUtils.getAccountExtInfo(app, "c", XmppUtils.getUsername(jid)).getMap().get("xmpp_acc_displayname"));
		assertEquals(String.valueOf(picked), XmppUtils.getAccountExtInfo(app, "c", XmppUtils.getUsername(jid)).getMessage());
		// the room is made on the XMPP server, and the profile names the occupant to join it as
		assertNotNull(next.getStringExtra("nick_id"));
		for (int i = 0; i < 200 && !MmsApp.getXmppScript().isRoomJoined(jid); i++) {
			Thread.sleep(50);
		}
		assertTrue("room created and joined", MmsApp.getXmppScript().isRoomJoined(jid));
		// the member's own profile takes an online avatar too, and saves it as the member's picture
		PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, next).setup().get();
		pickOnlineAvatar(profile, profile.findViewById(R.id.user_info_photo_layout));
		assertEquals(0xff5a5a5a, centreOf((ImageView) profile.findViewById(R.id.user_info_photo_icon), 0xff5a5a5a));
		((EditText) profile.findViewById(R.id.nickname)).setText("Tess");
		profile.findViewById(R.id.buttonRight).performClick();
		MessageStore store = MessageStore.getInstance(app);
		for (int i = 0; i < 200 && store.getSelfOccupantRowId(stored.getId()) <= 0; i++) {
			Thread.sleep(50);
			idle();
		}
		Bitmap saved = XmppUtils.decodeBase64Bitmap(store.getOccupantById(store.getSelfOccupantRowId(stored.getId())).getIcon());
		assertEquals(0xff5a5a5a, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		// tapped again in the Communities tab, the room opens under the occupant id it was joined as, and the
		// side panel's first row is the user's own, with the profile's name
		org.ralvoto.messages.acc.model.RoomOccupant self = store.getOccupantById(store.getSelfOccupantRowId(stored.getId()));
		CloudSettingActivity tab = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		for (int i = 0; i < 100 && positionOf(tab, jid) < 0; i++) {
			Thread.sleep(50);
			idle();
		}
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens started so far are done with
		}
		tab.communitiesListView.setSelection(positionOf(tab, jid));
		idle();
		tap(tab.communitiesListView.getChildAt(positionOf(tab, jid) - tab.communitiesListView.getFirstVisiblePosition()));
		Intent room = waitForStart();
		assertEquals(org.ralvoto.messages.account.AccActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(self.getOccupantId(), room.getStringExtra("xmpp_muc_nickname"));
		org.ralvoto.messages.account.AccActivity chat = Robolectric.buildActivity(org.ralvoto.messages.account.AccActivity.class, room).setup().get();
		ListView members = (ListView) chat.findViewById(R.id.acc_left_menber_lv);
		ArrayList<View> more = new ArrayList<View>();
		chat.findViewById(R.id.back_layout).findViewsWithText(more, app.getString(R.string.em_more), View.FIND_VIEWS_WITH_TEXT);
		tap(more.get(0));
		android.widget.TextView own = null;
		for (int i = 0; i < 200 && (own == null || own.getText().length() == 0); i++) {
			Thread.sleep(50);
			idle();
			own = members.getChildCount() == 0 ? null : (android.widget.TextView) members.getChildAt(0).findViewById(R.id.acc_left_item_name_tv);
		}
		assertEquals("Tess", own.getText().toString());
		// the room is configured and kept once its creator has left
		org.jivesoftware.smack.tcp.XMPPTCPConnection peer = peer("tester2", "test");
		for (int i = 0; i < 100 && !org.jivesoftware.smackx.muc.MultiUserChat.getRoomInfo(peer, jid).isPersistent(); i++) {
			Thread.sleep(50);
		}
		tearDownXmpp();
		xmpp = null;
		org.jivesoftware.smackx.muc.RoomInfo kept = org.jivesoftware.smackx.muc.MultiUserChat.getRoomInfo(peer, jid);
		peer.disconnect();
		assertEquals(0, kept.getOccupantsCount());
		assertTrue(kept.isPersistent());
		assertEquals("Tuesdays at eight", kept.getDescription());
	}

	/** Taps the photo, chooses an online avatar and picks the first listed, a grey mask; what the chooser hands back. */
	private Intent pickOnlineAvatar(Activity a, View photo) throws InterruptedException {
		Intent choose = pickAvatar(photo, 0);
		OnlineAvatarChooseActivity chooser = Robolectric.buildActivity(OnlineAvatarChooseActivity.class, choose).setup().get();
		GridView masks = (GridView) ((View) chooser.pageViews.get(0)).findViewById(R.id.child_grid);
		for (int i = 0; i < 200 && masks.getChildCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		ImageView avatar = (ImageView) masks.getChildAt(0).findViewById(R.id.iv_icon);
		assertEquals(0xff5a5a5a, centreOf(avatar, 0xff5a5a5a));
		avatar.performClick();
		shadowOf(a).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return shadowOf(chooser).getResultIntent();
	}

	/** Taps the photo and the avatar menu's row (0 online, 2 gallery); the screen started for it. */
	private Intent pickAvatar(View photo, int row) {
		photo.performClick();
		ListView menu = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(null, row, menu.getAdapter().getItemId(row));
		return shadowOf(app).getNextStartedActivity();
	}

	/** The colour at the middle of what an image view shows, once it shows this one (about 10 s at most). */
	private static int centreOf(ImageView view, int awaited) throws InterruptedException {
		int centre = 0;
		for (int i = 0; i < 200 && centre != awaited; i++) {
			Thread.sleep(50);
			idle();
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
				centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			}
		}
		return centre;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPhotoIsCroppedForTheCommunity() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		CreateAccActivity a = Robolectric.buildActivity(CreateAccActivity.class,
				new Intent(app, CreateAccActivity.class).putExtra("language", "en")).setup().get();
		Intent gallery = pickAvatar(a.findViewById(R.id.acc_info_photo_layout), 2);
		java.io.File photo = new java.io.File(app.getFilesDir(), "photo.png");
		Bitmap green = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xff00a000);
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathes", paths));
		Intent crop = shadowOf(app).getNextStartedActivity();
		FmCropActivity cropper = Robolectric.buildActivity(FmCropActivity.class, crop).setup().get();
		idle();
		View root = cropper.getWindow().getDecorView();
		for (int id : new int[] { R.id.fm_crop_btn_cancel, R.id.fm_crop_btn_save }) {
			android.widget.Button button = (android.widget.Button) cropper.findViewById(id);
			assertEquals(app.getString(id == R.id.fm_crop_btn_save ? R.string.em_save : R.string.em_cancel), button.getText().toString());
			android.graphics.Rect shown = new android.graphics.Rect();
			assertTrue("on screen", button.getGlobalVisibleRect(shown) && shown.bottom <= root.getHeight() && shown.height() > 20);
		}
		cropper.findViewById(R.id.fm_crop_btn_save).performClick();
		shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
		assertEquals(0xff00a000, centreOf((ImageView) a.findViewById(R.id.acc_info_photo_icon), 0xff00a000));
	}

	@Test
	public void invitationWithoutConnectionTellsAndCloses() {
		Intent intent = new Intent(app, AutoJoinAccActivity.class).putExtra("xmpp_mucroom", "en-sys-z-999-00-00000000")
				.putExtra("entry", "CloudSettingActivity");
		AutoJoinAccActivity a = Robolectric.buildActivity(AutoJoinAccActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(app.getString(R.string.em_item_dialog_content), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void invitationRaisesANotificationThatOpensTheJoin() throws Exception {
		String jid = "en-other-n-999-00-inv" + System.nanoTime() + "@chatroom.xmpp.example";
		android.app.NotificationManager manager = invited(jid, "Invited club");
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(AutoJoinAccActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(jid, open.getStringExtra("xmpp_mucroom"));
		// the room the phone didn't know has its row, the notification names it, and the join reaches it
		ChatMessage stored = MessageStore.getInstance(app).getChatRoomByEucId(jid);
		assertEquals("Invited club", stored.getJid());
		assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString().contains("Invited club"));
		Robolectric.buildActivity(AutoJoinAccActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		Intent profile = waitForStart();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(jid, profile.getStringExtra("mucJid"));
		assertEquals(stored.getId(), profile.getLongExtra("room_id", -1));
	}

	@Test
	public void invitationToARoomWithoutANameNamesItByItsId() throws Exception {
		String jid = "en-other-n-999-00-noname" + System.nanoTime() + "@chatroom.xmpp.example";
		android.app.NotificationManager manager = invited(jid, null);
		String id = XmppUtils.getUsername(jid);
		assertEquals(id, MessageStore.getInstance(app).getChatRoomByEucId(jid).getJid());
		String title = shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString();
		assertTrue(title, title.contains(id) && !title.contains("null"));
	}

	/** tester2 makes the room (named, or with no name) and invites the logged-in tester3; the notifications then. */
	private android.app.NotificationManager invited(String jid, String name) throws Exception {
		StandInServer.start();
		loginXmpp("tester3");
		// the app's start rebuilds the message notification on a thread of its own, clearing it first: an
		// invitation's notification raised before that thread ends would be cleared with it (a thread
		// started but not yet run shows no frames)
		for (int i = 0; i < 200; i++) {
			boolean refreshing = false;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> start : Thread.getAllStackTraces().entrySet()) {
				refreshing |= java.util.Arrays.toString(start.getValue()).contains("NotifyRunnable")
						|| start.getValue().length == 0 && start.getKey().getName().matches("Thread-\\d+");
			}
			if (!refreshing) {
				break;
			}
			Thread.sleep(50);
		}
		org.jivesoftware.smack.tcp.XMPPTCPConnection peer = peer("tester2", "test");
		org.jivesoftware.smackx.muc.MultiUserChat room = madeRoom(peer, jid, name);
		room.invite("tester3@xmpp.example", "come in");
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// up to 30 s: on a busy machine the invitation, its room lookup and the notification take longer
		for (int i = 0; i < 600 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		peer.disconnect();
		return manager;
	}

	/** The price of the gift with the shop editor's default icon in the loaded list, or -1. */
	private static int shownPrice(RalvotoShopManageActivity a, int price) {
		for (int i = 0; i < a.itemAdapter.getCount(); i++) {
			GiftInfo gift = (GiftInfo) a.itemAdapter.getItem(i);
			if (gift.getPrice() == price && "\ud83c\udf81".equals(gift.getEmoji())) {
				return price;
			}
		}
		return -1;
	}

	@Test
	public void giftShopAdminAddsAGiftOthersAreRefused() throws Exception {
		StandInServer.start();
		int price = 1000 + new java.util.Random().nextInt(9000);
		MessageStatusWriter.putString(app, "ralvoto_email_key", "tester3");
		RalvotoShopManageActivity a = Robolectric.buildActivity(RalvotoShopManageActivity.class).setup().get();
		assertEquals("Gift shop Edit", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());
		// the new gift's buttons say what they do; the emoji panel rests hidden until the icon is tapped
		assertEquals(app.getString(R.string.em_clear_all), ((android.widget.Button) a.findViewById(R.id.clear)).getText().toString());
		assertEquals(app.getString(R.string.em_confirm), ((android.widget.Button) a.findViewById(R.id.del)).getText().toString());
		assertTrue(!a.keyboard.isShown() && a.findViewById(R.id.list).getHeight() > a.findViewById(R.id.new_gift).getHeight());
		a.iconText.performClick();
		idle();
		assertTrue(a.keyboard.isShown());
		EditText priceInput = (EditText) a.findViewById(R.id.price_input);
		priceInput.setText(String.valueOf(price));
		a.findViewById(R.id.del).performClick();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("only the shop admin may edit gifts", ShadowToast.getTextOfLatestToast());

		MessageStatusWriter.putString(app, "ralvoto_email_key", "xmppadm@chat.example");
		priceInput.setText(String.valueOf(price));
		a.findViewById(R.id.del).performClick();
		for (int i = 0; i < 100 && shownPrice(a, price) < 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(price, shownPrice(a, price));

		// the admin taps the gift's price and types a new one in the price dialog
		android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.list);
		int at = 0;
		while (((GiftInfo) a.itemAdapter.getItem(at)).getPrice() != price) {
			at++;
		}
		list.setSelection(at);
		idle();
		tap(list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.price));
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(String.valueOf(price + 1));
		tap(dialog.findViewById(R.id.tv_sure));
		for (int i = 0; i < 100 && shownPrice(a, price + 1) < 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(price + 1, shownPrice(a, price + 1));
	}

	/** The delete button of a community's row in the tab. */
	private static void clickDelete(CloudSettingActivity a, String jid) {
		GlobalVillageListItemView row = (GlobalVillageListItemView) a.adapter.getView(positionOf(a, jid), null,
				a.communitiesListView);
		row.onClick(row.findViewById(R.id.btn_del));
	}

	@Test
	public void deleteCommunityOnlyByItsCreator() throws Exception {
		StandInServer.start();
		MessageStatusWriter.putString(app, "ralvoto_email_key", "tester3");
		MessageUtils2.setLanguage(app, "en");
		String mine = "en-other-n-999-00-delmine";
		String theirs = "en-other-n-999-00-deltheirs";
		XmppUtils.setAccExtInfo(app, "c", "tester3", mine, "Mine", "1", "s");
		XmppUtils.setAccExtInfo(app, "c", "tester2", theirs, "Theirs", "1", "s");
		for (String id : new String[] { mine, theirs }) {
			ChatMessage room = new ChatMessage();
			room.setBody(id + "@chatroom.xmpp.example");
			room.setJid(id);
			room.setMessageId("tester3");
			MessageStore.getInstance(app).insertChatRoom(room);
		}
		CloudSettingActivity a = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		for (int i = 0; i < 100 && positionOf(a, theirs + "@chatroom.xmpp.example") < 0; i++) {
			Thread.sleep(50);
			idle();
		}

		clickDelete(a, theirs + "@chatroom.xmpp.example");
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(app.getString(R.string.em_toast_delete_acc_failed), ShadowToast.getTextOfLatestToast());
		assertNotNull(MessageStore.getInstance(app).getChatRoomByEucId(theirs + "@chatroom.xmpp.example"));

		clickDelete(a, mine + "@chatroom.xmpp.example");
		for (int i = 0; i < 100 && MessageStore.getInstance(app).getChatRoomByEucId(mine + "@chatroom.xmpp.example") != null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(null, MessageStore.getInstance(app).getChatRoomByEucId(mine + "@chatroom.xmpp.example"));
		assertEquals(ResultCode.TYPE_NORESULT, XmppUtils.getAccountExtInfo(app, "c", mine).getResultCode());
	}

	@Test
	public void allCommunitiesAreGroupedByCategory() throws Exception {
		StandInServer.start();
		loginXmpp("tester3");
		MessageUtils2.setLanguage(app, "en");
		String jid = "en-game-n-999-00-chess" + System.nanoTime() + "@chatroom.xmpp.example";
		ChatMessage room = new ChatMessage();
		room.setBody(jid);
		room.setJid("Chess");
		MessageStore.getInstance(app).insertChatRoom(room);
		AllCommunitiesActivity a = Robolectric.buildActivity(AllCommunitiesActivity.class).setup().get();
		for (int i = 0; i < 100 && (a.pageViews.isEmpty() || !a.dataLoaded); i++) {
			Thread.sleep(50);
			idle();
		}
		int game = -1;
		for (int i = 0; i < a.pageViews.size(); i++) {
			if ("game".equals(a.pageViews.get(i).getTag())) {
				game = i;
			}
		}
		assertTrue("a page for the game category", game >= 0);
		// the categories are one row of tabs above the pages, each label on one line
		for (Object tab : a.radioButtons) {
			android.widget.RadioButton label = (android.widget.RadioButton) tab;
			assertTrue(label.getText() + " " + label.getLineCount(), label.getText().length() > 0 && label.getLineCount() == 1
					&& label.getTop() == ((View) a.radioButtons.get(0)).getTop());
		}
		((android.widget.RadioButton) a.radioButtons.get(game)).performClick();
		idle();
		GlobalVillageAdapter page = a.listAdapters.get(game);
		ArrayList names = new ArrayList();
		for (int i = 0; i < page.getCount(); i++) {
			names.add(((ChatMessage) page.getItem(i)).getBody());
		}
		assertTrue(names.toString(), names.contains(jid));

		// a new community is made in the category shown
		a.findViewById(R.id.buttonRight).performClick();
		Intent create = shadowOf(app).getNextStartedActivity();
		assertEquals(CreateAccActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("game", create.getStringExtra("category"));
	}

	/**
	 * A room joined from the home's Communities tab opens with its input in focus (AccActivity.onResume), so
	 * More opens the side panel, whose opening hides the keyboard of the focused view, before anything else is tapped.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void roomSidePanelOpensBeforeAnyOtherTap() throws Exception {
		org.jivesoftware.smack.tcp.XMPPTCPConnection peer = peer("tester2", "test");
		org.ralvoto.messages.account.AccActivity room = roomFromTheTab(peer, "tester4", "Panel");
		android.support.v4.widget.DrawerLayout drawer = sidePanel(room);
		peer.disconnect();
		assertTrue("side panel open", drawer.isDrawerOpen(room.findViewById(R.id.acc_left_content_ll)));
	}

	/**
	 * A community with a password is joined with that password, typed when the room asks for it; a wrong one
	 * is refused with the app's word for it, and the room asks again.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void passwordCommunityJoinsWithItsPassword() throws Exception {
		org.jivesoftware.smack.tcp.XMPPTCPConnection peer = peer("tester2", "test");
		android.app.Dialog asked = IPhoneDialog.BuilderEx.getCurrentDialog();
		joinFromTheTab(peer, "tester4", "Harbour", "harbour7");
		for (String typed : new String[] { "harbour8", "harbour7" }) {
			for (int i = 0; i < 200 && IPhoneDialog.BuilderEx.getCurrentDialog() == asked; i++) {
				Thread.sleep(50);
				idle();
			}
			asked = IPhoneDialog.BuilderEx.getCurrentDialog();
			assertTrue("the room asks for its password", asked != null && asked.isShowing());
			// the tab's own lookup may toast its answer before or after it
			assertTrue("the wrong password is told", ShadowToast.showedToast(app.getString(R.string.em_toast_gc_faild_to_join_bad_password)));
			ShadowToast.reset();
			View field = LocalFilesJobsTest.find(asked.getWindow().getDecorView(), EditText.class, null);
			tap(field);
			((EditText) field).setText(typed);
			tap(LocalFilesJobsTest.find(asked.getWindow().getDecorView(), android.widget.Button.class, app.getString(R.string.ok_button)));
		}
		Intent joined = waitForStart();
		peer.disconnect();
		assertEquals(org.ralvoto.messages.account.AccActivity.class.getName(), joined == null ? null : joined.getComponent().getClassName());
	}

	/** A text sent in a community while the app is logged out reads failed, not "Uploading…" for good. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void roomTextSentLoggedOutReadsFailed() throws Exception {
		org.jivesoftware.smack.tcp.XMPPTCPConnection peer = peer("tester2", "test");
		org.ralvoto.messages.account.AccActivity room = roomFromTheTab(peer, "tester4", "Offline");
		peer.disconnect();
		xmpp.get().disconnect();
		for (int i = 0; i < 600 && MmsApp.getXmppScript().isLoggedIn(); i++) {
			Thread.sleep(50);
		}
		assertTrue("logged out", !MmsApp.getXmppScript().isLoggedIn());
		tap(((android.view.ViewGroup) room.findViewById(R.id.rg_nav_content)).getChildAt(1));
		View pager = room.findViewById(R.id.pager);
		android.view.ViewGroup column = (android.view.ViewGroup) pager.getParent();
		org.ralvoto.messages.widget.FmRecordEditText editor = (org.ralvoto.messages.widget.FmRecordEditText) column
				.getChildAt(column.indexOfChild(pager) + 4);
		tap(editor.getMsgContentEditText());
		editor.getMsgContentEditText().setText("Back at eight, keep me a seat");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		tap(editor.getButtonSend());
		Intent send = shadowOf(app).getNextStartedService();
		while (send != null && (send.getComponent() == null || !org.ralvoto.messages.account.AccSenderService.class.getName().equals(send.getComponent().getClassName()))) {
			send = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(org.ralvoto.messages.account.AccSenderService.class, send).create().startCommand(0, 1);
		ArrayList<View> failed = new ArrayList<View>();
		for (int i = 0; i < 600 && failed.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			pager.findViewsWithText(failed, app.getString(R.string.em_is_upload_fail), View.FIND_VIEWS_WITH_TEXT);
		}
		assertTrue("the text's row reads failed", !failed.isEmpty() && wholeOnScreen(failed.get(0), false));
	}

	/** The room of the peer's user, named so, that the home's Communities tab lists and opens for this user, joined by finger. */
	private org.ralvoto.messages.account.AccActivity roomFromTheTab(org.jivesoftware.smack.tcp.XMPPTCPConnection peer,
			String user, String name) throws Exception {
		joinFromTheTab(peer, user, name);
		// a finger works the screen: in touch mode Android gives no view focus on its own, the room gives its input focus
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(org.ralvoto.messages.account.AccActivity.class, waitForStart()).setup().get();
	}

	/** The room of the peer's user, named so and locked by a secret if one is, that the tab lists; Join tapped with a nickname. */
	private void joinFromTheTab(org.jivesoftware.smack.tcp.XMPPTCPConnection peer, String user, String name, String... secret) throws Exception {
		StandInServer.start();
		org.ralvoto.messages.PhoneStores.register();
		loginXmpp(user);
		MessageUtils2.setLanguage(app, "en");
		String jid = "en-other-n-999-00-panel" + System.nanoTime() + "@chatroom.xmpp.example";
		madeRoom(peer, jid, name, secret);
		ChatMessage listed = new ChatMessage();
		listed.setBody(jid);
		listed.setJid(name);
		listed.setMessageId("tester2");
		// visited once: the tab lists the user's visited rooms before the server's other ones
		listed.setSendTime(1);
		MessageStore.getInstance(app).insertChatRoom(listed);
		XmppUtils.setAccExtInfo(app, "c", "tester2", XmppUtils.getUsername(jid), name, "1", "s");
		org.ralvoto.messages.MessageActivity home = Robolectric.buildActivity(org.ralvoto.messages.MessageActivity.class).setup().get();
		tap(home.getTabWidget().getChildTabViewAt(3));
		CloudSettingActivity tab = (CloudSettingActivity) home.getCurrentActivity();
		// the room keeps its row once the tab has synced the server's list
		int at = -1;
		for (int i = 0, still = 0; i < 300 && (at < 0 || still < 30); i++) {
			still = positionOf(tab, jid) == at ? still + 1 : 0;
			at = positionOf(tab, jid);
			Thread.sleep(50);
			idle();
		}
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens the home started
		}
		// The global rows, Global and Chinese, name their languages
		String[] languages = { "English/System", "Chinese (Simplified)/System" };
		for (int i = 2; i < 4; i++) {
			View row = tab.communitiesListView.getChildAt(i - tab.communitiesListView.getFirstVisiblePosition());
			assertEquals(languages[i - 2], ((android.widget.TextView) row.findViewById(R.id.global_village_item_categroy)).getText().toString());
		}
		tab.communitiesListView.setSelection(at);
		MePageJobsTest.frame();
		tap(tab.communitiesListView.getChildAt(at - tab.communitiesListView.getFirstVisiblePosition()));
		Intent first = waitForStart();
		assertEquals(jid, first.getStringExtra("mucJid"));
		PersonalInfoActivity join = Robolectric.buildActivity(PersonalInfoActivity.class, first).setup().get();
		tap(join.findViewById(R.id.nickname));
		((EditText) join.findViewById(R.id.nickname)).setText("Pat");
		tap(join.findViewById(R.id.buttonRight));
	}

	/** Taps the room's More; its side panel, once the panel has slid. */
	private android.support.v4.widget.DrawerLayout sidePanel(org.ralvoto.messages.account.AccActivity room) {
		ArrayList<View> more = new ArrayList<View>();
		room.findViewById(R.id.back_layout).findViewsWithText(more, app.getString(R.string.em_more), View.FIND_VIEWS_WITH_TEXT);
		tap(more.get(0));
		android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) room.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			drawer.computeScroll();
		}
		return drawer;
	}

	/**
	 * The own profile, opened from the room's side panel (its Me row), keeps "Tell me of comments": switched
	 * on, saved and opened again it reads on; switched off the same way, off.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void ownProfileKeepsTellMeOfComments() throws Exception {
		org.jivesoftware.smack.tcp.XMPPTCPConnection peer = peer("tester2", "test");
		org.ralvoto.messages.account.AccActivity room = roomFromTheTab(peer, "tester1", "Comments");
		PersonalInfoActivity profile = ownProfile(room);
		for (boolean on : new boolean[] { true, false }) {
			tap(profile.findViewById(R.id.buttonRight));
			View toggle = profile.findViewById(R.id.subscription_message_toggle);
			assertEquals(!on, ((cn.belrotor.ioslikeui.IosLikeToggleButton) toggle).isChecked());
			tap(toggle);
			tap(profile.findViewById(R.id.buttonRight));
			ownProfileRead(profile);
			profile = ownProfile(room);
			assertEquals(on, ((cn.belrotor.ioslikeui.IosLikeToggleButton) profile.findViewById(R.id.subscription_message_toggle)).isChecked());
		}
		peer.disconnect();
	}

	/** The side panel's Me row tapped: the own profile, once the service's answer fills it and it offers Edit. */
	private PersonalInfoActivity ownProfile(org.ralvoto.messages.account.AccActivity room) throws Exception {
		tap(sidePanel(room).findViewById(R.id.acc_left_btm_me_ll));
		PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class, waitForStart()).setup().get();
		ownProfileRead(profile);
		return profile;
	}

	/** Waits (about 10 s at most) until the profile reads read-only, offering Edit. */
	private void ownProfileRead(PersonalInfoActivity profile) throws Exception {
		android.widget.TextView right = (android.widget.TextView) profile.findViewById(R.id.buttonRight);
		for (int i = 0; i < 200 && !(right.isShown() && app.getString(R.string.em_edit).equals(right.getText().toString())); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(app.getString(R.string.em_edit), right.getText().toString());
	}
}
