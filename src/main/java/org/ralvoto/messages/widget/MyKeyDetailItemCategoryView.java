/*
 * A vertical container for one category of a key's detail entries: user IDs for EMAIL, subkeys for
 * IM and other keys for KEYS. setData stores the activity, data group and handler, then builds one
 * MyKeyDetailItemView per element of the list chosen by the category, adding an add-entry row
 * first when the activity is in edit mode. addEntry appends a blank user ID row for EMAIL or hands
 * the IM case to the handler, and removeView hides the container once it is empty. The activity
 * must be a MyKeyDetailActivity, since addAddButton casts it.
 */
package org.ralvoto.messages.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ralvoto.messages.activity.MyKeyDetailActivity;
import org.ralvoto.messages.contact.PgpUserId;
import org.ralvoto.messages.contact.AttachmentGroup;
import org.ralvoto.messages7.R;

/**
 * 个人密钥管理容器
 *
 */
public class MyKeyDetailItemCategoryView extends LinearLayout {
    /**
     * One of the constants below; it picks both the data list and the add-row label, and PHONE has
     * no branch, so setData adds nothing for it.
     */
    int category = 0;

    public final static int PHONE = 0;
    public final static int EMAIL = 1;
    public final static int KEYS = 2;
    public final static int IM = 3;

    Activity activity;
    AttachmentGroup keyDetailData;
    /**
     * Receives message 1 when an IM entry is requested, leaving that addition to the handler's
     * owner.
     */
    Handler handler;

    // Adds a new editable entry for this category, or asks the handler to add one for IM.
    void addEntry() {
        // In edit mode the add button is the first child, so the new entry is appended at the end
        // and its position equals its one-based display number; index 0 is bumped to 1.
        int index = getChildCount();
        switch (category) {
            case EMAIL: {
                // The blank PgpUserId is appended to the shared data first, so the new view's data
                // index is size - 1; for example, with 2 user IDs the new one is index 2.
                PgpUserId attachment = new PgpUserId();
                keyDetailData.attachments.add(attachment);
                // In edit mode, with the add row and two entries present, getChildCount is 3, so
                // the row is inserted at position 3 and numbered 3.
                addView(new MyKeyDetailItemView(activity, true, category, keyDetailData, null, index, -1,
                        keyDetailData.attachments.size() - 1), index == 0 ? index + 1 : index);
                break;
            }
            case IM:
                handler.sendEmptyMessage(1);
                break;
        }
    }

    public MyKeyDetailItemCategoryView(Context context) {
        super(context);
    }

    public MyKeyDetailItemCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View view) {
        super.addView(view);
    }

    /**
     * Hides the container once its last child is removed.
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);

        if (getChildCount() <= 0) {
            setVisibility(View.GONE);
        }
        int category = this.category;
        if (getChildCount() == 1) {
            View lastItem = getChildAt(0);
            View btnAdd = lastItem.findViewById(R.id.add_item_right);
        }  else if (getChildCount() == 0) {

        }
    }


    /**
     * Must run before addEntry or addAddButton, which both use the activity and data stored here;
     * in edit mode the background is set to color 0, which is fully transparent.
     */
    public void setData(Activity activity,int category, AttachmentGroup keyDetailData,
            boolean isEdit,String longMessage, Handler handler, String IMType, ItemCallback imCallBack) {
        this.activity = activity;
        this.category = category;
        this.keyDetailData = keyDetailData;
        this.handler = handler;
        if(isEdit) {
            setBackgroundColor(0);
        }

        switch (this.category) {
            case EMAIL: {
                addAddButton();

                List list = keyDetailData.attachments;
                if (list != null) {
                    int i = 0;
                    int size = list.size();
                    if (size > 0) {
                        setVisibility(View.VISIBLE);
                    }
                    for (Object entry : list) {

                        // Arguments are evaluated left to right, so on the first pass this passes
                        // 1, size and 0, then i becomes 1.
                        MyKeyDetailItemView entryView = new MyKeyDetailItemView(activity,isEdit,EMAIL, keyDetailData,longMessage,i + 1, size, i++);
                        addView(entryView);
                    }
                }
                break;
            }

            case IM: {
                addAddButton();
                List list = keyDetailData.videos;
                if (list != null) {
                    int i = 0;
                    int size = list.size();
                    if (size > 0) {
                        setVisibility(View.VISIBLE);
                    }
                    for (Object entry : list) {
                        MyKeyDetailItemView entryView = new MyKeyDetailItemView(activity,isEdit,category,keyDetailData,longMessage, i + 1, size, i++);
                        addView(entryView);
                    }
                }
                break;
            }
            // Key rows are built only outside edit mode, and each row gets imCallBack.
            case KEYS:
                if(!isEdit) {
                    addAddButton();
                    List list = keyDetailData.others;
                    if (list != null) {
                        int i = 0;
                        int size = list.size();
                        if (size > 0) {
                            setVisibility(View.VISIBLE);
                        }
                        for (Object entry : list) {
                            MyKeyDetailItemView entryView = new MyKeyDetailItemView(activity,isEdit,KEYS,keyDetailData,longMessage, i + 1, size, i++);
                            entryView.setCallBack(imCallBack);
                            addView(entryView);
                        }
                    }
                }
                break;
        }

    }

    /**
     * The label is set only for EMAIL and IM; the row is attached and the container made visible
     * only when the activity reports edit mode, so otherwise the inflated row is discarded.
     */
    void addAddButton() {
        LinearLayout btnAdd = (LinearLayout) View.inflate(activity, R.layout.my_key_item_display_add, null);
        btnAdd.setOnClickListener(new CategoryClickListener(this));
        TextView tvTypeName = (TextView) btnAdd.findViewById(R.id.tv_add_type);
        switch (category) {
            case EMAIL:
                tvTypeName.setText(activity.getResources().getString(R.string.em_user_id));
                break;

            case IM:
                tvTypeName.setText(activity.getResources().getString(R.string.em_subkey));
                break;

        }

        //将addview添加在此容器的最底部
        if (((MyKeyDetailActivity) activity).getIsEdit()) {
            setVisibility(View.VISIBLE);
            addView(btnAdd);
        }
    }


}
