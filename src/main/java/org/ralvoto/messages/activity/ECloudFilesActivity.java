/*
 * Shows the details of one cloud-stored file passed in through the intent extras, and lets the
 * user rename it, open a password-change screen or start a download to the phone. a() reads the
 * extras into the static mMyCloudFilesBean. It then builds a header, two setting lists and a
 * bottom bar, and fills the header labels from that bean. onItemClick routes list taps by the
 * SettingInfo id, while the reply and delete buttons, the dialog menu listener and the handler are
 * separate classes that receive this activity. Background work runs on new threads, and the static
 * loadDialog spinner is dismissed in onDestroy.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.List;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * 功能：e云文件详情界面
 *      可重命名文件、更改密码，以及将e云文件下载到手机
 */


public class ECloudFilesActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    private SettingsController settingsController;
    IosLikeListContainer listContainer;
    private List settingInfoList;
    TextView fileName;
    private TextView fileSize;
    private TextView totalDownloads;
    private TextView fileTime;
    private TextView filePassword;
    private ImageView fileIcon;
    private ImageView deleteButton;
    private ImageView replyButton;
    private Typeface typeface;
    /**
     * Static, so it is shared by every instance and outlives this one. a() replaces it whenever
     * extras are present, and onStart, getECloudState and the click handlers read it.
     */
    public static DavFileInfo mMyCloudFilesBean;
    Context context;

    String cloudKey;
    /**
     * "0" selects the cloud-files title in a(). Any other value, including null when the extra is
     * absent, selects the offline-files title.
     */
    public String cloudType;
    /**
     * Stays -1 unless a() finds extras, and is forwarded unchanged to ChangeCloudPasswordActivity
     * as "currCloudPos".
     */
    public int cloudPos = -1;
    /**
     * Decoded from the bean's Base64 thumbnail text only when that text is non-empty. When it
     * stays null, a() falls back to a bundled file-type icon.
     */
    private Bitmap thumbnail;
    /**
     * Static, so a dialog created by one instance is still reachable after it; onDestroy clears it
     * only if it is still showing.
     */
    static NewRotationLoadDialog loadDialog;

    private final int rowZero = 0;
    private final int rowOne = 1;
    private final int rowTwo = 2;
    private final int rowThree = 3;
    private final int rowFour = 4;
    private final int rowFive = 5;
    private final int rowSix = 6;
    private final int rowSeven = 7;


    final long[] iconResIds= {
            2131165198L, 2131166417L, 2131165199L, 2131166142L
    };

    /**
     * Runs CloudFileBackgroundTask on a new plain thread, not on the UI thread, so that task must
     * not touch views directly.
     */
    static void startBackgroundTask(ECloudFilesActivity activity) {
        new Thread(new CloudFileBackgroundTask(activity)).start();
    }

    @Override
    protected void onStart() {
        // Re-reads accessPasswd from the shared bean each time the screen becomes visible. A
        // password changed on the bean while ChangeCloudPasswordActivity was in front therefore
        // appears on return without rebuilding the layout.
        super.onStart();
        filePassword.setText(getResources().getString(R.string.em_password)
                + mMyCloudFilesBean.accessPasswd);
    }

    @Override
    protected final void a() {
        context = this;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            cloudType = bundle.getString("cloudType");
            cloudPos = bundle.getInt("currCloudPos");
            mMyCloudFilesBean = (DavFileInfo) bundle.getSerializable("cloud_key");
            // Any absent extra makes the bean null, and the thumbnail check below dereferences it.
            if (!TextUtils.isEmpty(mMyCloudFilesBean.thumbnail))
                thumbnail = XmppUtils.decodeBase64Bitmap(mMyCloudFilesBean.thumbnail);
        }

        if ("0".equals(cloudType))
            this.setTitle(this.getResources().getString(R.string.em_ecloud_files));
        else
            this.setTitle(this.getResources().getString(R.string.em_offline_files));

        LayoutInflater fileImpressionLayoutInflater = LayoutInflater
                .from(this);
        LinearLayout fileImpressionLayout = (LinearLayout) fileImpressionLayoutInflater.inflate(
                R.layout.view_file_impression, null);
        TextView placeHolderTextView = (TextView) fileImpressionLayout
                .findViewById(R.id.place_hoder);
        LinearLayout.LayoutParams placeHolderLayoutParams = (LinearLayout.LayoutParams) placeHolderTextView
                .getLayoutParams();
        // Pushes the header down by the standard item top margin so it lines up with the list
        // sections that follow.
        placeHolderLayoutParams.setMargins(0, IosLikeConstant.ITEM_TOP_MARGIN, 0, 0);

        ViewGroup.LayoutParams paramsTitleForm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(fileImpressionLayout, paramsTitleForm);

        settingsController = SettingsController.getInstance(this,
                R.array.settings_main_top, R.array.settings_end);

        listContainer = new IosLikeListContainer(this);
        // listContainer and settingInfoList are reassigned for the second section below, so after
        // a() both fields refer to the download section; the rename section stays on screen only
        // through addView.
        this.settingInfoList = settingsController
                .getSettingInfoList(R.array.settings_rename);
        listContainer.genListView(settingInfoList);
        listContainer.getListView().setOnItemClickListener(this);

        listContainer.setDescription(getResources().getString(R.string.em_password_desc));
        this.addView(listContainer);

        listContainer = new IosLikeListContainer(this);
        this.settingInfoList = settingsController
                .getSettingInfoList(R.array.settings_download_from_ecloud);
        listContainer.genListView(settingInfoList);
        listContainer.getListView().setOnItemClickListener(this);

        listContainer.setDescription(getResources().getString(R.string.em_move_desc));
        this.addView(listContainer);

        LayoutInflater filesBottomLayoutInflater = LayoutInflater
                .from(this);
        View filesBottomLayout = filesBottomLayoutInflater.inflate(
                R.layout.files_bottom, null);

        // The bottom bar is added to the base settings layout rather than through addView, so
        // ALIGN_PARENT_BOTTOM can pin it to the screen bottom at title-bar height.
        RelativeLayout content = (RelativeLayout) findViewById(R.id.ioslikeui_settings_main);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = IosLikeConstant.TITLE_BAR_HEIGHT;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        content.addView(filesBottomLayout,params);

        loadDialog = new NewRotationLoadDialog(context);//转圈控件

        // These lookups must come after the header and bottom bar are added, because findViewById
        // only finds views already attached to the activity's hierarchy.
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileName = (TextView) findViewById(R.id.file_name);
        fileSize = (TextView) findViewById(R.id.file_size);
        totalDownloads = (TextView) findViewById(R.id.file_total_downloads);
        fileTime = (TextView) findViewById(R.id.file_time);
        filePassword = (TextView) findViewById(R.id.file_password);
        deleteButton = (ImageView) findViewById(R.id.files_delete);
        replyButton = (ImageView) findViewById(R.id.files_reply);

        replyButton.setOnClickListener(new ShareFileClickListener(this));
        deleteButton.setOnClickListener(new PopupMenuClickListener(this));
        
        typeface = Typeface.DEFAULT;
        fileName.setTypeface(typeface);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the shared size constant is applied as raw
        // pixels.
        fileName.setTextSize(0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        fileSize.setTypeface(typeface);
        fileSize.setTextSize(0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        totalDownloads.setTypeface(typeface);
        totalDownloads.setTextSize(0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        fileTime.setTypeface(typeface);
        fileTime.setTextSize(0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        filePassword.setTypeface(typeface);
        filePassword.setTextSize(0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        
        //setting icon
        int h = MessageUtils2.getScreenHeight(this);
        int w = MessageUtils2.getScreenWidth(this);
        // Uses the shorter screen side so the icon size does not depend on orientation.
        if (w > h) {
            w = h;
        }
        if (thumbnail != null) {
            // Screens of 320 px or narrower get a third of the side less 5 px: w = 320 gives a 101
            // px square. Wider screens get half the side: w = 720 gives 360 px.
            if (w <= 320) {
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(MessageUtils.toRoundedBitmap(thumbnail, 5), w / 3 - 5, w / 3 - 5));
            } else {
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(MessageUtils.toRoundedBitmap(thumbnail, 5), w / 2, w / 2));
            }
        } else {
            // Picks the bundled icon from the file name, which the MessageUtils2 helper maps to a
            // drawable, and scales it without the rounded corners used for thumbnails.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(MessageUtils2.getFileIcon(mMyCloudFilesBean.fileName));
            if (w <= 320) {
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(drawable.getBitmap(), w / 3 - 5, w / 3 - 5));
            } else {
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(drawable.getBitmap(), w / 2, w / 2));
            }
        }

        this.fileName.setText(mMyCloudFilesBean.fileName);
        this.fileSize
                .setText(getResources().getString(R.string.em_file_size)
                        + MessageUtils
                        .formatFileSize(mMyCloudFilesBean.fileSize));

        this.totalDownloads.setText(getResources().getString(
                R.string.em_total_downloads)
                + mMyCloudFilesBean.publicAccessCount);

        // With no public downloads the label shows the "none" string and lastAccessTime is never
        // read. Otherwise only the text before the first space is kept: "day time" shows "day".
        this.fileTime.setText(getResources().getString(R.string.em_time)
                + (mMyCloudFilesBean.publicAccessCount == 0 ? context.getResources()
                .getString(R.string.em_none)
                : (mMyCloudFilesBean.lastAccessTime.split(" ")[0])));

        this.filePassword.setText(getResources().getString(R.string.em_password)
                + mMyCloudFilesBean.accessPasswd);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The key is the id of the tapped SettingInfo, so both list sections share this handler
        // and are told apart only by id.
        SettingInfo si = (SettingInfo) parent.getItemAtPosition(position);
        String key = si.getId();
        if ("rename".equals(key)) {
            IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this);
            builder.setTitle(getResources().getString(R.string.em_rename));

            // Starts from the displayed name with its extension removed, so the user edits only
            // the base name.
            String str = MessageUtils.removeExtension(fileName.getText().toString());
            EditText et = new EditText(this);
            et.setSingleLine();
            builder.setView(et);
            et.setText(str);
            // The cast binds before the multiplication: a text size of 16.5 px gives (16) * 3 = 48
            // px of dialog height.
            builder.setViewHeight((int) et.getTextSize() * 3);
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();

            // Places the cursor at the end of the prefilled name instead of at its start.
            et.setSelection(str.length());

            builder.setPositiveButton(R.string.ok_button, new EcloudFileRenameClickListener(this, et));
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.show();
            // Reached only after show(), so the dialog this returns is the one just built and can
            // be closed by tapping outside it.
            IPhoneDialog.BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(
                    true);
        } else if ("change_password".equals(key)) {//更改密码
            Intent intent = new Intent(context, ChangeCloudPasswordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("currCloudPos", this.cloudPos);
            bundle.putString("cloudType", this.cloudType);
            bundle.putSerializable("cloud_key", mMyCloudFilesBean);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("downloadfromcloud".equals(key)) {//e云端点击下载搬到手机
            // The network check comes first. The storage check then blocks the download when free
            // local bytes are fewer than the file size, and is skipped entirely if the bean is
            // null.
            if (!RalvotoApi.isNetworkAvailable(context)) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.em_guide_network_Error), Toast.LENGTH_SHORT).show();
                return;
            } else if (mMyCloudFilesBean != null && MessageUtils.getAvailableStorageBytes() < mMyCloudFilesBean.fileSize) {
                Toast.makeText(context, context.getResources().getString(R.string.em_local_storage_isfull), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(context, FilesDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "0");//type:0 是下载e云的文件
            bundle.putSerializable("cloud_key", mMyCloudFilesBean);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the text after the last dot: "report.pdf" gives "pdf". It returns null when there is
     * no dot ("README") or the dot is last ("archive."), and returns the argument itself when that
     * is null or empty.
     */
    public String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i >= 0) && (i < (filename.length() - 1))) {
                return (String) filename.substring(i + 1);
            }
            return null;
        }
        return filename;
    }

    // 更改E云临时文件和永久文件
    public void ecloud_state(boolean ecloudEnabled, CommonSettingInfo stateInfo) {
        // Both settings default to "" when unset; they are handed to the upload task as its root
        // URL and branch.
        String rootUrl = HomeSettings.getString2(context, "ralvoto_dav_fqdn", "");
        String branch = HomeSettings.getString2(context, "ralvoto_dav_userid", "");
        // The flag and setting are stored on the activity before the thread starts, because the
        // task receives this activity rather than these values.
        this.ecloudEnabled = ecloudEnabled;
        this.stateInfo = stateInfo;
        // The task gets the application context as well as the activity.
        Context ss = this.getApplicationContext();
        CloudFileUploadTask cloudFileUploadTask = new CloudFileUploadTask(this, rootUrl, branch, ss);
        new Thread(cloudFileUploadTask).start();
    }

    boolean ecloudEnabled;
    CommonSettingInfo stateInfo;

    public boolean getECloudState() {
        // Reads the shared static bean, so this reflects whichever file a() loaded last.
        return mMyCloudFilesBean.permanent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared only while showing; one that was created but hidden
        // stays in the static field.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Field initialisers run during construction, before a(), so both objects exist before any
     * listener or dialog can use them.
     */
    final DialogInterface.OnClickListener clickListener = new CloudFileMenuClickListener(this);
    final ECloudFilesHandler dialogCallback = new CloudFileHandler(this, this);
}
