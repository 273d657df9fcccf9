package mobi.ralvoto.guide;

import android.os.Message;

import mobi.ralvoto.guide.net.BitmapLoader;

/**
 * Loads the detail bitmap and reports the result to the activity's handler.
 */
final class DetailLoaderTask implements Runnable {

	/** The key. */
	final String key;
	
	/** The activity. */
	final Detail_Activity activity;

	/**
	 * Instantiates a new detail loader task.
	 *
	 * @param detailActivity the detail activity
	 * @param key the key
	 */
	DetailLoaderTask(final Detail_Activity detailActivity, final String key) {
		this.activity = detailActivity;
		this.key = key;
	}

	/**
	 * Run.
	 */
	@Override
	public final void run() {
		// The bitmap is stored on the activity from this worker thread before the message is sent,
		// so the handler can read it.
		activity.detailBitmap = BitmapLoader.getInstance(activity).loadBitmap(key, false);
		final Message message = new Message(); 
		if (activity.detailBitmap == null) {
			// what is 1 when loading failed and 0 when a bitmap is present.
			message.what = 1;
		} else {
			message.what = 0;
		}
		activity.handler.sendMessage(message);
	}
}
