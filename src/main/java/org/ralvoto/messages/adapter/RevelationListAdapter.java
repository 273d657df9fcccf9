/*
 * List adapter that binds each Comment in a list into a RootCommentListItem row. Before binding,
 * it gives the row this adapter, a context handler and its position. A reused row is unbound
 * before it is rebound. A default avatar bitmap is decoded on first request and cached for later
 * calls.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages7.R;
import cn.belrotor.ioslikeui.display.WeakHandler;

public final class RevelationListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList comments;
	private final LayoutInflater inflater;
	private Bitmap avatar;

	private WeakHandler contextHandler = null;


	public RevelationListAdapter(Context context, ArrayList comments, WeakHandler contextHandler) {
		this.comments = comments;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.contextHandler = contextHandler;

	}

	public Bitmap getAvatar() {
		if (this.avatar == null) {
			this.avatar = BitmapUtils.decodeResource(context.getResources(),
					R.drawable.euc_avatar);
		}
		return this.avatar;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int pos) {
		// Always null, because rows read comments directly by position.
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.revelation_list_item, parent,
					false);
		} else {
			// The old comment is released from the recycled row before new data goes in.
			view = convertView;
			((RootCommentListItem) view).unbind();
		}
		// For a position at or past the list size, the view is returned without being bound.
		if (position < comments.size()) {
			((RootCommentListItem) view).setAdapter(this);
			((RootCommentListItem) view)
					.setmContextHandler(this.contextHandler);
			((RootCommentListItem) view).setmPosition(position);
			((RootCommentListItem) view).bind(context,
					(Comment) comments.get(position), this.inflater);
		}
		return view;
	}
}
