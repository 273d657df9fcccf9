/*
 * Binds DavFileInfo entries to MyCloudFilesListView rows and tells each row whether it is alone,
 * first, last or in the middle, so it can style itself; each row also gets the shared handler. The
 * file cache, thumbnail cache and checked-position set are static, so every adapter instance
 * shares them, and building a new adapter empties both caches.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages7.R;

public final class MyCloudFilesAdapter extends BaseAdapter {

  final private ArrayList files;

  public static Map fileCache = new HashMap();

  public static Map thumbCache = new HashMap();

  final private LayoutInflater inflater;

  /**
   * Static, with an initial capacity of 50; unlike the caches, the constructor does not clear it.
   */
  public static SparseBooleanArray checkedPositions = new SparseBooleanArray(50);

  // Handler passed on to each MyCloudFilesListView
  private final Handler handler;

  public MyCloudFilesAdapter(final Context context, Handler handler, ArrayList files) {

    inflater = LayoutInflater.from(context);
    this.handler = handler;
    this.files = files;

    MyCloudFilesAdapter.fileCache.clear();
    MyCloudFilesAdapter.thumbCache.clear();
  }

  @Override
  public final int getCount() {
    return files.size();
  }

  @Override
  public final Object getItem(int position) {
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    int vType;

    if (convertView == null) {
      // The layout's root must be a MyCloudFilesListView, because every branch below casts to it.
      convertView = this.inflater.inflate(R.layout.mycloud_offline_item, parent, false);
    }

    // view type: 3 single item, 0 first, 1 last, 2 middle
    if (this.files.size() == 1) {
      vType = 3;
      ((MyCloudFilesListView) convertView).bindView((DavFileInfo) files.get(position), this.handler, vType, position);
    } else if (position == 0) {
      vType = 0;
      ((MyCloudFilesListView) convertView).bindView((DavFileInfo) files.get(position), this.handler, vType, position);
    } else if (position == this.files.size() - 1) {
      vType = 1;
      ((MyCloudFilesListView) convertView).bindView((DavFileInfo) files.get(position), this.handler, vType, position);
    } else {
      vType = 2;
      ((MyCloudFilesListView) convertView).bindView((DavFileInfo) files.get(position), this.handler, vType, position);
    }

    // The tag holds the position and replaces any earlier tag.
    convertView.setTag(Integer.valueOf(position));
    return convertView;
  }
}
