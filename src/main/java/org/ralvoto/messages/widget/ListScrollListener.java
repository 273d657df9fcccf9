package org.ralvoto.messages.widget;

import android.widget.AbsListView;

/**
 * An {@link AbsListView.OnScrollListener} with no additional methods.
 */
public interface ListScrollListener extends AbsListView.OnScrollListener {
}
