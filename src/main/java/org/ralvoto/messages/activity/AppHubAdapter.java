/*
 * Backs a list with the app-hub table. The constructor opens a cursor over all rows, builds the
 * link for the trailing "more" row, and registers an AppHubObserver so that table changes call
 * refresh. refresh swaps the cursor for a fresh query, notifies the list, and then calls the
 * AppHubListener if one is set. getView fills each row as a MorePageItem from cursor columns, plus
 * one extra row after the data rows. release unregisters the observer, and pauseDownloads sets a
 * flag that getView clears once it binds the last data row.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.Locale;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import org.ralvoto.apphelper.apphub.AppHubDatabase;
import org.ralvoto.apphelper.apphub.DownloadManager;
import org.ralvoto.messages7.R;

public final class AppHubAdapter extends BaseAdapter {

    private Context context = null;
    private Cursor cursor = null;
    private LayoutInflater inflater = null;
    private AppHubListener listener = null;
    private String appHubUrl = null;
    /**
     * Set by pauseDownloads and cleared in getView after the last data row is bound; rows of
     * status 1 or 4 bound while it is set get pauseDownLoad.
     */
    private boolean paused = false;
    /**
     * Zero means no override: getView applies the color only when it is nonzero.
     */
    private int textColor;
    private AppHubObserver observer = null;

    public AppHubAdapter(Context context) {
        // Keeps the application context, which lives as long as the process, so the adapter, its
        // cursor and the observer are tied to no single screen.
        this.context = context.getApplicationContext();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Client ID, default locale and channel are read once here, so a later locale change shows
        // up only in a newly built adapter.
        appHubUrl = "https://www.apphub.example/index.php/tools/apphub.php?clientID="
                + ClientInfo.getClientId(this.context)
                + "&locale="
                + Locale.getDefault().toString()
                + "&channelID=" + ClientInfo.getChannel(this.context);
        // The observer requeries when the hub table changes, until release; the handler holds the
        // adapter weakly.
        cursor = AppHubDatabase.getInstance(this.context).queryAll();
        observer = new AppHubObserver(this, new AppHubWeakHandler(this));
        // Passing false means only changes to CONTENT_URI itself, not to descendant URIs, trigger
        // onChange.
        this.context.getContentResolver().registerContentObserver(
                AppHubDatabase.CONTENT_URI, false, observer);
    }

    /**
     * Stops watching the hub table; the screen calls it when it is destroyed.
     */
    public final void release() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public final void setListener(AppHubListener listener) {
        this.listener = listener;
    }

    public final void refresh() {
        // The old cursor is closed before it is replaced, so one stays open. notifyDataSetChanged
        // then makes the list call getCount and getView again on the new rows. The listener runs
        // after that, so it sees the new count.
        cursor.close();
        cursor = AppHubDatabase.getInstance(context).queryAll();
        notifyDataSetChanged();
        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public final int getCount() {
        // Adds one for the trailing link row, and a null cursor still gives that one row; for
        // example, 3 hub rows give a count of 4, with position 3 as the link row.
        if (cursor != null)
            return cursor.getCount() + 1;
        return 1;
    }

    @Override
    public final Object getItem(int position) {
        // Rows are read straight from the cursor inside getView, so no item object is exposed.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the visibilities set for an earlier position, so the branches below
        // reset the divider lines that each case relies on.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.more_page_item, null);
        }
        view.setBackgroundResource(R.drawable.ioslike_listview_item);
        // With only the link row (count 1) it gets the full bottom line; position 0 gets the short
        // bottom line; the final position drops the top line and takes the full bottom one; middle
        // rows drop the top line and keep the short one. For example, count 4 gives position 0
        // short, 1 and 2 middle, and 3 full.
        if(getCount()-1 == 0) {
            view.findViewById(R.id.bottom_short_devider_line).setVisibility(View.GONE);
            view.findViewById(R.id.bottom_fill_divider_line).setVisibility(View.VISIBLE);
        }
        else if(position == 0){
            view.findViewById(R.id.bottom_short_devider_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_fill_divider_line).setVisibility(View.GONE);
        } else if(position == getCount()-1) {
            view.findViewById(R.id.top_fill_divider_line).setVisibility(View.GONE);
            view.findViewById(R.id.bottom_short_devider_line).setVisibility(View.GONE);
            view.findViewById(R.id.bottom_fill_divider_line).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.top_fill_divider_line).setVisibility(View.GONE);
            view.findViewById(R.id.bottom_short_devider_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_fill_divider_line).setVisibility(View.GONE);
        }
        final View appIcon = view.findViewById(R.id.app_icon);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) appIcon
                .getLayoutParams();
        // Changes the existing LinearLayout params in place, setting the icon height to 100 scaled
        // for the screen by DisplayUtil.
        layoutParams.height = DisplayUtil.scaleToScreen(context, 100);
        // The root of more_page_item must be a MorePageItem, or this cast throws.
        final MorePageItem item = (MorePageItem) view;
        if (textColor != 0)
            item.setTextColor(textColor);
        // A position equal to the cursor's row count is the extra row added by getCount; with a
        // null cursor it is the only row.
        if (cursor == null || position == cursor.getCount()) {
            // last row links to the full app hub page
            item.setTitle(context.getString(R.string.apphelp_hub_app_more));
            item.setIcon(R.drawable.icon_apphub_more);
            item.setApkUrl(appHubUrl);
            item.setDescEnabled(false);
            item.getDownButton().setVisibility(View.GONE);
            item.getArrowLeft().setVisibility(View.VISIBLE);
            item.getProgressBar().setVisibility(View.GONE);
        } else {
            item.setDescEnabled(true);
            item.getDownButton().setVisibility(View.VISIBLE);
            item.getArrowLeft().setVisibility(View.GONE);
            // The cursor must be moved to this row before reading by index: column 3 gives the
            // title, 4 the short description, 6 the icon URL, 10 the APK URL, 2 the package, 13
            // the status, and 14 and 17 the progress.
            cursor.moveToPosition(position);
            item.setTitle(cursor.getString(3));
            item.setShortDesc(cursor.getString(4));
            item.setIconUrl(cursor.getString(6));
            item.setApkUrl(cursor.getString(10));
            item.setPackageName(cursor.getString(2));
            int status = cursor.getInt(13);
            item.setStatus(status);
            float total = cursor.getFloat(17);
            float prop = cursor.getFloat(14);
            // Column 14 as a truncated percentage of column 17; for example, 30 of 120 gives 25.
            int progress = (int) (prop / total * 100);
            // Each listed status sets the progress bar, the description flag and the button text;
            // any other status changes none of them here.
            switch (status) {
            case 7:
                item.getProgressBar().setProgress(100);
                item.getProgressBar().setVisibility(View.GONE);
                item.getDownButton().setText(
                        context.getResources().getString(
                                R.string.appdownload_install));
                break;
            case 1:
            case 4:
                // pauseDownLoad is applied only while the flag is set; the button shows the paused
                // text either way.
                if (paused) {
                    item.pauseDownLoad();
                }

                item.getProgressBar().setVisibility(View.VISIBLE);
                item.getProgressBar().setProgress(progress);
                item.setDescEnabled(false);
                item.getDownButton().setText(
                        context.getResources().getString(
                                R.string.appdownload_paused));
                break;
            case 0:
            case 3:
                item.getProgressBar().setVisibility(View.GONE);
                item.getDownButton().setText(
                        context.getResources().getString(R.string.ed_download));
                break;
            case 10:
                item.getProgressBar().setVisibility(View.VISIBLE);
                item.getProgressBar().setProgress(progress);
                item.setDescEnabled(false);
                item.getDownButton().setText(
                        context.getResources().getString(
                                R.string.appdownload_loading));
                break;
            case 2:
                item.getProgressBar().setVisibility(View.VISIBLE);
                item.setDescEnabled(false);
                item.getProgressBar().setProgress(progress);
                item.getDownButton().setText(
                        context.getResources().getString(R.string.ed_download));
                break;
            default:
                break;
            }

            // Clearing the flag here means a pauseDownloads call affects rows bound up to and
            // including the last data row.
            if (position == cursor.getCount() - 1)
                paused = false;

            // Icon loading goes to DownloadManager, using the icon URL set above.
            DownloadManager.getInstance(context).loadIcon(item.getIconUrl(),
                    item.getImageView());
        }

        return view;
    }

    /**
     * Only sets the flag; it takes effect as rows are next bound in getView.
     */
    public final void pauseDownloads() {
        paused = true;
    }
}
