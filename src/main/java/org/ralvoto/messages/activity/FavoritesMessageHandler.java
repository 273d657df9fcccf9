/*
 * Dispatches messages for FavoritesActivity through a WeakHandler and returns early once the
 * activity has been released. The what code selects the action: resetting the left view of the row
 * whose tag matches a position, opening a conversation, refreshing the title button, starting a
 * row deletion with ItemDeleteTask, or setting a thread's favorite value to 0. A conversation of
 * type 1 is opened by joining its group chat through MucJoiner. Any other type launches
 * ComposeMessageActivity unless selection mode is on.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.adapter.FavoriteListAdapter;
import org.ralvoto.messages.adapter.FavoriteListItem;
import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.ItemDeleteTask;
import org.ralvoto.messages.util.ItemStatus;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Handles list updates and item actions of the favorites screen.
 */
final class FavoritesMessageHandler extends WeakHandler {

    FavoritesMessageHandler(FavoritesActivity object) {
        super(object);
    }

    @Override
    public final void handleMessage(Message msg) {
        FavoritesActivity favFragment = (FavoritesActivity) this.getObject();
        if (favFragment == null) {
            return;
        }
        super.handleMessage(msg);

        if (msg.what == 180001) {
            // nothing to do for this message
        } else if (msg.what == 18002) {
            int selectIndex = msg.getData().getInt(
                    "position");
            // ListView children are only the visible rows, so the row is found by comparing each
            // child's Integer tag with the position rather than by child index.
            for (int index = 0; index < favFragment.mListView.getChildCount(); index++) {
                try {
                    FavoriteListItem v = (FavoriteListItem) favFragment.mListView
                            .getChildAt(index);
                    if (v == null) {
                        continue;
                    }
                    // A child that is not a FavoriteListItem, or whose tag is not an Integer,
                    // throws here and is skipped by the empty catch.
                    int selectIndexFromTag = (Integer) v.getTag();
                    if (selectIndexFromTag == selectIndex) {
                        v.resetLeftView(false);
                    }
                } catch (Exception e) {

                }

            }


        } else if (msg.what == 18003) {
            long threadId = msg.getData().getLong("threadId", -1);
            int type = msg.getData().getInt("type", -1);
            if (type == 1) {
                // -1 is the default when the bundle lacks threadId, so a missing id does nothing.
                if (threadId != -1) {
                    String jid = MessageStore.getInstance(favFragment).getEucIdById(threadId);
                    // When no group id is stored for the thread, its conversation snippet is
                    // deleted and nothing is opened.
                    if (TextUtils.isEmpty(jid)) {
                        MessageStore.getInstance(favFragment).deleteConversationSnippet(threadId);
                        return;
                    }

                    favFragment.loadingDialog.show(favFragment.getString(R.string.appdownload_loading));
                    MucJoiner mucJoiner = new MucJoiner(favFragment);
                    mucJoiner.login(jid, threadId);
                }
            } else {
                // While the adapter is in selection mode, taps on rows that are not type 1 do not
                // open the conversation.
                if (FavoriteListAdapter.selectMode) {
                    return;
                }
                favFragment.startActivity(ComposeMessageActivity.createIntent(favFragment, threadId, favFragment.getResources().getString(R.string.ed_favorites)));
                FavoritesActivity.markRefreshPending(favFragment);
            }


        } else if (msg.what == 18004) {
            favFragment.updateTitleButton();
        } else if (msg.what == 18005) {
            int selectIndex = msg.getData().getInt(
                    "position");
            favFragment.mListAdapter.getItemState(selectIndex).setState(ItemStatus.Deleting);
            // The item is marked Deleting before ItemDeleteTask runs, and the task is given the
            // same item state object.
            new ItemDeleteTask(favFragment.mListView, favFragment.mListAdapter.getItemState(selectIndex)).execute();
        } else if (msg.what == 18006) {
            // getLong without a default returns 0 when threadId is missing, and that 0 reaches
            // updateFavorite.
            long threadId = msg.getData().getLong("threadId");
            FavoritesQueryHandler mQueryHandler = FavoritesActivity.mQueryHandler;
            Conversation.updateFavorite(favFragment, threadId, 0);
            favFragment.updateTitleButton();
        }
    }
}
