package org.ralvoto.messages.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Text field of a slide being edited; its changes are watched by SlideEditorTextWatcher while
 * enabled and someone (the marker) listens.
 */
public class BasicSlideEditorView extends LinearLayout {
    boolean enabled = true;
    UiMarker marker;

    public BasicSlideEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new SlideEditorTextWatcher(this));
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
