package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.util.MessageUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Choose when online files are received (always / never / on Wi-Fi). */
@RunWith(AppTestRunner.class)
public class ReceiveOnlineFilesJobTest {

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ReceiveOnlineFileChioceActivity choose(int position) {
		ReceiveOnlineFileChioceActivity activity = Robolectric.buildActivity(ReceiveOnlineFileChioceActivity.class).setup().get();
		ListView list = findList(activity.getWindow().getDecorView());
		assertNotNull(list);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertEquals(101, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void choiceDecidesWhetherOnlineFilesAreReceived() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue("default: always", MessageUtils.shouldReceiveOnlineFiles(app));
		choose(1);
		assertFalse("never", MessageUtils.shouldReceiveOnlineFiles(app));
		choose(2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse("Wi-Fi only, no Wi-Fi", MessageUtils.shouldReceiveOnlineFiles(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue("Wi-Fi only, on Wi-Fi", MessageUtils.shouldReceiveOnlineFiles(app));
		choose(0);
		assertTrue("always", MessageUtils.shouldReceiveOnlineFiles(app));
	}
}
