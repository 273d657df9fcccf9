package cn.belrotor.ioslikeui.swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Pull-to-refresh around a list: attach() takes the SwipeRefreshLayout of a screen and finds the
 * list inside it. The refresh spinner stops when the listener has run.
 */
public class SwipeRefreshHelper {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    public SwipeRefreshHelper(Context context) {
    }

    /**
     * Takes the refresh layout (or a view holding one) and the list view inside it.
     */
    public void attach(View view) {
        refreshLayout = findRefreshLayout(view);
        listView = findListView(view);
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new RefreshDoneListener(refreshLayout, listener));
        }
    }

    private static SwipeRefreshLayout findRefreshLayout(View view) {
        if (view instanceof SwipeRefreshLayout) {
            return (SwipeRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeRefreshLayout found = findRefreshLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the screen's listener, then hides the spinner.
     */
    static final class RefreshDoneListener implements SwipeRefreshLayout.OnRefreshListener {
        final SwipeRefreshLayout layout;
        final SwipeRefreshLayout.OnRefreshListener listener;

        RefreshDoneListener(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
            this.layout = layout;
            this.listener = listener;
        }

        @Override
        public void onRefresh() {
            if (listener != null) {
                listener.onRefresh();
            }
            layout.setRefreshing(false);
        }
    }
}
