/*
 * Binds a section view for a list position and reports position offsets.
 */
package org.ralvoto.messages.widget;

import android.view.View;

public interface SectionListCallback {
	void bindSectionView(View view, int position);

	int getPositionOffset(int position);
}
