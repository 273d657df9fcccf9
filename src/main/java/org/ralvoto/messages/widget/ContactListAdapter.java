/*
 * Adapts the composer's contactList to the rows of the contacts bar list. The list is read on
 * every call, so notifyDataSetChanged is enough after it changes. Each row shows a name or number,
 * and its call, video and detail buttons share the composer's itemClickListener. That listener
 * tells them apart by the position stored under each button's own tag id.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages7.R;

final class ContactListAdapter extends BaseAdapter {
  
  final ComposeTitleController composer;

  ContactListAdapter(ComposeTitleController composer) {
    this.composer = composer;
  }

  @Override
  public final int getCount() {
      // A null list shows as an empty list instead of failing.
      return composer.contactList == null ? 0 : composer.contactList.size();
  }
  
  @Override
  public final Object getItem(final int position) {
      return composer.contactList == null ? null : composer.contactList.get(position);
  }

  @Override
  public final long getItemId(final int position) {
      return position;
  }

  @Override
  public final View getView(final int position, View convertView, final ViewGroup parent) {
      final ContactViewHolder holder;

      // Rows are inflated once and then recycled. The holder kept in the row's tag avoids
      // repeating the view lookups and listener setup.
      if (convertView == null) {
          convertView = composer.inflater.inflate(R.layout.navigation_contacts_item, null);
          holder = new ContactViewHolder(this);

          holder.nameOrNumberView = (TextView) convertView.findViewById(R.id.name_or_number);
          holder.callButton = (ImageButton) convertView.findViewById(R.id.call);
          holder.videoButton = convertView.findViewById(R.id.video);
          holder.detailButton = convertView.findViewById(R.id.detail);

          holder.callButton.setOnClickListener(composer.itemClickListener);
          holder.videoButton.setOnClickListener(composer.itemClickListener);
          holder.detailButton.setOnClickListener(composer.itemClickListener);

          convertView.setTag(holder);
      } else {
          holder = (ContactViewHolder) convertView.getTag();
      }

      // Positions are re-tagged on every bind, because a recycled row may now show a different
      // contact.
      holder.callButton.setTag(R.id.call, position);
      holder.videoButton.setTag(R.id.video, position);
      holder.detailButton.setTag(R.id.detail, position);

      final Contact c = (Contact)composer.contactList.get(position);
      final String nameString = c.getDisplayName();
      final String displayString = nameString == null ? c.getNumber() : nameString;
      holder.nameOrNumberView.setText(displayString);
      // Email addresses cannot be dialed, so their call button gets the pressed image and is
      // disabled; other rows re-enable it.
      if (MessageUtils.isEmailAddress(c.getNumber())) {
          holder.callButton.setImageResource(R.drawable.phone_pressed);
          holder.callButton.setEnabled(false);
      } else {
          holder.callButton.setImageResource(R.drawable.phone_selector);
          holder.callButton.setEnabled(true);
      }
      // The divider is hidden only on the last row, for example position 2 of 3 contacts. Other
      // rows set it visible again, since a recycled row may have had it hidden.
      if (position == composer.contactList.size() - 1)
          convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
      else
          convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
      return convertView;
  }
}
