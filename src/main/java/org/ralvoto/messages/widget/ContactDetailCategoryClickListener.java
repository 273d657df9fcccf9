package org.ralvoto.messages.widget;

import android.view.View;

/**
 * Forwards a click on a contact detail category row to the category view's own click handling.
 */
final class ContactDetailCategoryClickListener implements View.OnClickListener {
    final ContactDetailItemCategoryView contactDetailItemCategoryView;

    ContactDetailCategoryClickListener(
            ContactDetailItemCategoryView contactDetailItemCategoryView) {
        this.contactDetailItemCategoryView = contactDetailItemCategoryView;
    }

    @Override
    public void onClick(View paramView) {
        this.contactDetailItemCategoryView.doCategoryClick();
    }
}
