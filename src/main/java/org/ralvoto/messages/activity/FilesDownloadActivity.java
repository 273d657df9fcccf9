/*
 * Shows the details of one shared cloud file, downloads it through FilesDownloadService, and then
 * opens it, plays it as voice, or sends it for PGP decryption. handleIntent reads a serialized
 * DavFileInfo from the intent extras and looks up the local path stored under its access URL. If
 * no local copy exists, it picks a file name that does not collide with existing files and starts
 * the service. Progress comes back through a broadcast receiver, which is registered in a() and
 * onNewIntent and unregistered in onDestroy. For encrypted files, decFile sends a request to
 * PgpIntentService with a Messenger around decryptHandler; failures reach onDecryptError, which
 * can prompt for a passphrase and retry through savePassphraseAndDecrypt. Voice files use the
 * shared VoicePlayer, which reports back through voiceupdate and voiceProgressUpdate.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IPhoneDialog.BuilderEx;
import cn.belrotor.ioslikeui.IosLikeConstant;

import java.io.File;
import java.io.FileInputStream;

import org.ralvoto.messages.util.DebugLog;

import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.openpgp.service.PassphraseCacheService;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.voice.VoiceUpdateListener;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Implements VoiceUpdateListener so that playback of a downloaded voice file can report progress
 * and completion back to this screen.
 */
