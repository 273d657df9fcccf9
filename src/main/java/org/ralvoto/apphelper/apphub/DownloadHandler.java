/*
 * Turns download progress messages into database updates keyed by save_name, then tells observers
 * about the change. Each message type sets a status code: 1 started, 4 progressing, 7 complete, 2
 * paused or stopped, 6, 5, and 0 when the URL is handed to the market opener instead. Completion
 * and the two open-by-URL cases also call into the owning DownloadManager's MarketOpener.
 */
package org.ralvoto.apphelper.apphub;

import android.os.Message;
import android.util.Log;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * 此handler处理 save_name = ?, 而不是packageName
 *
 */
public final class DownloadHandler extends WeakHandler {
	/**
	 * The object given here is what getObject later returns and what handleMessage casts to
	 * DownloadManager.
	 */
	DownloadHandler(DownloadManager downManager) {
		super(downManager);
	}
	
	@Override
	public final void handleMessage(Message message) {
		// Every recognised message sets notify, so the combined check further down fires for cases
		// 1 to 9 and never for unknown codes.
		boolean notify = false;
		int status = 0;
		DownloadManager downManager = (DownloadManager)getObject();
		
		// When no manager is available, the whole message is ignored, including the super call.
		if (downManager != null) {
			// Message codes do not equal stored statuses: code 2 stores 1, code 1 stores 4, code 3
			// stores 7, codes 4 and 5 store 2, code 6 stores 6, code 7 stores 5, and codes 8 and 9
			// store 0.
			switch (message.what) {
			// download started
			case 2:
				status = 1;
				notify = true;
	
				// For a start message, the data key carries the total byte count.
				int totalBytes = message.getData().getInt("MSG_DOWNLOAD_DATA_KEY_DATA");
				String saveName0 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).markDownloadStarted(saveName0, totalBytes);
				break;
			// update progress
			case 1:
				status = 4;
				notify = true;
				
				int process = message.getData().getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
				String saveName1 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateProgress(saveName1, process);
				break;
			// download complete
			case 3:
				status = 7;
				notify = true;
				
				String saveName2 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateStatusBySaveName(saveName2, 7);
				// The database is marked complete before the MarketOpener is told about the file.
				downManager.marketOpener.handleDownloaded(message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME"));
				break;
			// Stores status 2 like a pause, but keeps the row's existing process and total_bytes.
			case 4:
				status = 2;
				notify = true;
				
				String saveName3 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateStatusBySaveName(saveName3, 2);
				break;
			// download paused
			case 5:
				status = 2;
				notify = true;
				
				String saveName4 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				int totalBytes4 = message.getData().getInt("MSG_DOWNLOAD_DATA_KEY_DATA");
				int process4 = message.getData().getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
				AppHubDatabase.getInstance(downManager.context).markDownloadPaused(saveName4, process4, totalBytes4);
				break;
			// Stores status 6 and changes nothing else on the row.
			case 6:
				status = 6;
				notify = true;
				
				String saveName5 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateStatusBySaveName(saveName5, 6);
				break;
			// Stores status 5 and changes nothing else on the row.
			case 7:
				status = 5;
				notify = true;
				
				String saveName6 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateStatusBySaveName(saveName6, 5);
				break;
			// download is not an apk, open by intent
			case 8:
				// The row is reset to status 0 and the URL is opened instead of being treated as
				// an APK.
				status = 0;
				notify = true;
				String url7 = message.getData().getString("MSG_DOWNLOAD_DATA_URL");
				String saveName7 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateStatusBySaveName(saveName7, 0);
				downManager.marketOpener.openUrl(url7);
				Log.i("AppHub", "url is not apk, open by intent : " + url7);
				break;
			// Does the same as case 8 but without the log line.
			case 9:
				String saveName8 = message.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
				AppHubDatabase.getInstance(downManager.context).updateStatusBySaveName(saveName8, 0);
				downManager.marketOpener.openUrl(message.getData().getString("MSG_DOWNLOAD_DATA_URL"));
				status = 0;
				notify = true;
				break;
			default:
				break;
			}
			
			// Because notify is true in every handled case, the status test never decides the
			// outcome alone.
			if (status != 0 || notify) {
				AppHubDatabase.getInstance(downManager.context).notifyChanged();
			}
			
			// The base handler runs after the database work.
			super.handleMessage(message);
		}
	}
}
