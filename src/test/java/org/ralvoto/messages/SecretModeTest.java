package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.activity.EnhancedPasswordCipherActivity;
import org.ralvoto.messages.activity.EnhancedPasswordInputActivity;
import org.ralvoto.messages.activity.SettingScretMessageActivity;
import org.ralvoto.messages.activity.SettingsJobsTest;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Long-pressing the Messages tab sets a secret-mode password, then toggles secret mode;
 * the session ends after the time chosen in the secret-message settings (jobs 70, 86).
 */
@RunWith(AppTestRunner.class)
public class SecretModeTest {

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void longPressTogglesSecretModeBehindPassword() throws Exception {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		MessageUtils2.saveCredentials(app, "amy@chat.example", "pw");
		SettingScretMessageActivity times = Robolectric.buildActivity(SettingScretMessageActivity.class).setup().get();
		ListView cacheTimes = (ListView) SettingsJobsTest.findRow(times.getWindow().getDecorView(),
				"" + SettingScretMessageActivity.DOMAIN_NAME[0])[0];
		cacheTimes.performItemClick(cacheTimes.getAdapter().getView(1, null, cacheTimes), 1, 1);
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View messagesTab = home.getTabHost().getTabWidget().getChildTabViewAt(1);

		// First time: choose a password.
		messagesTab.performLongClick();
		Intent choose = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		assertEquals(EnhancedPasswordCipherActivity.class.getName(), choose.getComponent().getClassName());
		Intent made = SettingsJobsTest.makePassword(choose, "Heron57", new int[] {6, 4, 2});
		shadowOf((Activity) home).receiveResult(choose, Activity.RESULT_OK, made);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Conversation.isSecretMode());
		// The tab's icon changes with the mode.
		ImageView icon = (ImageView) messagesTab.findViewById(R.id.tab_icon);
		assertEquals(R.drawable.ic_tab_messages_secret, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Long-press again leaves secret mode; the next entry asks for the password chosen.
		messagesTab.performLongClick();
		assertFalse(Conversation.isSecretMode());
		assertEquals(R.drawable.ic_tab_messages, shadowOf(icon.getDrawable()).getCreatedFromResId());
		messagesTab.performLongClick();
		Intent ask = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		assertEquals(EnhancedPasswordInputActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(made.getStringExtra("password").hashCode(), ask.getIntExtra("correct_password", 0));
		shadowOf((Activity) home).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("verify_result", false));
		assertFalse(Conversation.isSecretMode());
		shadowOf((Activity) home).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("verify_result", true));
		assertTrue(Conversation.isSecretMode());

		// Ten minutes on, the session timer's task ends it.
		TimedActionCache timers = TimedActionCache.getInstance(app);
		List<ActionEntry> session = timers.queryByAction("action_secret_sesstion");
		for (int i = 0; i < 250 && session.isEmpty(); i++) {
			Thread.sleep(20);
			session = timers.queryByAction("action_secret_sesstion");
		}
		assertEquals(1, session.size());
		long left = session.get(0).getEndTime() - System.currentTimeMillis();
		assertTrue(String.valueOf(left), left > 590000 && left <= 600000);
		Map<?, ?> scheduled = ReflectionHelpers.getField(timers, "scheduledTasks");
		((TimerTask) scheduled.values().iterator().next()).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Conversation.isSecretMode());
	}
}
