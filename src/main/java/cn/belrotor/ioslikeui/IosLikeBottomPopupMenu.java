package cn.belrotor.ioslikeui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * Menu sliding up from the bottom of the screen. The items are string resource ids (or texts);
 * the first one is a grey header, or R.string.no_title for none, and the items after
 * R.string.transparent_separator form a second group (usually "Cancel"). A tap on an item calls
 * the listener with its position, whose list item id is the string resource id, then closes
 * the menu.
 */
public class IosLikeBottomPopupMenu extends AlertDialog implements AdapterView.OnItemClickListener {

    /** Text shown after the first item when it starts with "tel:". */
    String data;
    int titleColor;

    private final Context context;
    private final PopupMenuAdapter adapter;
    private final DialogInterface.OnClickListener listener;
    private ListView listView;

    public IosLikeBottomPopupMenu(Context context, long[] ids, DialogInterface.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.adapter = new PopupMenuAdapter(this, context, ids);
    }

    public IosLikeBottomPopupMenu(Context context, long[] ids, DialogInterface.OnClickListener listener, int textColor) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.adapter = new PopupMenuAdapter(this, context, ids, textColor);
    }

    public IosLikeBottomPopupMenu(Context context, String[] titles, DialogInterface.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.adapter = new PopupMenuAdapter(this, context, titles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtil.scaleToScreen(context, 16);
        root.setPadding(0, padding, 0, padding);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(listView, params);
        setContentView(root);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    /**
     * Colour of the header text: a colour value or a colour resource id.
     */
    public void setTitleColor(int color) {
        if ((color >>> 24) == 0x7f) {
            try {
                color = context.getResources().getColor(color);
            } catch (Resources.NotFoundException e) {
                // a colour whose alpha is 0x7f
            }
        }
        titleColor = color;
    }

    public void show(DialogInterface.OnDismissListener dismissListener) {
        setOnDismissListener(dismissListener);
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onClick(this, position);
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
