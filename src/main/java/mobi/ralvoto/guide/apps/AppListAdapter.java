/*
 * Adapter for the guide's app list that builds each row from an AppInfo. Section headers show only
 * a title. App rows show an icon, texts and an action button whose state comes from
 * AppInfo.resolveStatus. Clicking a row opens the detail screen through AppDetailClickListener,
 * and clicking an enabled button starts a download through AppInstallClickListener. Both listeners
 * read context, apps, referrer and screenMode from this adapter.
 */
package mobi.ralvoto.guide.apps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.guide.GuideDrawables;
import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.GuideLayoutIds;
import mobi.ralvoto.guide.GuideStrings;
import mobi.ralvoto.guide.net.GuideConstants;

public final class AppListAdapter extends BaseAdapter {
    /**
     * These view fields are overwritten on every getView call, so they hold only the views of the
     * most recently built row.
     */
    public TextView titleView;
    public TextView descriptionView;
    public TextView percentView;
    public TextView headerView;
    public TextView actionButton;
    public ImageView icon;
    final Context context;
    /**
     * This is the caller's list, read by position here and in both click listeners.
     */
    final ArrayList apps;
    final String referrer;
    final int screenMode;
    private final LayoutInflater inflater;
    private RelativeLayout itemLayout;

    public AppListAdapter(Context context, ArrayList apps, String referrer, int screenMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.referrer = referrer;
        this.screenMode = screenMode;
    }

    @Override
    public final int getCount() {
        return this.apps.size();
    }

    @Override
    public final Object getItem(int position) {
        // getItem and getItemId return fixed placeholders, so callers must read rows from apps
        // instead.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View inflate;
        // The recycled view is ignored and a fresh row is inflated on every call. Any view type
        // other than CODE_THREE becomes a header row.
        if (((AppInfo) this.apps.get(position)).getViewType() != GuideConstants.CODE_THREE) {
            inflate = this.inflater.inflate(GuideLayoutIds.d, null);
            this.headerView = (TextView) inflate.findViewById(GuideIds.y);
            this.headerView.setText(((AppInfo) this.apps.get(position)).getTitle());
        } else {
            inflate = this.inflater.inflate(GuideLayoutIds.c, null);
            this.icon = (ImageView) inflate.findViewById(GuideIds.m);
            this.titleView = (TextView) inflate.findViewById(GuideIds.D);
            this.descriptionView = (TextView) inflate.findViewById(GuideIds.x);
            this.percentView = (TextView) inflate.findViewById(GuideIds.A);
            this.actionButton = (TextView) inflate.findViewById(GuideIds.B);
            this.itemLayout = (RelativeLayout) inflate.findViewById(GuideIds.v);
            this.icon.setBackgroundDrawable(new BitmapDrawable(((AppInfo) this.apps.get(position)).getIcon()));
            this.titleView.setText(((AppInfo) this.apps.get(position)).getTitle());
            this.descriptionView.setText(((AppInfo) this.apps.get(position)).getDescription());
            // The percent text gets a % suffix, so a null percent shows as null%.
            this.percentView.setText(((AppInfo) this.apps.get(position)).getPercent() + "%");
            this.itemLayout.setOnClickListener(new AppDetailClickListener(this, position));
            String resolveStatus = ((AppInfo) this.apps.get(position)).resolveStatus(this.context.getPackageManager(), this.context);
            // TYPE_TWO disables the button with string h, color thirdId and drawable e. TYPE_THREE
            // gets string l and any other status gets string e; both stay enabled with color
            // secondId, drawable b and an install listener. As a result, only rows that do not
            // resolve to TYPE_TWO can start a download.
            if (resolveStatus.equals(GuideConstants.TYPE_TWO)) {
                this.actionButton.setText(this.context.getResources().getString(GuideStrings.h));
                this.actionButton.setTextColor(this.context.getResources().getColor(GuideIds.thirdId));
                this.actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context.getResources().getDrawable(GuideDrawables.e), null);
                this.actionButton.setEnabled(false);
            } else {
                this.actionButton.setTextColor(this.context.getResources().getColor(GuideIds.secondId));
                if (resolveStatus.equals(GuideConstants.TYPE_THREE)) {
                    this.actionButton.setText(this.context.getResources().getString(GuideStrings.l));
                } else {
                    this.actionButton.setText(this.context.getResources().getString(GuideStrings.e));
                }
                this.actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, this.context.getResources().getDrawable(GuideDrawables.b), null);
                this.actionButton.setEnabled(true);
                this.actionButton.setOnClickListener(new AppInstallClickListener(this, position));
            }
        }
        return inflate;
    }
}
