/*
 * Wraps the scroll listener a PopupWindow had installed. On each scroll it reads the window's
 * private anchor field by reflection, and it forwards the event only while that weak reference
 * exists and still holds a view.
 */
package org.ralvoto.messages.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

final class AnchorScrollListener implements
		ViewTreeObserver.OnScrollChangedListener {
	
	final SmartPopupWindow popup;
	
	final Field val$mAnchorField;
	final PopupWindow val$popupWindow;
	final OnScrollChangedListener val$originalListener;

	AnchorScrollListener(SmartPopupWindow popup, Field paramField,
			final PopupWindow popupWindow,
			final OnScrollChangedListener originalListener) {
		
		this.popup = popup;
		
		val$mAnchorField = paramField;
		val$popupWindow = popupWindow;
		val$originalListener = originalListener;
	}

	@Override
	public final void onScrollChanged() {

		try {

			WeakReference<View> mAnchor = (WeakReference<View>) val$mAnchorField.get(val$popupWindow);

			// A missing reference or a cleared view drops the event. If the field read is refused,
			// the stack trace is printed and the event is dropped as well.
			if (mAnchor != null) {
				if ((mAnchor.get() != null)) {
					val$originalListener.onScrollChanged();
				}
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
