/*
 * Tracks file downloads by each file's digest and shows one ongoing notification per file while
 * the service runs. onStartCommand reads the start extras: tag 0 registers a new download
 * (notification id, file info, thumbnail, broadcast receiver and notification), tag 1 pauses it,
 * and tag 3 stops it and removes its entries. The static maps hold this per-digest state for the
 * whole process, and updateNotification rewrites a notification's status text from them. When the
 * last entry is removed, or on destroy if the last start asked for notifications, each registered
 * receiver is unregistered, its notification is cancelled and the maps are cleared.
 */
package org.ralvoto.messages.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.DownloadTask;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class FilesDownloadService extends Service{

	private Intent activityIntent;
	private FilesDownloadReceiver downloadReceiver;
	private Context context;
	private DownloadTask downloadTask = null;
	NotificationManager notificationManager = null;
	private Notification notification = null;
	private DavFileInfo cloudFile;
	private String cloudType;
	/**
	 * Starts at -1 so the first new download gets id 0. It also serves as the PendingIntent
	 * request code.
	 */
	private int notificationCount = -1;
	private Boolean isClear;
	
	/**
	 * Ids are stored as strings, and every use parses them back with Integer.valueOf.
	 */
	static Map<String, String> notificationIds = new HashMap<String, String>(); // key为附件摘要，值为通知的id
	private static Map cloudFiles = new HashMap<String, DavFileInfo>(); // key为附件摘要，值为附件信息
	private static Map receivers = new HashMap<String, FilesDownloadReceiver>(); // key为附件摘要，值为广播
	private static Map thumbnails = new HashMap<String, Bitmap>(); // key为附件摘要，值为附件缩略图
	private static Map notifications = new HashMap<String, Notification>(); // key为附件摘要，值为notification
	/**
	 * Unlike the static maps, this one belongs to the instance, and neither clearMaps nor the tag
	 * 3 removal touches it.
	 */
	private final Map remoteViews = new HashMap<String, RemoteViews>(); // key为附件摘要，值为notification中的实际显示内容

	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means callers can only start this service, not bind to it.
		return null;
	}
	
	/**
	 * @描述: 取消所有通知并注销广播
	 */
	void cancelAllNotifications() {
		// Relies on notificationManager, which only showNotification assigns, so at least one
		// notification must have been shown first.
		Set set = receivers.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			FilesDownloadReceiver tempReceiver = (FilesDownloadReceiver) entry.getValue();
			if (tempReceiver != null) {
				unregisterReceiver(tempReceiver);
			}
			Map temp = notificationIds;
			if (temp.get(entry.getKey()) != null) {
				// A notification is addressed by the pair of digest tag and numeric id, which is
				// the same pair passed to notify.
				notificationManager.cancel((String) entry.getKey(),Integer.valueOf((String) notificationIds.get(entry.getKey())));
			}
		}

		clearMaps();
	}
	
	/**
	 * @描述: 显示创建通知
	 */
	private void showNotification() {
		activityIntent = new Intent(this, FilesDownloadActivity.class);
		// Needs notificationIds to hold this digest already; onStartCommand stores the id before
		// calling here.
		activityIntent.setFlags(Integer.valueOf((String) notificationIds.get(cloudFile.digest)));

		Bundle mBundl = new Bundle();
		mBundl.putSerializable("cloud_key", cloudFile);
		mBundl.putString("cloudType", cloudType);
		activityIntent.putExtras(mBundl);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		// PendingIntent equality ignores extras, so the distinct request code keeps each file's
		// intent separate. FLAG_UPDATE_CURRENT refreshes the extras of a matching intent.
		PendingIntent cintent = PendingIntent.getActivity(this,notificationCount, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String fileName = cloudFile.fileName;
		int fileIcon = MessageUtils2.getFileIcon(fileName);
		notification.icon = fileIcon;
		notification.setLatestEventInfo(this, cloudFile.fileName, "0%", cintent);
		// An ongoing notification can't be swiped away; updateNotification with clear=true
		// replaces this with FLAG_AUTO_CANCEL.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentIntent = cintent;
				
		RemoteViews contentView = new RemoteViews(this.getPackageName(),R.layout.mycloud_download_notification_layout);
		contentView.setTextViewText(R.id.name, cloudFile.fileName);
		contentView.setTextViewText(R.id.progressbar,this.context.getResources().getString(R.string.eag_loading_download));
		contentView.setImageViewBitmap(R.id.image, (Bitmap) thumbnails.get(cloudFile.digest));
		notification.contentView = contentView;
		// Whatever inChannel returns is what gets stored and posted.
		notification = MessagingNotification.inChannel(this, notification);
		notifications.put(cloudFile.digest, notification);
		notificationManager.notify(cloudFile.digest,Integer.valueOf((String) notificationIds.get(cloudFile.digest)), (Notification) notifications.get(cloudFile.digest));

	}
	
	@Override
	public void onCreate() { 
		super.onCreate(); 
		context=this;
	
	} 
	
	@Override 
    public void onDestroy() { 
        super.onDestroy(); 
        // isClear comes from the most recent start intent, so that intent decides whether
        // everything is torn down.
        if(isClear)
        cancelAllNotifications();
	} 

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle b = null;
		if(intent!=null)
			b=intent.getExtras();
		
		if(b != null){
			cloudFile = (DavFileInfo) b.getSerializable("cloud_key");
			// getInt returns 0 when "tag" is absent, so such an intent is handled as a
			// start-download request.
			int clickTag = b.getInt("tag");
			cloudType=b.getString("cloudType");
			isClear=b.getBoolean("isShowNotification");
			if (clickTag == 0) {
				if (cloudFile != null && !TextUtils.isEmpty(cloudFile.accessUrl)) { // 点击了“开始下载”
					String mFileName = cloudFile.fileName;
					String mAccessUrl = XmppUtils.buildDownloadUrl(cloudFile.accessUrl, cloudFile.accessPasswd);
					downloadTask = new DownloadTask(context,mAccessUrl, mFileName, cloudFile.digest);
	
					// A digest already in the download list skips all notification setup for tag
					// 0.
					if (!downloadTask.isInDownloadList(cloudFile.digest)) { // 不在下载列表则需要下载
						if (isClear) { // 是否显示notification
	
							if (!notificationIds.containsKey(cloudFile.digest)) {
								// 如果此下载任务尚未添加到下载列表,则新建通知
								notificationCount++; // 计算应该用几号notification
													
								String mFileDigest = cloudFile.digest;
								notificationIds.put(mFileDigest,String.valueOf(notificationCount)); // digest号和notificationId组成键值对放到map中
								cloudFiles.put(mFileDigest, cloudFile); 
	
								Bitmap thumbnail=XmppUtils.decodeBase64Bitmap(cloudFile.thumbnail);
								// Falls back to the bitmap of the file-type icon when the embedded
								// thumbnail doesn't decode.
								if(thumbnail==null)
								thumbnail = ((BitmapDrawable) context.getResources().getDrawable(MessageUtils2.getFileIcon(cloudFile.fileName))).getBitmap();			 
								thumbnails.put(mFileDigest, thumbnail); 
	
								// 为每个下载任务设定一个广播
								downloadReceiver = new FilesDownloadReceiver(this);
								IntentFilter intentFilter = new IntentFilter();
								intentFilter.addAction("org.ralvoto.messages.cloud_down_loader_ACTION");
								registerReceiver(downloadReceiver, intentFilter);
								receivers.put(mFileDigest, downloadReceiver);
								showNotification(); // 显示可点击的notification
	
							} else {
								// 如果此下载任务已经被添加到下载列表,则在更新下载信息
								updateNotification(R.string.eag_loading_download,cloudFile.digest, false);
							}
						}
	
					}
	
				}
			} else if (clickTag == 1) { 				// 点击了“暂停下载”
				// downloadTask is set only by a tag 0 command earlier in this service instance, so
				// pause and stop do nothing before one.
				if (downloadTask != null) {
					DownloadTask.pauseDownload(cloudFile.digest); 	
					updateNotification(R.string.em_pause_download,cloudFile.digest, false);
				}
			} else if (clickTag == 3) { 	// 点击了“notification中的叉叉按钮”
	
				if (downloadTask != null) {
					DownloadTask.stopDownload(cloudFile.digest); // 可以把正在下载的下载任务停掉
					String mFileDigest = cloudFile.digest;
	
					if (receivers.containsKey(mFileDigest)) { // 在这几个map中删除对应的notification的信息
						// 注消广播
						notificationManager.cancel(mFileDigest,Integer.valueOf((String) notificationIds.get(mFileDigest)));
						unregisterReceiver((BroadcastReceiver) receivers.get(mFileDigest));
	
						notificationIds.remove(mFileDigest);
						cloudFiles.remove(mFileDigest);
						thumbnails.remove(mFileDigest);
						receivers.remove(mFileDigest);
						notifications.remove(mFileDigest);
					}
	
					// When nothing remains, cancelAllNotifications only clears the maps and the
					// service stops itself.
					if (notificationIds.size() == 0) { // 如果在所有的notification都被叉掉则停止服务
						cancelAllNotifications();
						stopSelf();
					}
	
				}
			}
		}		
		super.onStartCommand(intent, flags, startId);
		
		// If the process is killed, the system restarts the service and delivers the last intent
		// again.
		return START_REDELIVER_INTENT; 
	}
	
	/**
	 * Looks up the RemoteViews from the instance cache first, then from the stored notification,
	 * and otherwise from the current notification field. It caches that view, sets the status from
	 * the flagId string and the file name, and reposts the notification under the same tag and id.
	 */
	final void updateNotification(int flagId, String fileDigest, Boolean clear) {
		RemoteViews contentView;
		if (remoteViews.get(fileDigest) != null) {
			contentView = (RemoteViews) remoteViews.get(fileDigest);
		} else {

			final Notification noti = (Notification) notifications.get(fileDigest);
			if (noti != null) {
				contentView = noti.contentView;
			} else {
				// This fallback uses whichever notification showNotification built most recently,
				// which may belong to another file.
				if (notification == null) {
					showNotification();
				}
				contentView = notification.contentView;
				notifications.put(fileDigest, notification);
			}
			remoteViews.put(fileDigest, contentView);
		}
		if (clear) 
			((Notification) notifications.get(fileDigest)).flags = Notification.FLAG_AUTO_CANCEL;
		contentView.setTextViewText(R.id.progressbar,this.context.getResources().getString(flagId));
		contentView.setTextViewText(R.id.name,((DavFileInfo) cloudFiles.get(fileDigest)).fileName);
		notificationManager.notify(fileDigest,Integer.valueOf((String) notificationIds.get(fileDigest)), (Notification) notifications.get(fileDigest));
		
	}
	
	static void clearMaps() {
		notificationIds.clear();
		cloudFiles.clear();
		thumbnails.clear();
		receivers.clear();
		notifications.clear();
	}
	
}
