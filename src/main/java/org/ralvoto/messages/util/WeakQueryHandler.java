/*
 * AsyncQueryHandler that holds an owner object only weakly; getReference returns null if no owner
 * was set or if it has been garbage collected.
 */
package org.ralvoto.messages.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import java.lang.ref.WeakReference;

public class WeakQueryHandler extends AsyncQueryHandler {

	WeakReference mOwner;

	public WeakQueryHandler(ContentResolver cr) {
		super(cr);
	}

	public final void setReference(Object o) {
		mOwner = new WeakReference(o);
	}

	public final Object getReference() {
		if (mOwner != null) {
			return mOwner.get();
		}
		return null;
	}

}
