package org.ralvoto.messages.activity;

import android.content.Intent;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class CommSmokeTest {
	private void start(Class<? extends Activity> c, Intent i) {
		i.setClass(RuntimeEnvironment.getApplication(), c);
		Robolectric.buildActivity(c, i).setup();
		ShadowLooper.idleMainLooper();
	}
	@Test public void cloud() { start(CloudSettingActivity.class, new Intent()); }
	@Test public void lang() { start(LanguageSelActivity.class, new Intent()); }
	@Test public void local() { start(LocalCommunityChooseActivity.class, new Intent().putExtra("xmpp_arraylist", new java.util.ArrayList())); }
	@Test public void all() { start(AllCommunitiesActivity.class, new Intent()); }
	@Test public void create() { start(CreateAccActivity.class, new Intent().putExtra("language", "en").putExtra("category", "1")); }
	@Test public void personal() { start(PersonalInfoActivity.class, new Intent().putExtra("mucJid", "en-x@chatroom.xmpp.example").putExtra("room_id", 1L)); }
	@Test public void acc() { start(org.ralvoto.messages.account.AccActivity.class, new Intent().putExtra("xmpp_mucroom", "en-x@chatroom.xmpp.example").putExtra("xmpp_muc_nickname", "nick").putExtra("room_id", 1L)); }
	@Test public void autojoin() { start(AutoJoinAccActivity.class, new Intent().putExtra("xmpp_mucroom", "en-x@chatroom.xmpp.example").putExtra("room_id", 1L)); }
	@Test public void accpersonal() { start(org.ralvoto.messages.account.AccPersonalActivity.class, new Intent().putExtra("mucJid", "en-x@chatroom.xmpp.example").putExtra("nick_id", "abc")); }
	@Test public void visitors() { start(AllVisitorsListActivity.class, new Intent().putExtra("euc_id", "en-x@chatroom.xmpp.example").putExtra("room_id", 1L)); }
	@Test public void euc() { start(org.ralvoto.messages.ui.EucMessageActivity.class, new Intent().putExtra("xmpp_mucroom", "en-x@chatroom.xmpp.example").putExtra("xmpp_muc_nickname", "nick")); }
	@Test public void shop() { start(RalvotoShopManageActivity.class, new Intent()); }
	@Test public void comments() { start(CommentListActivity.class, new Intent().putExtra("euc_id", "en-x@chatroom.xmpp.example").putExtra("acc_name", "x")); }
}
