/*
 * Remembers the position given at construction and, on each click, asks the owning view to show
 * its menu for that position.
 */
package org.ralvoto.messages.widget;

import android.view.View;

/*******************************************************************************
 * On click listener to show popup menu for an item
 * 
 ******************************************************************************/
final class MenuClickListener implements View.OnClickListener {

	final MyKeyDetailItemView owner;

	final int position;

	MenuClickListener(MyKeyDetailItemView view, int positionNumber) {
		owner = view;

		position = positionNumber;
	}

	public void onClick(View v) {
		owner.showMenu(position);
	}

}
