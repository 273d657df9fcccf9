/*
 * Shows gift records as list rows. Each row shows the gift's name, the total price, the quantity,
 * the formatted creation time and the owner's name and avatar. Gift details come from a map keyed
 * by gift id, and owner details come from MessageStore keyed by owner id. Both the list and the
 * map are replaced through setData. A tap on an owner's avatar is handled by ItemClickListener.
 * openPersonalActivity starts AccPersonalActivity from the adapter's context.
 */
package org.ralvoto.messages.acc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;

import java.util.ArrayList;
import java.util.Map;

import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.GiftRecord;
import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages7.R;

/**
 * Each row is a GiftRecord, and its display data is joined from userMap and MessageStore at bind
 * time.
 */
public final class GiftListAdapter extends BaseAdapter {
    final Context context;
    final MessageStore accManager;
    private final Typeface typeface;
    /**
     * GiftRecord entries, one per row.
     */
    private ArrayList gifts;
    /**
     * Maps a gift id to a GiftInfo, which supplies the gift's name and unit price.
     */
    private Map userMap;

    /**
     * Starts AccPersonalActivity with the given mucJid and nick_id. The adapter argument supplies
     * the context the intent is started from.
     */
    static void openPersonalActivity(GiftListAdapter adapter, String mucJid, String nickId) {
        Intent intent = new Intent(adapter.context, AccPersonalActivity.class);
        intent.putExtra("mucJid", mucJid);
        intent.putExtra("nick_id", nickId);
        adapter.context.startActivity(intent);
    }

    public GiftListAdapter(Context context, ArrayList gifts, Map userMap) {
        this.context = context;
        this.gifts = gifts;
        this.userMap = userMap;
        this.accManager = MessageStore.getInstance(this.context);
        this.typeface = DisplayUtil.getLightTypeface(this.context);
    }

    /**
     * Replaces both the records and the map together. Nothing here refreshes the list.
     */
    public final void setData(ArrayList gifts, Map userMap) {
        this.gifts = gifts;
        this.userMap = userMap;
    }

    @Override
    public final int getCount() {
        return gifts.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the GiftRecord itself, unlike the position-only getItemId.
        return gifts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.euc_receiver_or_sent_gifts_item, null);
            holder = new ViewHolder();
            // The holder field names do not follow the view ids. For example, title is the view
            // with id gift_item_icon, date shows the owner name, and sender shows the creation
            // time.
            holder.title = ((TextView) convertView.findViewById(R.id.gift_item_icon));
            holder.avatar = ((ImageView) convertView.findViewById(R.id.gift_item_arrow));
            holder.thumbnail = ((ImageView) convertView.findViewById(R.id.gift_item_owner_icon));
            holder.date = ((TextView) convertView.findViewById(R.id.gift_item_owner_name));
            holder.status = ((TextView) convertView.findViewById(R.id.gift_item_price));
            holder.body = ((TextView) convertView.findViewById(R.id.gift_item_quantity));
            holder.sender = ((TextView) convertView.findViewById(R.id.gift_item_create_time));
            holder.date.setTypeface(this.typeface);
            holder.status.setTypeface(this.typeface);
            holder.body.setTypeface(this.typeface);
            holder.sender.setTypeface(this.typeface);

            // The arrow drawable and both margins are set only at inflation, because a recycled
            // row keeps them.
            ImageView arrowIcon = holder.avatar;
            Drawable arrowDrawable = IconDrawables.createTitleArrowDrawable(this.context);
            arrowIcon.setBackgroundDrawable(arrowDrawable);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowIcon.getLayoutParams();
            arrowParams.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            iconParams.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiftRecord record = (GiftRecord) this.gifts.get(position);
        // The GiftInfo is looked up by the record's gift id. It supplies the name and unit price
        // used below.
        GiftInfo info = (GiftInfo) this.userMap.get(record.getGiftId());
        if (info != null && DebugLog.enabled) {
            Log.d("jdoe", "getView gift.name()=" + info.getName() + "  createTime " + record.getCreateTime());
        }

        if (record != null) {
            TextView timeView = holder.sender;
            Context senderContext = this.context;
            // The creation time is formatted by MessageUtils2.formatLocalDate before display.
            timeView.setText(MessageUtils2.formatLocalDate(record.getCreateTime()));
        }

        holder.title.setText(info.getName());
        EmojiManager.getInstance().insertEmojiSpans(holder.title);

        // The total price is the unit price times the quantity. For example, price 20 and quantity
        // 3 give 60, which is passed as text into em_total_price.
        int price = info.getPrice() * record.getQuantity();
        holder.status.setText(this.context.getResources().getString(R.string.em_total_price, String.valueOf(price)));
        String qtyStr = this.context.getResources().getString(R.string.em_gift_quantity, String.valueOf(record.getQuantity()));
        holder.body.setText(qtyStr);

        String ownerId = record.getOwnerId();
        // A null occupant leaves the owner name, avatar and listener in the cleared state set just
        // below.
        RoomOccupant occupant = this.accManager.getOccupantByOccupantId(ownerId);
        // The owner name, avatar and click listener are reset first, so a recycled row does not
        // keep the previous owner's values.
        holder.date.setText("");
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setOnClickListener(null);
        if (occupant != null) {
            holder.date.setText(occupant.getOccupantName());

            String iconPath = occupant.getIcon();
            if (!TextUtils.isEmpty(iconPath)) {
                AvatarLoader.getInstance(this.context).displayAvatar(iconPath, holder.thumbnail, null);
                // The listener is attached only when an icon path exists.
                holder.thumbnail.setOnClickListener(new ItemClickListener(this, occupant, ownerId));
            }
        }

        return convertView;
    }
}
