package org.ralvoto.messages;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Two calls that Robolectric answers otherwise than Android, handed back to Android's ways (these
 * shadows are named in robolectric.properties).
 */
public final class RealHost {

	private RealHost() {
	}

	/**
	 * Robolectric's activity answers getCurrentFocus from a note that only a test sets, so the app's
	 * own calls find no focused view; Android answers with the view that has the focus in the
	 * activity's window.
	 */
	@Implements(Activity.class)
	public static class Focus extends ShadowActivity {
		@RealObject Activity real;

		@Implementation
		protected View getCurrentFocus() {
			return reflector(ActivityReflector.class, real).getCurrentFocus();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		View getCurrentFocus();
	}

	/**
	 * A change of a uri also reaches, on Android, the observers of the uris under it (a thread's
	 * messages when the app tells of all messages); Robolectric tells only those of the uri and
	 * of the uris above it.
	 */
	@Implements(ContentResolver.class)
	public static class Notify extends ShadowContentResolver {
		@Implementation
		protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
			super.notifyChange(uri, observer, flags);
			String above = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/$", "") + "/";
			List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
			for (Object entry : entries) {
				Uri under = ReflectionHelpers.getField(entry, "uri");
				ContentObserver told = ReflectionHelpers.getField(entry, "observer");
				if (told != observer && String.valueOf(under.getAuthority()).equals(String.valueOf(uri.getAuthority()))
						&& String.valueOf(under.getPath()).startsWith(above)) {
					told.dispatchChange(false, under);
				}
			}
		}
	}
}
