package org.ralvoto.messages.util;

import android.os.AsyncTask;

import org.ralvoto.messages.widget.ScrollOverListView;

/**
 * Collapses a deleted row: its height multiplier falls from 1 to 0 in ten steps of 20 ms, the
 * list redrawing after each, then the row is marked Deleted and handed to the list's delete.
 */
public final class ItemDeleteTask extends AsyncTask {

	private static final int STEPS = 10;
	private static final long STEP_DELAY = 20L;

	private final ScrollOverListView listView;
	private final TransferState state;

	public ItemDeleteTask(ScrollOverListView listView, TransferState state) {
		this.listView = listView;
		this.state = state;
	}

	@Override
	protected Object doInBackground(Object... params) {
		for (int i = STEPS - 1; i >= 0; i--) {
			try {
				Thread.sleep(STEP_DELAY);
			} catch (InterruptedException e) {
				break;
			}
			publishProgress(Float.valueOf((float) i / STEPS));
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		state.setMultiplier(((Float) values[0]).floatValue());
		listView.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Object result) {
		state.setState(ItemStatus.Deleted);
		listView.onItemDelete(state);
		listView.notifyDataSetChanged();
	}
}
