package org.ralvoto.messages.widget;

import android.view.View;

/**
 * Forwards a click on the add row of a contact detail category to the category view, which adds an empty item.
 */
final class ContactDetailCategoryClickListener implements View.OnClickListener {
    final ContactDetailItemCategoryView contactDetailItemCategoryView;

    ContactDetailCategoryClickListener(
            ContactDetailItemCategoryView contactDetailItemCategoryView) {
        this.contactDetailItemCategoryView = contactDetailItemCategoryView;
    }

    @Override
    public void onClick(View paramView) {
        ContactDetailItemCategoryView.addNewItem(this.contactDetailItemCategoryView);
    }
}
