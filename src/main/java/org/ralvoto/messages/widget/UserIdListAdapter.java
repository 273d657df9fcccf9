/*
 * Lists the user ids of one ImportKeysListEntry, one row per id string, for ImportKeyringDialog.
 * getView inflates import_key_item only when no view is recycled, and caches the row's three
 * TextViews in a UserIdViewHolder set as the view's tag. It fills them from
 * PgpKeyHelper.splitUserId as name, email and comment, and uses placeholder strings when the email
 * or comment is empty.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages7.R;

public final class UserIdListAdapter extends BaseAdapter {

	private final Context context;
	public LayoutInflater inflater;

	ArrayList userIds;
	
	public UserIdListAdapter(Context c, ImportKeysListEntry key) {
		super();

		context = c;
		inflater = LayoutInflater.from(c);
		
		// getCount and getView read this list directly, and getView casts each element to String.
		userIds = key.getUserIds();
	}
	
	public final int getCount() {
		return userIds.size();
	}

	public final Object getItem(int position) {
		
		// Returns null for every position, and getItemId returns 0, so list callers get no item or
		// id back.
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		String item = (String) userIds.get(position);
		
		UserIdViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.import_key_item, null);
			
			holder = new UserIdViewHolder(this);
			
			holder.email = (TextView) convertView.findViewById(R.id.tv_email);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.comment = (TextView) convertView.findViewById(R.id.tv_number);
			
			convertView.setTag(holder);
			
		} else {
			holder = (UserIdViewHolder) convertView.getTag();
		}
		
		// Elements 0, 1 and 2 are read as name, email and comment, so splitUserId must return at
		// least three entries.
		String[] firstElements = PgpKeyHelper.splitUserId(item);
		holder.name.setText(firstElements[0]);
		
		//if there's no mail address present, say so
		if(!TextUtils.isEmpty(firstElements[1])){
			holder.email.setText(firstElements[1]);
		}else{
			holder.email.setText(this.context.getResources().getString(R.string.em_item_pgp_user_no_email));
		}
		
		//if there's no comment present, say so
		if(!TextUtils.isEmpty(firstElements[2])){
			holder.comment.setText(firstElements[2]);
		}else{
			holder.comment.setText(this.context.getResources().getString(R.string.em_item_pgp_user_no_comment));
		}
		
		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	
}
