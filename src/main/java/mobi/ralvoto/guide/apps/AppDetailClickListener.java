/*
 * Opens Detail_Activity for one app row, passing the adapter's screen mode and the row's id as
 * extras; rows without an id do nothing.
 */
package mobi.ralvoto.guide.apps;

import android.content.Intent;
import android.view.View;

import mobi.ralvoto.guide.Detail_Activity;
import mobi.ralvoto.guide.net.GuideConstants;

final class AppDetailClickListener implements View.OnClickListener {
    final int position;
    final AppListAdapter adapter;

    AppDetailClickListener(AppListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The position was captured when the row was built, so apps must not have shrunk since
        // then. A null or empty id skips the launch.
        String id = ((AppInfo) adapter.apps.get(position)).getId();
        if (id != null && !"".equals(id)) {
            Intent intent = new Intent(adapter.context, Detail_Activity.class);
            intent.putExtra("screen_mode", adapter.screenMode);
            intent.putExtra(GuideConstants.KEY_DETAIL_ICON, ((AppInfo) adapter.apps.get(position)).getId());
            adapter.context.startActivity(intent);
        }
    }
}
