/*
 * Fills a list of room occupants. getView inflates or reuses a row, sets the action icons by
 * position, binds the occupant through bindItem and attaches five click listeners, which report
 * taps through the shared handler or open a profile. A row whose occupant has a nonzero flag also
 * starts an asynchronous ContactRequest, whose callback calls bindItem again with the loaded
 * occupant. The item list, gift map and delete switch are set from outside and read on each
 * getView. Items must therefore be set before the list asks for getCount.
 */
package org.ralvoto.messages.acc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mobi.ralvoto.emoji.EmojiManager;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.acc.cache.ContactRequest;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public final class ContactListAdapter extends BaseAdapter {
    final Context context;
    /**
     * Package-visible together with context, handler and mucJid so that the listener classes in
     * this package can read them.
     */
    final ContactsCache contactCache;
    final Handler handler;
    final String mucJid;
    private final AvatarLoader avatarLoader;
    private final Bitmap defaultAvatar;
    /**
     * Maps a rank value to a GiftInfo. It may stay null, and then no gift label is shown.
     */
    private Map gifts;
    /**
     * Occupants in display order. getCount and getView read it without a null check, so it has to
     * be set before the list is shown.
     */
    private List items;
    /**
     * Read only for rows after the first, and it takes effect on the next getView.
     */
    private boolean showDelete;

    public ContactListAdapter(Context context, String mucJid, Handler handler) {
        this.context = context;
        this.mucJid = mucJid;
        this.handler = handler;
        this.avatarLoader = AvatarLoader.getInstance(this.context);
        this.contactCache = ContactsCache.getInstance(this.context);
        this.defaultAvatar = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.euc_avatar);
    }

    public final void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public final void setGifts(Map receivedGifts) {
        this.gifts = receivedGifts;
    }

    public final List getItems() {
        return this.items;
    }

    public final void setItems(List newItems) {
        this.items = newItems;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position, not the occupant. Callers that need the occupant read it
        // from getItems().
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;

        if (convertView == null) {
            // The byte argument exists only to reach ViewHolder2's private constructor.
            holder = new ViewHolder2((byte) 0);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.acc_left_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.acc_left_item_icon_iv);
            holder.sexView = (ImageView) convertView.findViewById(R.id.acc_left_item_sex_iv);
            holder.privateView = (ImageView) convertView.findViewById(R.id.acc_left_item_private_iv);
            holder.atView = (ImageView) convertView.findViewById(R.id.acc_left_item_at_iv);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.acc_left_item_delete_iv);
            holder.disableView = (ImageView) convertView.findViewById(R.id.acc_left_item_disable_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.acc_left_item_name_tv);
            holder.ageView = (TextView) convertView.findViewById(R.id.acc_left_item_age_tv);
            holder.moodView = (TextView) convertView.findViewById(R.id.acc_left_item_mood_tv);
            holder.levelView = (TextView) convertView.findViewById(R.id.acc_left_my_level);
            holder.charmView = (TextView) convertView.findViewById(R.id.acc_left_my_charm);
            holder.giftView = (TextView) convertView.findViewById(R.id.acc_left_my_gift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // The gift label starts hidden. bindItem shows it again only when a matching gift exists.
        holder.giftView.setVisibility(View.INVISIBLE);

        // Row 0 gets no action icons. Every other row shows the disable, at and private icons, and
        // also the delete icon when showDelete is set. Each branch sets every icon explicitly, so
        // a recycled row does not keep the previous row's state.
        if (position == 0) {
            holder.disableView.setVisibility(View.GONE);
            holder.atView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.privateView.setVisibility(View.GONE);
        } else {
            holder.disableView.setVisibility(View.VISIBLE);
            holder.atView.setVisibility(View.VISIBLE);
            holder.privateView.setVisibility(View.VISIBLE);
            if (showDelete) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        }

        final RoomOccupant contact = (RoomOccupant) items.get(position);

        if (contact.getFlag() != 0) {
            // Rebinds the row once the occupant has been loaded
            final ContactRequest request = new ContactRequest(this.contactCache, contact);
            final ItemBindCallback callback = new ItemBindCallback(this, position, holder);
            request.loadAsync(callback);
        }

        // The row is bound at once with the list's occupant. If a request was started, its
        // callback binds the same holder and position again once the occupant is loaded.
        bindItem(position, holder, contact);

        // New listeners are made on every bind, so each one holds this row's occupant and position
        // rather than those of an earlier row that used the same view.
        holder.privateView.setOnClickListener(new ContactClickListener(this, contact));
        holder.atView.setOnClickListener(new NicknameClickListener(this, contact));
        holder.deleteView.setOnClickListener(new RemoveClickListener(this, contact, position));
        holder.disableView.setOnClickListener(new DisableToggleListener(this, contact, holder));
        holder.iconView.setOnClickListener(new OpenProfileClickListener(this, contact));

        return convertView;
    }

    /**
     * Writes one occupant into the holder. It is called from getView and from ItemBindCallback, so
     * it sets each view from the occupant alone.
     */
    final void bindItem(int position, ViewHolder2 holder, RoomOccupant occupant) {
        // setText with an int takes a string resource, so index 0 is a text resource and index 1 a
        // background resource. When index 0 is -1, the charm view is left as it was.
        final int[] charmArray = AccHelper.getCharmLevelIcons(occupant.getPriority());
        if (charmArray[0] != -1) {
            holder.charmView.setText(charmArray[0]);
            holder.charmView.setBackgroundResource(charmArray[1]);
        }

        holder.giftView.setVisibility(View.INVISIBLE);
        // A gift label needs a positive rank, a gift map that is set, and an entry for that rank.
        // EmojiManager then turns the name's emoji into spans.
        if (occupant.getRank() > 0 && this.gifts != null) {
            GiftInfo gift = (GiftInfo) this.gifts.get(occupant.getRank());
            if (gift != null) {
                holder.giftView.setText(gift.getName());
                EmojiManager.getInstance().insertEmojiSpans(holder.giftView);
                holder.giftView.setVisibility(View.VISIBLE);
            }
        }

        holder.nameView.setText(occupant.getOccupantName());
        holder.ageView.setText(occupant.getAge() + "");
        holder.moodView.setText(occupant.getMood());
        // For row 0 the room index is appended. For example, sort name "5" with role 3 gives "L-5
        // (3)". A role of 0 or less falls back to the index decoded from the occupant id.
        String levelText = occupant.getSortName();

        if (position == 0) {
            int roomIndex = occupant.getRole();
            if (roomIndex <= 0) {
                roomIndex = XmppUtils.decodeRoomIndex(occupant.getOccupantId());
            }

            levelText += " (" + roomIndex + ")";
        }

        holder.levelView.setText("L-" + levelText);

        // A visible occupant gets the undisable drawable and a hidden one gets the disable
        // drawable, matching DisableToggleListener.
        if (occupant.isVisible()) {
            holder.disableView.setBackgroundResource(R.drawable.acc_left_item_undisable);
        } else {
            holder.disableView.setBackgroundResource(R.drawable.acc_left_item_disable);
        }

        AccHelper.setSexIcon(holder.sexView, occupant.getCharacteristics());
        String icon = occupant.getIcon();
        // With no icon the default avatar is shown, so a recycled row does not keep another
        // occupant's picture.
        if (!TextUtils.isEmpty(icon)) {
            this.avatarLoader.displayAvatar(icon, holder.iconView, this.defaultAvatar);
        } else {
            holder.iconView.setImageBitmap(this.defaultAvatar);
        }
    }
}
