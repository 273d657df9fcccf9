/*
 * TextWatcher attached to a BasicSlideEditorView. Only onTextChanged reacts, and only while the
 * editor is enabled and has a non-null marker.
 */
package org.ralvoto.messages.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SlideEditorTextWatcher implements TextWatcher {

	final BasicSlideEditorView editorView;

	SlideEditorTextWatcher(final BasicSlideEditorView basicSlideEditorView) {
		this.editorView = basicSlideEditorView;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Intentionally empty
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (this.editorView.enabled && this.editorView.marker != null) {
			s.toString();
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Intentionally empty
	}
}
