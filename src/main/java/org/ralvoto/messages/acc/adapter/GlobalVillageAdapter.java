package org.ralvoto.messages.acc.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.adapter.GlobalVillageListItemView;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

/**
 * Lists communities. The plain form (one category of all communities) shows only the rooms it
 * is given. The sectioned form (communities tab) shows, by position: 0 caption, 1 local
 * community, 2 and 3 the English and Chinese system rooms, then the subscribed rooms (own and
 * visited), a sync progress row, a caption, the create row, the hot and recently updated rooms,
 * the all-communities row and a closing row.
 */
public class GlobalVillageAdapter extends BaseAdapter {

    private static final int HEADER_ROWS = 4;
    private static final int TYPE_ROOM = 0;
    private static final int TYPE_OTHER = 1;
    private static final int TYPE_LOADING = 2;

    final Context context;
    private final LayoutInflater inflater;
    private final boolean sectioned;
    private final Handler handler;

    private List items = new ArrayList();
    private List myRooms = new ArrayList();
    private List visitedRooms = new ArrayList();
    private List updatedRooms = new ArrayList();
    private List hotRooms = new ArrayList();

    private boolean loading;
    private View loadingView;

    public GlobalVillageAdapter(Context context) {
        this(context, false, null);
    }

    public GlobalVillageAdapter(Context context, boolean sectioned, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sectioned = sectioned;
        this.handler = handler;
    }

    public void setItems(List items) {
        this.items = items != null ? items : new ArrayList();
    }

    /**
     * Sets the four lists of the communities tab; a null list counts as empty.
     */
    public void setData(List my, List visit, List lastUpdate, List hot) {
        myRooms = my != null ? my : new ArrayList();
        visitedRooms = visit != null ? visit : new ArrayList();
        updatedRooms = lastUpdate != null ? lastUpdate : new ArrayList();
        hotRooms = hot != null ? hot : new ArrayList();
    }

