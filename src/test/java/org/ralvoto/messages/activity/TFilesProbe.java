package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TFilesProbe {

	private void tryStart(Class<? extends Activity> c, Intent i) {
		try {
			if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
			else i.setClass(RuntimeEnvironment.getApplication(), c);
			Robolectric.buildActivity(c, i).setup();
			System.out.println("PROBE OK " + c.getSimpleName());
		} catch (Throwable t) {
			System.out.println("PROBE FAIL " + c.getSimpleName() + " " + t);
			Throwable r = t; while (r.getCause() != null) r = r.getCause();
			System.out.println("PROBE ROOT " + r);
			StackTraceElement[] st = r.getStackTrace();
			for (int k = 0; k < Math.min(8, st.length); k++) System.out.println("PROBE   at " + st[k]);
		}
	}

	@Test
	public void probe() {
		PhoneStores.register();
		try {
			System.out.println("PROBE rnd " + new SecureRandom().nextInt());
		} catch (Throwable t) {
			System.out.println("PROBE rnd FAIL " + t);
			t.printStackTrace(System.out);
		}
		tryStart(MyCloudFileGroupActivity.class, null);
		tryStart(MyCloudFilesActivity.class, new Intent().putExtra("tag", "image").putExtra("type", 1));
		tryStart(ECloudFilesActivity.class, null);
		tryStart(ChangeCloudPasswordActivity.class, null);
		tryStart(MyLocalFilesActivity.class, null);
		tryStart(MyLocalImageGroupFilesActivity.class, null);
		tryStart(MyLocalMusicFilesActivity.class, null);
		tryStart(ShowLocalImageFlieActivity.class, null);
		tryStart(org.ralvoto.messages.ui.MyFilesActivity.class, null);
		tryStart(FilePropertyActivity.class, new Intent().putExtra("filename", "a.txt").putExtra("path", "/tmp/a.txt").putExtra("isfolder", false));
		tryStart(FileBrowseringSettingsActivity.class, null);
		tryStart(org.ralvoto.messages.ui.RenameActivity.class, new Intent().setData(Uri.parse("file:///tmp/a.txt")));
		tryStart(MyKeyringActivity.class, null);
		tryStart(MyKeysUserIdActivity.class, null);
		tryStart(GenerateKeyActivity.class, null);
		tryStart(ImportFromKeyServerActivity.class, null);
		tryStart(EnhancedPasswordPgpConfirmActivity.class, null);
		tryStart(DecryptEncFileActivity.class, new Intent().setData(Uri.parse("file:///tmp/a.enc")));
		tryStart(OtrAuthDialogActivity.class, new Intent().putExtra("targetJid", "bob@x").putExtra("question", "q?"));
	}
}
