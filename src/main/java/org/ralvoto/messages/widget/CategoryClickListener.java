package org.ralvoto.messages.widget;

import android.view.View;

/**
 * Click listener on sub detail item in edit mode.
 * 
 ******************************************************************************/
final class CategoryClickListener implements View.OnClickListener {

	/** keyring sub key detail item view entity */
	final MyKeyDetailItemCategoryView owner;

	/**
	 * Constructor with single parameter
	 * 
	 * @param category
	 *            MyKeyDetailItemCategoryView entity
	 */
	CategoryClickListener(MyKeyDetailItemCategoryView category) {
		owner = category;
	}

	/**
	 * On click listener for add button
	 * 
	 * @param view
	 *            current view
	 */
	public void onClick(View view) {
		// A click on the add button adds a new entry of the owner's category.
		owner.addEntry();
	}

}
