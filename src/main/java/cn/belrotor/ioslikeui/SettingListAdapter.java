package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.widget.Ios7Arrow;

import java.util.List;

/**
 * Draws the rows of an IosLikeListContainer: icon, title, foot text and, by type, a switch, an
 * arrow or a check mark.
 */
final class SettingListAdapter extends BaseAdapter {

    private final Context context;
    final List items;

    SettingListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return ((SettingInfo) items.get(position)).mEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingInfo info = (SettingInfo) items.get(position);
        int margin = IosLikeConstant.ITEM_LEFT_MARGIN;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(DisplayUtil.scaleToScreen(context, 88));
        row.setPadding(margin, 0, margin, 0);
        row.setBackgroundColor(Color.WHITE);

        if (info.mIcon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(info.mIcon);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = margin / 2;
            row.addView(icon, iconParams);
        }

        TextView title = new TextView(context);
        title.setText(info.mTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        title.setTextColor(info.mEnabled ? Color.BLACK : Color.GRAY);
        if (info.mBold) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }
        LinearLayout.LayoutParams titleParams;
        if (info.mType == SettingInfo.TYPE_BUTTON) {
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.rgb(0x00, 0x7a, 0xff));
        }
        titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        row.addView(title, titleParams);

        String foot = info.mFoot;
        CommonSettingInfo.SettingCallback callback = info instanceof CommonSettingInfo
                ? ((CommonSettingInfo) info).mCallback : null;
        if (info.mType == SettingInfo.TYPE_TEXT && callback != null) {
            Object value = callback.getValue(context, (CommonSettingInfo) info);
            foot = value == null ? null : value.toString();
        }
        if (foot != null || info.mFootDrawables != null) {
            TextView footView = new TextView(context);
            footView.setText(foot);
            footView.setSingleLine(true);
            footView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
            footView.setTextColor(Color.rgb(0x8e, 0x8e, 0x93));
            if (info.mFootDrawables != null) {
                footView.setCompoundDrawablesWithIntrinsicBounds(info.mFootDrawables[0],
                        info.mFootDrawables[1], info.mFootDrawables[2], info.mFootDrawables[3]);
                footView.setCompoundDrawablePadding(margin / 3);
            }
            row.addView(footView);
        }

        switch (info.mType) {
        case SettingInfo.TYPE_SWITCH: {
            IosLikeToggleButton toggle = new IosLikeToggleButton(context);
            toggle.checked = ((CommonSettingInfo) info).mToggle;
            toggle.setEnabled(info.mEnabled);
            toggle.setOnCheckedChangeListener(new RowToggleListener(context, (CommonSettingInfo) info));
            row.addView(toggle);
            break;
        }
        case SettingInfo.TYPE_ARROW: {
            Ios7Arrow arrow = new Ios7Arrow(context);
            arrow.setToRightDirect(true);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            arrowParams.leftMargin = margin / 2;
            row.addView(arrow, arrowParams);
            break;
        }
        case SettingInfo.TYPE_CHECK: {
            TextView check = new TextView(context);
            check.setText("\u2713");
            check.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
            check.setTextColor(Color.rgb(0x00, 0x7a, 0xff));
            check.setVisibility(Boolean.TRUE.toString().equals(info.mDesc) ? View.VISIBLE : View.INVISIBLE);
            row.addView(check);
            break;
        }
        default:
            break;
        }
        return row;
    }

    /**
     * Hands a flipped switch to the row's callback.
     */
    static final class RowToggleListener implements IosLikeToggleButton.OnCheckedChangeListener {
        final Context context;
        final CommonSettingInfo info;

        RowToggleListener(Context context, CommonSettingInfo info) {
            this.context = context;
            this.info = info;
        }

        @Override
        public void onCheckedChanged(IosLikeToggleButton button, boolean checked) {
            info.setToggle(checked);
            if (info.mCallback != null) {
                info.mCallback.onClick(context, info, Boolean.valueOf(checked));
            }
        }
    }
}