    /**
     * Empties the lists. It may be called off the UI thread, so the change is posted to the
     * handler, where it runs before any later result of the same load.
     */
    public void clearData() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                myRooms = new ArrayList();
                visitedRooms = new ArrayList();
                updatedRooms = new ArrayList();
                hotRooms = new ArrayList();
                notifyDataSetChanged();
            }
        });
    }

    public int getSubscribedCount() {
        return myRooms.size() + visitedRooms.size();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (!sectioned) {
            return items.size();
        }
        // headers, subscribed, progress, caption, create, hot, updated, all, closing row
        return HEADER_ROWS + getSubscribedCount() + 3 + hotRooms.size() + updatedRooms.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (!sectioned) {
            return position < items.size() ? items.get(position) : null;
        }
        int index = position - HEADER_ROWS;
        if (index < 0) {
            return null;
        }
        if (index < myRooms.size()) {
            return myRooms.get(index);
        }
        index -= myRooms.size();
        if (index < visitedRooms.size()) {
            return visitedRooms.get(index);
        }
        // progress, caption and create rows
        index -= visitedRooms.size() + 3;
        if (index < 0) {
            return null;
        }
        if (index < hotRooms.size()) {
            return hotRooms.get(index);
        }
        index -= hotRooms.size();
        if (index < updatedRooms.size()) {
            return updatedRooms.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (!sectioned) {
            return TYPE_ROOM;
        }
        if (position == HEADER_ROWS + getSubscribedCount()) {
            return TYPE_LOADING;
        }
        if (position == 2 || position == 3 || getItem(position) instanceof ChatMessage) {
            return TYPE_ROOM;
        }
        return TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_LOADING) {
            return getLoadingView();
        }
        if (type == TYPE_OTHER) {
            return getOtherView(position, convertView, parent);
        }
        GlobalVillageListItemView item = convertView instanceof GlobalVillageListItemView
                ? (GlobalVillageListItemView) convertView
                : (GlobalVillageListItemView) inflater.inflate(R.layout.euc_global_village_list_item, parent, false);
        item.setmPosition(position);
        Object room = getItem(position);
        if (sectioned && position == 2) {
            bindSystemRoom(item, false);
        } else if (sectioned && position == 3) {
            bindSystemRoom(item, true);
        } else {
            bindRoom(item, (ChatMessage) room);
        }
        // Only subscribed rooms of the communities tab can be swiped open to delete them.
        boolean deletable = sectioned && position >= HEADER_ROWS
                && position < HEADER_ROWS + getSubscribedCount();
        item.setTounchEnable(deletable);
        if (sectioned && handler != null) {
            item.bindView(handler, room instanceof ChatMessage ? (ChatMessage) room : null);
        }
        return item;
    }

    private View getLoadingView() {
        if (loadingView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(new ProgressBar(context));
            loadingView = layout;
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        return loadingView;
    }

    private View getOtherView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.euc_global_village_other_item, parent, false);
        TextView caption = (TextView) view.findViewById(R.id.communities_cap_item);
        View row = view.findViewById(R.id.communities_other_item);
        TextView title = (TextView) view.findViewById(R.id.communities_title_text);
        int subscribedEnd = HEADER_ROWS + getSubscribedCount();
        int textId;
        boolean isCaption;
        if (position == 0) {
            textId = R.string.em_acc_list_title;
            isCaption = true;
        } else if (position == 1) {
            textId = R.string.em_acc_title_choose_local_community;
            isCaption = false;
        } else if (position == subscribedEnd + 1) {
            textId = R.string.em_gc_ralvoto_user_community;
            isCaption = true;
        } else if (position == subscribedEnd + 2) {
            textId = R.string.em_gc_create_acc;
            isCaption = false;
        } else if (position == getCount() - 2) {
            textId = R.string.em_all_communities;
            isCaption = false;
        } else {
            // closing row
            textId = 0;
            isCaption = true;
        }
        caption.setVisibility(isCaption ? View.VISIBLE : View.GONE);
        row.setVisibility(isCaption ? View.GONE : View.VISIBLE);
        if (isCaption) {
            // the list's title names the language whose communities it lists
            caption.setText(textId == 0 ? "" : context.getString(textId,
                    AccHelper.getLanguageName(context, MessageUtils2.getLanguage(context))));
        } else {
            title.setText(textId);
        }
        return view;
    }

    private void bindSystemRoom(GlobalVillageListItemView item, boolean isZh) {
        ImageView icon = (ImageView) item.findViewById(R.id.global_village_item_icon);
        TextView name = (TextView) item.findViewById(R.id.global_village_item_name);
        TextView group = (TextView) item.findViewById(R.id.global_village_item_categroy);
        TextView subject = (TextView) item.findViewById(R.id.global_village_item_subject);
        item.findViewById(R.id.global_village_item_online_users).setVisibility(View.GONE);
        item.findViewById(R.id.global_village_item_unread_icon).setVisibility(View.GONE);
        name.setText(isZh ? R.string.em_acc_default_name_zh : R.string.em_acc_default_name_en);
        subject.setText(isZh ? R.string.em_acc_default_subject_zh : R.string.em_acc_default_subject_en);
        group.setText(AccHelper.getLanguageName(context, isZh ? "CN" : "en") + "/"
                + context.getString(R.string.em_gc_create_acc_category_system));
        icon.setImageResource(R.drawable.acc_defaul_group_user);
    }

    private void bindRoom(GlobalVillageListItemView item, ChatMessage room) {
        ImageView icon = (ImageView) item.findViewById(R.id.global_village_item_icon);
        TextView name = (TextView) item.findViewById(R.id.global_village_item_name);
        TextView group = (TextView) item.findViewById(R.id.global_village_item_categroy);
        TextView subject = (TextView) item.findViewById(R.id.global_village_item_subject);
        item.findViewById(R.id.global_village_item_online_users).setVisibility(View.GONE);
        item.findViewById(R.id.global_village_item_unread_icon).setVisibility(View.GONE);
        icon.setImageResource(R.drawable.acc_defaul_group_user);
        if (room == null) {
            name.setText("");
            group.setText("");
            subject.setText("");
            return;
        }
        // Category and keywords are looked up once and kept on the room, as the profile page does.
        String categoryName = room.getRemark();
        if (categoryName == null) {
            categoryName = AccHelper.getLanguageName(context, room.getDisplayName());
            room.setRemark(categoryName);
        }
        String keywords = room.getExtraData();
        if (keywords == null) {
            keywords = AccHelper.getTranslation(context, room.getPlainText());
            room.setExtraData(keywords);
        }
        name.setText(room.getJid());
        group.setText(categoryName + "/" + keywords);
        subject.setText(room.getTo());
        if (!TextUtils.isEmpty(room.getFrom())) {
            AvatarLoader.getInstance(context).displayAvatar(room.getFrom(), icon, null);
        }
    }
}