public class FilesDownloadActivity extends AbsSettingsActivity implements
        VoiceUpdateListener {
    public static final boolean DEBUG = false;
    public static final String TAG = "FilesDownloadActivity";

    /**
     * Action codes sent to the download service under the "tag" extra by startDownloadService.
     */
    public final static int START = 0;
    public final static int PAUSE = 1;
    public final static int CANCEL = 3;

    Button pauseButton;
    Button cancelButton;
    ProgressBar progressBar;

    /**
     * The file shown on this screen, taken from the intent extras. Its fileName may be rewritten
     * by renameWithSuffix or replaced with the stored local name before the download starts. When
     * it is null, updateViews closes the activity.
     */
    DavFileInfo cloudFile;
    TextView progressView;
    Context context;
    /**
     * Reset to false both on first setup and on each new intent.
     */
    boolean busy = false;
    public String cloudType;
    private Bitmap thumbnail;
    /**
     * Whether voice playback is running. It is cleared by voiceupdate when playback ends and by
     * onNewIntent.
     */
    boolean playing = false;
    /**
     * Narrowed from cloudFile.fileSize with an int cast, so sizes above Integer.MAX_VALUE do not
     * keep their value.
     */
    private int fileSize;
    private Typeface typeface;
    private TextView fileSizeView;
    private TextView fileNameView;
    private TextView totalDownloadsView;
    private TextView timeView;
    private TextView passwordView;
    private ImageView fileIcon;
    private LinearLayout contentLayout;
    /**
     * At most one receiver is registered at a time. The field is nulled after unregistering, so
     * onDestroy and onNewIntent never unregister the same instance twice.
     */
    private DownloadProgressReceiver downloadReceiver;

    private IntentFilter receiverFilter;

    VoicePlayer voicePlayer;

    /**
     * Set by decFile, where 0 means no usable secret key was found. showPassphraseDialog and
     * savePassphraseAndDecrypt read it, so they are only meaningful after a decFile call.
     */
    private long secretKeyId = 0;
    /**
     * Set by openFile and reused by savePassphraseAndDecrypt, so that a retry after a wrong
     * passphrase decrypts the same pair of paths.
     */
    private String encFilePath = null;
    String decFilePath = null;

    /**
     * Request code that matches the enhanced-password activity's result in onActivityResult.
     */
    public static final int PGP_PASSWORD_INPUT_RESULT = 100202;
    /**
     * True when the file category of the name is 5. This selects play/stop handling instead of
     * open handling.
     */
    Boolean isVoice = false;
    /**
     * Last position reported by the player; voiceupdate resets it to 0.
     */
    int playPosition = 0;

    final long resourceIds[] = { 2131165198L, 2131166363L,
            2131165199L, 2131166142L };
    /**
     * One shared listener instance, so every dialog that uses it gets the same handler bound to
     * this activity.
     */
    final DialogInterface.OnClickListener dialogClickListener = new CancelDownloadDialogListener(
            this);
    /**
     * Cleared through clearReady and set again by voiceupdate once playback has finished.
     */
    boolean ready = true;
    /**
     * These counts are filled by queryFile and consumed by renameWithSuffix, so queryFile must run
     * first for the same directory.
     */
    private int matchingFileCount = 0;
    private int tempFileCount = 0;
    Boolean hasTempFile = false;
    /**
     * Receives replies from PgpIntentService, because decFile wraps it in the Messenger it sends
     * with each request.
     */
    final FilesDownloadHandlerBase decryptHandler = new FilesDownloadHandler(
            this, this);

    /**
     * Static entry point for the decrypt handler. It classifies the error by comparing its text
     * with this app's localized strings, so it only matches when the service reports exactly those
     * strings. A wrong passphrase shows a toast and asks again. A missing key shows its own toast.
     * Any other error, or a bundle without "error", shows the generic failure toast.
     */
    static void onDecryptError(FilesDownloadActivity activity, Bundle data) {
        if (data.containsKey("error")) {
            String error = data.getString("error");
            DebugLog.debug("ppp", "mDecryptHandler MESSAGE_EXCEPTION err = " + error);
            String wrongPassphrase = activity.getResources().getString(
                    R.string.em_error_wrong_passphrase);
            String noSecretKey = activity.getResources().getString(
                    R.string.em_error_no_secret_key_found);
            if (wrongPassphrase.equals(error)) {
                Toast.makeText(activity.context,
                        activity.context.getResources().getString(
                                R.string.em_toast_pgp_decrypt_bad_passphrase),
                        Toast.LENGTH_LONG).show();
                activity.showPassphraseDialog();
            } else if (noSecretKey.equals(error)) {
                activity.showNoSecretKeyError();
            } else {
                activity.showDecryptFailure();
            }
        } else {
            activity.showDecryptFailure();
        }
    }

    /**
     * Static bridge that lets the dialog button listeners hand the typed passphrase to the
     * activity's package-private method.
     */
    static void applyPassphrase(FilesDownloadActivity activity, String passphrase) {
        activity.savePassphraseAndDecrypt(passphrase);
    }

    /**
     * Always returns false after clearing ready, so a caller can use the result directly as its
     * own return value.
     */
    static boolean clearReady(FilesDownloadActivity activity) {
        activity.ready = false;
        return false;
    }

    /**
     * Asks for the download password. A toast first tells the user to get it from the sender. The
     * OK listener receives the EditText so it can read the typed value when pressed.
     */
    static void showDownloadPasswordDialog(FilesDownloadActivity activity) {
        Toast.makeText(activity.getApplicationContext(),
                activity.getResources().getString(R.string.em_get_password_from_sender),
                Toast.LENGTH_LONG).show();
        BuilderEx alertDialogBuilder = new IPhoneDialog.BuilderEx(activity);
        alertDialogBuilder.setTitle(activity.getResources().getString(
                R.string.em_download_password));
        final EditText input = new EditText(activity);
        input.setSingleLine();
        alertDialogBuilder.setView(input);

        // Sizes the dialog's content area at three times the input's text size, which leaves room
        // for one line plus padding.
        alertDialogBuilder.setViewHeight((int) input.getTextSize() * 3);

        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // Number class with the password variation: digits only, and the input is masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        alertDialogBuilder.setPositiveButton(R.string.ok_button,
                new DownloadPasswordClickListener(activity, input));
        alertDialogBuilder.setNegativeButton(R.string.cancel_button,
                new DownloadPasswordCancelListener(activity));
        alertDialogBuilder.show();

        // Tapping outside dismisses this dialog, but the back key is ignored. The passphrase
        // dialog below blocks both.
        BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(true);
        ((IPhoneDialog) (BuilderEx.getCurrentDialog())).setIgnoreBackKey(true);
    }

    /**
     * Builds the screen. The order matters: views are bound and styled first, then the receiver is
     * registered, then handleIntent fills cloudFile and updates the buttons, and only then does
     * updateViews render.
     */
    @Override
    protected final void a() {

        // The activity serves as its own context. Later methods read this field instead of calling
        // this directly.
        context = this;
        busy = false;

        final Intent intent = getIntent();

        setTitle(getResources().getString(R.string.em_download));
        View baseConfigView = LayoutInflater.from(this).inflate(
                R.layout.activity_files_download, null);
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
                + IosLikeConstant.ITEM_TOP_MARGIN;
        addLinearView(baseConfigView);


        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        totalDownloadsView = (TextView) findViewById(R.id.file_total_downloads);
        timeView = (TextView) findViewById(R.id.file_time);
        passwordView = (TextView) findViewById(R.id.file_password);
        cancelButton = (Button) findViewById(R.id.cancel_download);
        pauseButton = (Button) findViewById(R.id.pause_download);
        progressView = (TextView) findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);


        // Gives every text label the default typeface and the same pixel size from the shared
        // constants.
        typeface = Typeface.DEFAULT;
        fileNameView.setTypeface(typeface);
        fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        fileSizeView.setTypeface(typeface);
        fileSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        totalDownloadsView.setTypeface(typeface);
        totalDownloadsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        timeView.setTypeface(typeface);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        passwordView.setTypeface(typeface);
        passwordView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        progressView.setTypeface(typeface);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);


        // The pause/open/play button and the cancel button share one height, the title bar height,
        // but use different text colors.
        pauseButton.setTypeface(typeface);
        pauseButton
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        pauseButton.setTextColor(Color.WHITE);
        pauseButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);

        cancelButton.setTypeface(typeface);
        cancelButton
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        cancelButton.setTextColor(getResources().getColor(R.color.emsg_send));
        cancelButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);

        downloadReceiver = new DownloadProgressReceiver(this);

        receiverFilter = new IntentFilter();
        receiverFilter
                .addAction("org.ralvoto.messages.cloud_down_loader_ACTION");

      // Registered before handleIntent, which may start the download, so the first progress
      // broadcasts are not missed.
      registerReceiver(downloadReceiver, receiverFilter);

        handleIntent(intent);

        updateViews();
    }

    /**
     * Starts or steers the download service. The action code travels under "tag", and the file
     * description under "cloud_key" together with cloudType. Notifications are always requested.
     * Calling it again with PAUSE or CANCEL reaches the same service through a new start command.
     */
    final void startDownloadService(int action) {
        Intent downIntent = new Intent(context, FilesDownloadService.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowNotification", true);
        bundle.putSerializable("cloud_key", cloudFile);
        bundle.putInt("tag", action);
        bundle.putString("cloudType", cloudType);
        downIntent.putExtras(bundle);

        startService(downIntent);
    }

    /**
     * Besides unregistering the receiver, it stops playback only when the shared player is playing
     * this file's stored local path, so other audio is left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (downloadReceiver != null) {
            // unregister the download receiver
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (isVoice && cloudFile != null) {
            VoicePlayer player = VoicePlayer.getInstance(this);
            String fileName = HomeSettings.getString2(context,
                    cloudFile.accessUrl, "unKnown");
            if (player.isPlaying() && player.isDataSource(fileName)) {
                player.stopPlayback();
            }
        }
    }

    /**
     * Renders cloudFile. A cloudType of "1" or a zero size hides the detail block. In that case
     * the name is only set when a remark exists, shown as "name (remark)".
     */
    private void updateViews() {
        if (cloudFile == null) {
            finish();
            return;
        }
        if ("1".equals(cloudType) || cloudFile.fileSize == 0) {
            contentLayout.setVisibility(View.GONE);
            if (cloudFile.remark != null)
                fileNameView.setText(cloudFile.fileName + " ("
                        + cloudFile.remark + ")");
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            fileNameView.setText(cloudFile.fileName);
        }

        pauseButton.setOnClickListener(new DownloadButtonClickListener(this));
        cancelButton.setOnClickListener(new ShowPopupMenuClickListener(this));

        // The icon size is based on the shorter screen side. Up to 320 px it is a third minus 5,
        // so 320 gives 101 px; above that it is half, so 720 gives 360 px.
        int screenHeight = MessageUtils2.getScreenHeight(this);
        int screenWidth = MessageUtils2.getScreenWidth(this);
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        Bitmap box;
        // A decoded thumbnail is rounded with radius 5 before scaling. Without one, the drawable
        // that matches the file name's type is used.
        if (thumbnail != null) {
            if (screenWidth <= 320) {
                box = MessageUtils.toRoundedBitmap(thumbnail, 5);
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(box,
                        screenWidth / 3 - 5, screenWidth / 3 - 5));
            } else {
                box = MessageUtils.toRoundedBitmap(thumbnail, 5);
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(box,
                        screenWidth / 2, screenWidth / 2));
            }
        } else {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                    MessageUtils2.getFileIcon(cloudFile.fileName));
            if (screenWidth <= 320) {
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(
                        bd.getBitmap(), screenWidth / 3 - 5, screenWidth / 3 - 5));
            } else {
                fileIcon.setBackgroundDrawable(MessageUtils.scaleToFit(
                        bd.getBitmap(), screenWidth / 2, screenWidth / 2));
            }
        }

        fileSizeView.setText(getResources()
                .getString(R.string.em_file_size) + MessageUtils.formatFileSize(cloudFile.fileSize));

        totalDownloadsView.setText(getResources().getString(
                R.string.em_total_downloads)
                + cloudFile.publicAccessCount);

        // With no downloads it shows the "none" string. Otherwise it shows the text of
        // lastAccessTime before its first space.
        timeView.setText(getResources().getString(R.string.em_time)
                + (cloudFile.publicAccessCount == 0 ? context
                .getResources().getString(R.string.em_none) : cloudFile.lastAccessTime
                .split(" ")[0]));

        passwordView.setText(getResources().getString(R.string.em_password)
                + cloudFile.accessPasswd);


    }

    /**
     * Reuses this activity for another file. cloudFile is cleared first, so an intent without
     * extras leaves it null and updateViews then finishes. The receiver is replaced, and the busy
     * and playing flags are reset, before the new intent is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cloudFile = null;
        if (downloadReceiver != null) {
            // unregister the download receiver
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        downloadReceiver = new DownloadProgressReceiver(this);

        receiverFilter = new IntentFilter();
        receiverFilter
                .addAction("org.ralvoto.messages.cloud_down_loader_ACTION");
        registerReceiver(downloadReceiver, receiverFilter);
        busy = false;
        playing = false;
        handleIntent(intent);

        updateViews();
    }

    /**
     * Scans the download directory and resets the counts first; an unlistable directory leaves
     * them at zero. A name counts as a match if it starts with the base name and ends with the
     * extension, and as a temp file if it starts with the base name and ends with ".tmp". For
     * example, with base "a" and extension "txt", the files a.txt, a(1).txt and a.txt.tmp give 2
     * matches and 1 temp. Any name with the same prefix, such as ab.txt, also counts.
     */
    public void queryFile(File directory) {
        matchingFileCount = 0;
        tempFileCount = 0;
        hasTempFile = false;
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().startsWith(
                        MessageUtils.removeExtension(cloudFile.fileName))
                        && files[i].getName().endsWith(
                        MessageUtils.getFileExtension(cloudFile.fileName)))
                    matchingFileCount++;
                if (files[i].getName().startsWith(
                        MessageUtils.removeExtension(cloudFile.fileName))
                        && files[i].getName().endsWith(".tmp")) {
                    hasTempFile = true;
                    tempFileCount++;
                }
            }
        }
    }

    /**
     * Loads the file from the extras and marks category 5 as voice. A bundle whose "cloud_key" is
     * missing finishes at once. A null bundle keeps whatever cloudFile already holds.
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            cloudType = bundle.getString("cloudType");
            cloudFile = (DavFileInfo) bundle.getSerializable("cloud_key");
            if (cloudFile != null) {
                if (!TextUtils.isEmpty(cloudFile.thumbnail))
                    thumbnail = XmppUtils.decodeThumbnail(cloudFile.thumbnail);
                fileSize = (int) cloudFile.fileSize;
                if (MessageUtils2.getFileCategory(cloudFile.fileName) == 5) {
                    isVoice = true;
                } else {
                    isVoice = false;
                }
            } else {
                finish();
                return;
            }
        }

        // Only files with an access URL go further. The password is cached under that URL before
        // anything else.
        if (cloudFile != null && !TextUtils.isEmpty(cloudFile.accessUrl)) {
            XmppUtils.cachePassword(cloudFile.accessUrl,
                    cloudFile.accessPasswd);
            Context ctx = context;
            // Without a local directory for the file's MIME type, the file cannot be saved. A
            // toast is shown and the activity closes.
            if (MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(cloudFile.fileName)) != null) {
                String fileName = HomeSettings.getString2(context,
                        cloudFile.accessUrl, "unKnown");

                // The local path stored under the access URL decides the branch. "unKnown",
                // meaning nothing was stored, or a stored path whose file is gone, leads to a
                // download. Otherwise the existing copy is offered for play or open.
                if ("unKnown".equals(fileName)
                        || !new File(fileName).exists()) {
                    ctx = context;
                    Object dirPath = MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(cloudFile.fileName)) + "/";
                    File dir = new File((String) dirPath);
                    queryFile(dir);

                    // With no stored entry, a new non-colliding name is chosen. With a stored path
                    // whose file was deleted, that file's old name is reused. For example,
                    // "/dir/a(1).txt" gives i=5 and the name "a(1).txt".
                    if (!HomeSettings.contains2(context,
                            cloudFile.accessUrl)) {
                        renameWithSuffix();
                    } else {
                        if (!"unKnown".equals(fileName)) {
                            int i = fileName.lastIndexOf("/") + 1;
                            int j = fileName.length();
                            cloudFile.fileName = fileName
                                    .substring(i, j);
                        } else {
                            renameWithSuffix();
                        }
                    }
                    // cloudFile.fileName must be final before this call, because the service receives
                    // cloudFile serialized into the intent extras.
                    startDownloadService(START);
                    // Puts the button into its pause state for the running download and shows the
                    // cancel button and the progress views.
                    pauseButton.setEnabled(true);
                    busy = false;
                    pauseButton.setText(context.getResources().getString(
                            R.string.em_pause_download));
                    cancelButton.setVisibility(View.VISIBLE);
                    // 更改状态为pause
                    pauseButton.setTag(null);
                    progressView.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (isVoice) {
                        pauseButton.setEnabled(true);
                        pauseButton.setText(context.getResources().getString(
                                R.string.em_play));
                        playing = false;
                        // The progress bar's maximum is set to the prepared duration, so later
                        // positions from voiceProgressUpdate fill it proportionally.
                        int duration = VoicePlayer.getInstance(this).prepareAndGetDuration(
                                fileName);
                        progressBar.setMax(duration);

                    } else {
                        pauseButton.setEnabled(true);
                        pauseButton.setText(this.context.getResources()
                                .getString(R.string.em_mms_open));
                        // 设置按钮为播放或打开状态
                        pauseButton.setTag("play");
                        progressBar.setVisibility(View.GONE);

                    }

                    // A finished file has nothing to cancel or track, so the cancel button and the
                    // progress text are hidden.
                    cancelButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            } else {
                Context context2 = context;
                String str1 = this.context.getResources().getString(
                        R.string.promot_download_error_msg);
                Toast toast = Toast.makeText(context2, str1, Toast.LENGTH_LONG);
                toast.show();
                finish();
            }
        }
    }

    /**
     * Adds a "(n)" suffix so the download does not overwrite existing files. For base "a" and
     * extension "txt": 2 matches and 1 temp give "a(3).txt"; 2 matches and no temp give
     * "a(2).txt"; 0 matches and 1 temp give "a(1).txt"; with no matches and no temps the name is
     * left unchanged.
     */
    private void renameWithSuffix() {
        int num = matchingFileCount;
        if (num != 0) {
            if (hasTempFile) {
                cloudFile.fileName = MessageUtils.removeExtension(cloudFile.fileName)
                        + "("
                        + (matchingFileCount + tempFileCount)
                        + ")"
                        + "."
                        + MessageUtils.getFileExtension(cloudFile.fileName);
            } else {
                cloudFile.fileName = MessageUtils.removeExtension(cloudFile.fileName)
                        + "("
                        + matchingFileCount
                        + ")"
                        + "."
                        + MessageUtils.getFileExtension(cloudFile.fileName);
            }
        } else {
            num = tempFileCount;
            if (num != 0) {
                cloudFile.fileName = MessageUtils.removeExtension(cloudFile.fileName)
                        + "("
                        + tempFileCount
                        + ")"
                        + "."
                        + MessageUtils.getFileExtension(cloudFile.fileName);
            }
        }
    }

    /**
     * Opens a downloaded file. Encrypted names are mapped to their decrypted name in the directory
     * for that type, and the decrypted copy is opened when it already exists. Otherwise
     * DecryptEncFileActivity is started with the file URI. It needs the new-task flag because ctx
     * may not be an activity.
     */
    public void openFile(final Context ctx, String filePath) {
        // Matches paths ending in ".enc" plus two more characters, or in ".enc" alone.
        if (!TextUtils.isEmpty(filePath)
                && ((filePath.matches(".*\\.enc..") || filePath
                .matches(".*\\.enc")))) {
            encFilePath = filePath;
            File encFile = new File(encFilePath);
            String encFileName = encFile.getName();
            // The name needs a dot and at least four characters before its last dot, or these
            // substring calls throw. For example, "abcdreport.pdf.enc" becomes "abcdreport.pdf",
            // then "report.pdf" once the first four characters are dropped.
            String decFileName = encFileName.substring(0,
                    encFileName.lastIndexOf("."));
            String cutEncString = decFileName.substring(4);
            // Removes any ".enc" that is still left, except at position 0, so the remaining
            // extension decides the MIME type.
            int index = cutEncString.indexOf(".enc");
            if (index > 0) {
                cutEncString = cutEncString.substring(0, index);
            }
            String type = MessageUtils.getMimeType(cutEncString);
            decFilePath = MessageUtils.getRalvotoDirectoryFor(type, true, true)
                    + "/" + cutEncString;
            File decFile = new File(decFilePath);
            if (decFile.exists()) {
                MessageUtils.openFile(ctx, decFilePath);
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setClass(context, DecryptEncFileActivity.class);
                intent.setData(uri);
                startActivity(intent);
            }
        } else {
            MessageUtils.openFile(ctx, filePath);
        }
    }

    /**
     * Shown both when decFile finds no key and when the service reports a missing secret key.
     */
    final void showNoSecretKeyError() {
        CharSequence text = context.getResources().getString(
                R.string.em_toast_pgp_decrypt_no_secret_key);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    final void showDecryptFailure() {
        CharSequence text = context.getResources().getString(
                R.string.em_toast_pgp_decrypt_failed);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Reads the recipient key ID from the encrypted file and resolves the master key of the
     * matching secret key ring. Any exception along the way leaves 0, which ends in the no-key
     * toast. Otherwise it sends a decrypt request with these paths and disables the button.
     * Replies go to decryptHandler, and onDecryptError handles failures.
     */
    public void decFile(String encFilePath, String decFilePath) {
        long secretKeyId = 0;

        try {
            FileInputStream fileInputStream = new FileInputStream(encFilePath);

            long masterKeyId = PgpHelper.getDecryptionKeyId(this,
                    fileInputStream);

            secretKeyId = PgpKeyHelper.getMasterKey(ProviderHelper
                    .getPGPSecretKeyRingByKeyId(context, masterKeyId)).getKeyID();
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored in the field so that a passphrase entered later is cached under the same key that
        // this request used.
        this.secretKeyId = secretKeyId;
        if (secretKeyId == 0) {
            showNoSecretKeyError();
        } else {
            Bundle data = new Bundle();
            data.putInt("target", 2);
            data.putLong("secret_key_id", secretKeyId);

            data.putString("input_file", encFilePath);
            data.putString("output_file",
                    decFilePath);
            data.putBoolean("return_binary", false);
            data.putBoolean("assume_symmetric", false);

            Intent intent = new Intent(this.context,
                    PgpIntentService.class);
            intent.setAction("org.ralvoto.messages.openpgp.intent.DECRYPT_VERIFY");
            intent.putExtra("data", data);

            Messenger messenger = new Messenger(decryptHandler);
            intent.putExtra("messenger", messenger);

            context.startService(intent);

            pauseButton.setEnabled(false);
            pauseButton.setText(((this.context)).getResources().getString(
                    R.string.em_decrypting));

        }
    }

    /**
     * Keys marked for enhanced passwords get their passphrase from a separate activity, whose
     * result returns through onActivityResult. Other keys get a text dialog. Tapping outside and
     * the back key are both blocked, so the user must pick OK or Cancel.
     */
    final void showPassphraseDialog() {
        boolean isUseEnhancedPassword = ProviderHelper.isUseEnhancedPassword(
                context, secretKeyId);
        if (isUseEnhancedPassword) {
            Intent intent = new Intent(context,
                    EnhancedPasswordPgpConfirmActivity.class);
            intent.putExtra("title_id", R.string.em_confirm_code);
            startActivityForResult(intent, PGP_PASSWORD_INPUT_RESULT);
        } else {
            BuilderEx alertDialogBuilder = new IPhoneDialog.BuilderEx(context);
            alertDialogBuilder.setTitle(getResources().getString(
                    R.string.em_confirm_code));
            final EditText input = new EditText(context);
            input.setSingleLine();
            alertDialogBuilder.setView(input);

            alertDialogBuilder.setViewHeight((int) input.getTextSize() * 3);

            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.requestFocus();
            input.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            alertDialogBuilder.setPositiveButton(R.string.ok_button,
                    new ApplyTextClickListener(this, input));
            alertDialogBuilder.setNegativeButton(R.string.cancel_button,
                    new EnableOpenClickListener(this));
            alertDialogBuilder.show();

            BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(false);
            ((IPhoneDialog) (BuilderEx.getCurrentDialog())).setIgnoreBackKey(true);
        }

    }

    /**
     * Caches the passphrase under secretKeyId, where the decrypt service can look it up, and then
     * repeats decFile with the paths kept from openFile.
     */
    void savePassphraseAndDecrypt(String password) {
        PassphraseCacheService.addCachedPassphrase(context, secretKeyId,
                password);
        decFile(encFilePath, decFilePath);
    }

    /**
     * A result code of -1 is Activity.RESULT_OK and carries the passphrase under "my_password".
     * Any other result re-enables the button as "open", undoing the disabled "decrypting" state
     * set by decFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            switch (requestCode) {
                case PGP_PASSWORD_INPUT_RESULT: {
                    String password = data.getStringExtra("my_password");
                    savePassphraseAndDecrypt(password);
                }
                default: {
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {

            pauseButton.setEnabled(true);
            pauseButton.setText(context.getResources().getString(
                    R.string.em_mms_open));
        }

    }

    /**
     * Called when playback ends. It resets position, label and progress bar, releases the shared
     * player and marks the screen ready for another play.
     */
    @Override
    public void voiceupdate() {
        playing = false;
        playPosition = 0;
        pauseButton.setText(context.getResources().getString(R.string.em_play));
        VoicePlayer.getInstance(this).release();
        ready = true;
        progressBar.setProgress(0);
    }

    /**
     * Pressing back stops playback only if the shared player is playing this file's stored local
     * path. The key is then passed on for the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isVoice) {
                if (isVoice) {
                    VoicePlayer player = VoicePlayer.getInstance(this);
                    String fileName = HomeSettings.getString2(context,
                            cloudFile.accessUrl, "unKnown");
                    if (player.isPlaying() && player.isDataSource(fileName)) {
                        player.stopPlayback();
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the position for resuming and advances the bar on the same scale as the maximum set in
     * handleIntent.
     */
    @Override
    public void voiceProgressUpdate(int position) {
        playPosition = position;
        progressBar.setProgress(position);
    }
}
