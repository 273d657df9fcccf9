/*
 * Shows ThreadSummary entries as key rows: a name, a second line, an optional line built from the
 * entry's messages, and, for entries with unreadCount 1, a star that marks the stored default
 * master key. setItems must be called before the list asks for a count, because items starts null;
 * it also builds the arrow drawable that every row's detail button uses as its background. Star
 * clicks go to a KeyFavoriteClickListener, which posts to the handler given by setHandler.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import cn.belrotor.ioslikeui.display.IconDrawables;
import org.ralvoto.messages.contact.ThreadSummary;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class PgpKeyAdapter extends BaseAdapter {
  
  /* Input Data ... */ 
  public List items;

  // The context.        
  final Context context;

  protected final LayoutInflater inflater;

  /**
   * Receives the 10005 message sent when the default key changes; it stays null until setHandler
   * is called.
   */
  Handler handler = null;

  private BitmapDrawable background;

  /**
   * Full row height in pixels; rows without a link line use 75% of it.
   */
  private final int itemHeight;

  public PgpKeyAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    
    itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.conversation_list_item_height);
  }

  public final void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * Set data
   * @param items
   */
  public final void setItems(List items) {
    this.items = items;
    this.background = IconDrawables.createTitleArrowDrawable(this.context);
  }

  /**
   * Empties the stored list in place, so the caller's list object is emptied too; a null list is
   * left as it is.
   */
  public final void clear() {
    if(this.items != null) {
      this.items.clear();
    }
  }
    
  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View contentView, ViewGroup vg) {

    PgpKeyViewHolder listHolder = null;
    // A recycled view is reused only when it is a PGPKeyListItem; any other view is replaced by a
    // fresh inflate with a new holder.
    if(contentView == null || !(contentView instanceof PGPKeyListItem)) {
      contentView = this.inflater.inflate(R.layout.pgp_key_search_list_item, null);
      listHolder = new PgpKeyViewHolder(this);
      listHolder.nameView = (TextView) contentView.findViewById(R.id.key_name);
      listHolder.emailView = (TextView) contentView.findViewById(R.id.key_email);
      listHolder.linkView = (TextView) contentView.findViewById(R.id.key_link);
      listHolder.linkIconView = contentView.findViewById(R.id.key_link_icon);
      listHolder.detailButton = (ImageView) contentView.findViewById(R.id.btn_to_detail);
      listHolder.masterKeyIcon = (ImageView) contentView.findViewById(R.id.img_def_master_key);
      listHolder.clickArea = (LinearLayout) contentView.findViewById(R.id.click_area);
      contentView.setTag(listHolder);
    } else {
      listHolder = (PgpKeyViewHolder) contentView.getTag();
    }

    // Set on every bind, so each row shows the drawable built by the most recent setItems.
    listHolder.detailButton.setBackgroundDrawable(this.background);

    ThreadSummary item = (ThreadSummary)this.items.get(position);

    // A null address or a null snippet shows the unknown string in its place.
    if (item.address == null) {
      listHolder.nameView.setText(R.string.unknown);
    } else {
      listHolder.nameView.setText(item.address);
    }

    if (item.snippet == null) {
      listHolder.emailView.setText(R.string.unknown);
    } else {
      String keyIds = item.snippet;
      listHolder.emailView.setText(keyIds);
    }

    // Looked up on every bind, because the holder does not keep it.
    RelativeLayout itemContent = (RelativeLayout) contentView.findViewById(R.id.key_item_content);
    int messageCount = item.messages.size();

    // Each message is followed by a space, so two entries A and B give "A B ", and the row takes
    // full height. With no messages the link views are hidden and a 96-pixel height becomes 72.
    if (messageCount > 0) {
      String folderName = "";
      for (int i = 0; i < messageCount; i++) {
        folderName += item.messages.get(i) + " ";
      }
      listHolder.linkView.setText(folderName);
      itemContent.getLayoutParams().height = itemHeight;
      listHolder.linkView.setVisibility(View.VISIBLE);
      listHolder.linkIconView.setVisibility(View.VISIBLE);
    } else {
      itemContent.getLayoutParams().height = (int)(this.itemHeight * 0.75F) ;
      listHolder.linkView.setVisibility(View.GONE);
      listHolder.linkIconView.setVisibility(View.GONE);
    }

    // items with a count of 1 can be chosen as the default master key
    int iconId;
    // The star and its margin appear only when unreadCount is 1, and the star is filled when the
    // stored default id equals this entry's timestamp. A new listener is set on each bind so it
    // refers to the current item.
    if(item.unreadCount == 1) {
      long defaultKeyId = MessageUtils2.getDefaultMasterKeyId(context);
      if(defaultKeyId == item.timestamp) {
        iconId = R.drawable.favorite_default;
      }else {
        iconId = R.drawable.not_favorite_fault;
      }

      listHolder.clickArea.setVisibility(View.VISIBLE);
      listHolder.masterKeyIcon.setImageResource(iconId);
      listHolder.clickArea.setOnClickListener(new KeyFavoriteClickListener(this, item));

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)listHolder.nameView.getLayoutParams();
      layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left);
      layoutParams = (RelativeLayout.LayoutParams)listHolder.emailView.getLayoutParams();
      layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left);
      layoutParams = (RelativeLayout.LayoutParams)listHolder.linkIconView.getLayoutParams();
      layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left);
    }else {
      listHolder.clickArea.setVisibility(View.GONE);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)listHolder.nameView.getLayoutParams();
      layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.msg_form_left_margin);
      layoutParams = (RelativeLayout.LayoutParams)listHolder.emailView.getLayoutParams();
      layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.msg_form_left_margin);
      layoutParams = (RelativeLayout.LayoutParams)listHolder.linkIconView.getLayoutParams();
      layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.msg_form_left_margin);
    }

    return contentView;
  }
}
