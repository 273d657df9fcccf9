/*
 * Builds the silent-message settings screen: a fixed option list at the top, and below it a list
 * of silent contacts (message type 0) with a footer. Tapping the footer opens
 * `ContactsChoseActivity` under request code 1001. When that activity returns, the same list is
 * re-read and the adapter, list height and footer label are refreshed. The footer shows "new" when
 * the list is empty and "edit" otherwise.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListView;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.List;

import org.ralvoto.messages.adapter.SilentSecretAdapter;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class SettingSilentMessageActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private SettingsController settingsController;
    private ListView silentList;
    private SilentSecretAdapter contactsAdapter;
    /**
     * Request code for the contact chooser. A parameter with the same name shadows it in
     * `onActivityResult`, so it is read there as `this.requestCode`.
     */
    private final int requestCode = 1001;
    private TextView footerTopLine;
    private TextView footerCountText;
    private View footerView;



    /**
     * The top option list gets no click listener, so only the contacts list below it reacts to
     * taps.
     */
    @Override
    protected final void a() {
        setTitle(getResources().getString(R.string.em_setting_emessage_silent));
        settingsController = SettingsController.getInstance(this, R.array.settings_main_top, R.array.settings_end);

        IosLikeListContainer container = new IosLikeListContainer(this);
        container.genListView(settingsController.getSettingInfoList(R.array.not_in_contacts_option));
        container.setTitle(getResources().getString(R.string.em_desc_silent_from_contacts));
        addView(container);

        View contactsPanel = LayoutInflater.from(this).inflate(R.layout.setting_silent_message_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = IosLikeConstant.ITEM_TOP_MARGIN;

        addView(contactsPanel, params);

        // `init` finds its views through the activity, so the panel must be added before it runs.
        init(contactsPanel);
    }

    /**
     * Loads the type-0 list and builds the footer. It then fills the shared panel's title and
     * list, sizing the list to its rows plus one `TITLE_BAR_HEIGHT`, the footer's height.
     */
    public void init(View view){

        List list = MessageUtils.getMessagesByType(this, 0);
        footerView = LayoutInflater.from(this).inflate(R.layout.contacts_choose_footer_layout, null);
        footerView.setBackgroundResource(R.drawable.ioslike_listview_item_white);
        footerCountText = (TextView) footerView.findViewById(R.id.count_text);
        footerCountText.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
        footerTopLine = (TextView) footerView.findViewById(R.id.footer_top_line);
        // A null list falls into the "edit" branch. Only an empty list shows "new" and the
        // divider.
        if(list != null && list.size() == 0){
            footerCountText.setText(getResources().getString(R.string.em_general_new));
            footerTopLine.setVisibility(View.VISIBLE);
        }
        else{
            footerCountText.setText(getResources().getString(R.string.em_general_edit));
            footerTopLine.setVisibility(View.GONE);
        }
        footerCountText.setTextColor(Color.parseColor("#ff007aff"));
        footerCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        footerCountText.setGravity(Gravity.CENTER_VERTICAL);
        footerCountText.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, 0);

        TextView silentTitle = (TextView) findViewById(R.id.silent_title);
        silentTitle.setVisibility(View.VISIBLE);
        silentTitle.setText(getResources().getString(R.string.em_setting_emessage_silent));
        silentList = (ListView) findViewById(R.id.silent_list);
        silentList.setOnItemClickListener(this);
        silentList.setSelector(getResources().getDrawable(R.drawable.ioslike_listview_item));
        contactsAdapter = new SilentSecretAdapter(this, list, false, true);
        contactsAdapter.setLeftMargin(IosLikeConstant.ITEM_LEFT_MARGIN);
        silentList.addFooterView(footerView);
        silentList.setAdapter(contactsAdapter);
        IosLikeListView.setListViewHeightBasedOnChildren(silentList);
        silentList.getLayoutParams().height += IosLikeConstant.TITLE_BAR_HEIGHT;
    }

    /**
     * Contact rows are ignored. Only a tap on the footer opens the chooser, with type 0 to match
     * the list shown here.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        if(footerView == view){
            Intent intent = new Intent(this, ContactsChoseActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            scrollToTop(0,0);
        }
    }

    /**
     * Refreshes on any return from the chooser, whatever the result code or intent, so changes
     * saved there always show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(this.requestCode == requestCode){
            List list = MessageUtils.getMessagesByType(this, 0);
            if(list != null && list.size() == 0){
                footerCountText.setText(getResources().getString(R.string.em_general_new));
                footerTopLine.setVisibility(View.VISIBLE);
            }
            else{
                footerCountText.setText(getResources().getString(R.string.em_general_edit));
                footerTopLine.setVisibility(View.GONE);
            }
            contactsAdapter.setItems(list);
            contactsAdapter.notifyDataSetChanged();
            IosLikeListView.setListViewHeightBasedOnChildren(silentList);
            // Recomputes the height after new items are set, because the list is sized to fit its
            // contents rather than to scroll.
            silentList.getLayoutParams().height += IosLikeConstant.TITLE_BAR_HEIGHT;
        }
    }

    /**
     * Sets the same text on both title views and styles only the first, converting its pixel
     * dimension to the sp that `setTextSize` expects.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView t = (TextView) findViewById(R.id.title);
        t.setText(title);
        t.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        t.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

        TextView t2 = (TextView) findViewById(R.id.titleAlpha);
        t2.setText(title);
    }
}
