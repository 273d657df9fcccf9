package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class AboutActivity  extends AbsSettingsActivity{

	private AboutHandler settingsAdapter;
	
	Toast toast = null;
	private AboutHandler userFeedbackAdapter = null;
	long[] clickTimes = new long[3];
	int clickCount = 0;
	long lastClickTime = 0;

	static void shareApp(AboutActivity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					activity.getString(R.string.em_menu_about) + activity.getString(R.string.em_app_name));
			String[] contents = activity.getResources().getStringArray(R.array.share_contents);
			int index = (int) (Math.random() * contents.length);
			String appName = activity.getString(R.string.em_app_name);
			intent.putExtra(Intent.EXTRA_TEXT, String.format(contents[index], appName, appName));
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_name)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void showToast(AboutActivity activity, int resId) {
		if (activity.toast != null) {
			activity.toast.cancel();
		}
		try {
			activity.toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
			activity.toast.show();
		} catch (Exception e) {
		}
	}

	static void openUserFeedback(AboutActivity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(activity.getResources().getString(R.string.ed_user_feedback_url)
				+ activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void showBuildInfo(AboutActivity activity) {
		String info = String.format("Builder: %s\nTime:%s", activity.getString(R.string.build_log_bulder),
				activity.getString(R.string.build_log_time));
		Toast.makeText(activity.getApplicationContext(), info, Toast.LENGTH_SHORT).show();
	}

	// Three taps on the title, each within 500 ms of the previous one, copy the database to external storage.
	static void handleTitleClick(AboutActivity activity) {
		if (activity.clickCount == 0) {
			activity.clickCount++;
		} else if (activity.clickCount == 1) {
			if (System.currentTimeMillis() - activity.lastClickTime < 500L) {
				activity.clickCount++;
			} else {
				activity.clickCount = 0;
			}
		} else if (activity.clickCount == 2) {
			if (System.currentTimeMillis() - activity.lastClickTime < 500L) {
				activity.clickCount = 0;
				activity.lastClickTime = 0L;
				DebugLog.log("lmf", "active");
				activity.copyToSDCard(activity);
				return;
			}
			activity.clickCount = 0;
		}
		activity.lastClickTime = System.currentTimeMillis();
	}

	@Override
	protected final void a() {
		this.setTitle(this.getResources().getString(R.string.em_menu_about));
		SettingsController controller = SettingsController.getInstance(this, R.array.settings_main_top, R.array.settings_end);
		IosLikeListContainer mainContainer = new IosLikeListContainer(this);
		mainContainer.genListView(controller.getSettingInfoList(R.array.settings_about));
		mainContainer.getListView().setOnItemClickListener(new AboutItemClickListener(this));
		this.addView(mainContainer);
		
		View bottomView = LayoutInflater.from(this).inflate(R.layout.about_bottom_layout, null);
		TextView tv = (TextView) bottomView.findViewById(R.id.about_bottom_title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		bottomView.setOnClickListener(new EulaClickListener(this));
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.ioslikeui_settings_main);
		RelativeLayout.LayoutParams btm_param = new RelativeLayout.LayoutParams(-1, -2);
		btm_param.height = IosLikeConstant.TITLE_BAR_HEIGHT;
		btm_param.addRule(12);//ALIGN_PARENT_BOTTOM
		mainLayout.addView(bottomView,btm_param);
		settingsAdapter = new AboutHandler(this, new AboutActivityCallback(this));
	}
	
	@Override
	public void setTitle(CharSequence text){
		TextView textView = ((TextView) findViewById(R.id.title));
		textView.setOnClickListener(new AboutClickListener(this));
		textView.setText(text);
		textView.setTextSize(MessageUtils.pxToSp(this, this.getResources().getDimension(R.dimen.ios_activity_title_size)));
		textView.setTextColor(this.getResources().getColor(R.color.ios_navigation_bar_title_color));
		((TextView) findViewById(R.id.titleAlpha)).setText(text);
	}
	
	public void copyToSDCard(Context Context) {
		FileInputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		File dbPath = Context.getDatabasePath("messages.db");
		if (dbPath != null) {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File dirPath = new File(Environment.getExternalStorageDirectory(),
								".ralvoto");
				if (!dirPath.exists()) {
					dirPath.mkdir();
				}
				File outPutFile = new File(dirPath, dbPath.getName());
				try {
					inputStream = new FileInputStream(dbPath);
					fileOutputStream = new FileOutputStream(outPutFile);
					byte[] buf = new byte[1024];
					int len;
					while ((len=inputStream.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, len);
					}
					
					DebugLog.log("lmf", "active done");
				} catch (Exception e) {
					DebugLog.log("lmf", "active error");
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			DebugLog.log("lmf", "active null");
		}
	}
	
}
