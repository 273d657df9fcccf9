package org.ralvoto.messages;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's activity answers getCurrentFocus from a note that only a test sets, so the app's
 * own calls find no focused view; Android answers with the view that has the focus in the
 * activity's window. This shadow (named in robolectric.properties) hands the call back to
 * Android's own code.
 */
@Implements(Activity.class)
public class RealFocus extends ShadowActivity {
	@RealObject Activity real;

	@Implementation
	protected View getCurrentFocus() {
		return reflector(ActivityReflector.class, real).getCurrentFocus();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		View getCurrentFocus();
	}
}
