package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A group of settings rows as on iOS: an optional title above, the rows on white, and an
 * optional description below. The container shows the list it is given, so changes made to the
 * rows or the list appear on the next updateListView or refresSettingsUI.
 */
public class IosLikeListContainer extends LinearLayout {

    private final Context context;
    private final TextView titleView;
    private final ListView listView;
    private final TextView descriptionView;
    private SettingListAdapter adapter;

    public IosLikeListContainer(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        int margin = IosLikeConstant.ITEM_LEFT_MARGIN;

        titleView = newLabel(context, margin);
        titleView.setPadding(margin, 0, margin, IosLikeConstant.ITEM_TITLE_MARGIN);
        addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setDivider(new android.graphics.drawable.ColorDrawable(Color.rgb(0xc8, 0xc7, 0xcc)));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(Color.WHITE);
        listView.setVerticalScrollBarEnabled(false);
        addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        descriptionView = newLabel(context, margin);
        descriptionView.setPadding(margin, IosLikeConstant.ITEM_TITLE_MARGIN, margin, 0);
        addView(descriptionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView newLabel(Context context, int margin) {
        TextView label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        label.setTextColor(Color.rgb(0x6d, 0x6d, 0x72));
        label.setVisibility(View.GONE);
        return label;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Shows the given rows (SettingInfo objects); the list itself is kept, not copied.
     */
    public void genListView(List infos) {
        adapter = new SettingListAdapter(context, infos);
        listView.setAdapter(adapter);
        refresSettingsUI();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws the rows after their state or the list changed.
     */
    public void updateListView() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        IosLikeListView.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Lets every row's callback bring it up to date, then redraws.
     */
    public void refresSettingsUI() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.items.size(); i++) {
            Object item = adapter.items.get(i);
            if (item instanceof CommonSettingInfo && ((CommonSettingInfo) item).mCallback != null) {
                ((CommonSettingInfo) item).mCallback.updateStatus(context, (CommonSettingInfo) item, null);
            }
        }
        updateListView();
    }

    /**
     * Appends the given rows that are not shown yet.
     */
    public void addToListView(List infos) {
        if (adapter == null) {
            genListView(infos);
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            if (!adapter.items.contains(infos.get(i))) {
                adapter.items.add(infos.get(i));
            }
        }
        refresSettingsUI();
    }

    public void removeFromListView(List infos) {
        if (adapter == null) {
            return;
        }
        adapter.items.removeAll(infos);
        updateListView();
    }

    /**
     * Enables or greys out the row with the given id.
     */
    public void setItemIsEnable(String id, boolean enable) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.items.size(); i++) {
            SettingInfo info = (SettingInfo) adapter.items.get(i);
            if (info.getId() != null && info.getId().equals(id)) {
                info.mEnabled = enable;
            }
        }
        updateListView();
    }

    public void setItemTextBold(int position) {
        if (adapter == null || position < 0 || position >= adapter.items.size()) {
            return;
        }
        ((SettingInfo) adapter.items.get(position)).mBold = true;
        updateListView();
    }
}
