package org.ralvoto.messages.widget;

import android.view.View;

/**
 * Forwards a click on an event row to ContactDetailItemView.showDatePicker.
 */
final class DetailItemClickListener implements View.OnClickListener {
  
  final ContactDetailItemView detailView;

  DetailItemClickListener(ContactDetailItemView detailView) {
    this.detailView = detailView;
  }

  @Override public final void onClick(final View view) {
    ContactDetailItemView.showDatePicker(detailView);
  }
}
