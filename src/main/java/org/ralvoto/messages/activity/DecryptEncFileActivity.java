/*
 * Lets the user decrypt and open an encrypted ".enc" file, open a decrypted copy that already
 * exists, or encrypt a plain file, picking the mode from the path in the launching intent's data
 * URI. Setup in a() reads that path, sets decryptedPath through hasDecryptedCopy, and chooses the
 * title, the button label and which option list to show. Decryption and encryption go to
 * PgpIntentService as an intent carrying a Bundle and a Messenger that wraps a handler. A wrong
 * passphrase leads to a dialog or, for keys with enhanced passwords, a separate activity, and the
 * passphrase is cached before decryption starts again. scheduleFileDeletion queues a timed delete
 * using the keep time picked in the list.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Messenger;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.DebugLog;

import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.openpgp.service.PassphraseCacheService;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages7.R;

public class DecryptEncFileActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    public static final String TAG = "FilesDownloadActivity";
    public static final boolean DEBUG = false;
    
    public static final int PGP_PASSWORD_INPUT_RESULT = 10202;
    
    private ImageView fileIcon;
    private TextView fileName;
    private TextView progressText;
    Button openButton;

    private Typeface typeface;

    Context context;
    
    private LinearLayout layout;
    
    private final long oneMinuteMillis = 60000;
    private final long halfHourMillis = 1800000;
    /**
     * Keep times in milliseconds, parallel by index to DOMAIN_TIME_NAME: 60000, 600000, 1800000,
     * 14400000, 28800000, and -1, which scheduleFileDeletion treats as keep forever.
     */
    public final long[] DOMAIN_TIME_INDEX = {oneMinuteMillis, 10 * oneMinuteMillis, halfHourMillis, 4 * 60 * oneMinuteMillis, 8 * 60 * oneMinuteMillis, -1};

    //Domain time list tags.
    int selectedTimeIndex;
    /**
     * Set as the id of the keep-time ListView so onItemClick can tell clicks on that list apart.
     */
    private final int listViewId = 1001;
    /**
     * Label resources for the keep-time rows; index i labels DOMAIN_TIME_INDEX[i], so both arrays
     * must keep the same length and order.
     */
    public final static int[] DOMAIN_TIME_NAME = {
            R.string.em_general_time_one_minute,
            R.string.em_setting_emessage_password_then_cache_time,
            R.string.em_setting_emessage_password_half_hour_cache_time,
            R.string.em_setting_emessage_password_hour_cache_time,
            R.string.em_emessage_pgp_eight_time,
            R.string.em_emessage_pgp_always_time,};
    /**
     * Rows of the keep-time list; a row whose mDesc is "true" is the checked one, and only the row
     * at selectedTimeIndex is kept that way.
     */
    private List keepTimeItems;
    
    IosLikeListContainer keepDecryptedList;
    private IosLikeListContainer deleteFileList;
    private List deleteFileItems;
    /**
     * Starts true, matching the "true" initial value given to the delete-file switch in initViews.
     */
    boolean deleteFileOption = true;
    
    /**
     * Master key id found by the last decFile call; askPassphrase and cachePassphraseAndDecrypt
     * use it, so it is 0 until a decryption has been tried.
     */
    private long secretKeyId = 0;
    String filePath = null;
    /**
     * Set as a side effect of hasDecryptedCopy and used as the output path by decFile; it stays
     * null for a file that is not encrypted.
     */
    String decryptedPath = null;
    String encryptedOutputPath = null;

    /**
     * Maps a failure Bundle to user feedback by comparing its "error" text with localized resource
     * strings, so the match only holds when the sender uses the same resources. A wrong passphrase
     * prompts again; a Bundle without "error" counts as a plain failure.
     */
    static void handleDecryptError(DecryptEncFileActivity activity, Bundle data) {
        if (data.containsKey("error")) {
            String error = data.getString("error");
            DebugLog.log("ppp", "mDecryptHandler MESSAGE_EXCEPTION err = " + error);
            String wrongPassphrase = activity.getResources().getString(R.string.em_error_wrong_passphrase);
            String noSecretKey = activity.getResources().getString(R.string.em_error_no_secret_key_found);
            if (wrongPassphrase.equals(error)) {
                Toast.makeText(activity.context,
                        activity.context.getResources().getString(R.string.em_toast_pgp_decrypt_bad_passphrase),
                        Toast.LENGTH_LONG).show();
                activity.askPassphrase();
            } else if (noSecretKey.equals(error)) {
                activity.showNoSecretKeyToast();
            } else {
                activity.showDecryptFailedToast();
            }
        } else {
            activity.showDecryptFailedToast();
        }
    }

    /**
     * Output name is the original name plus ".enc", e.g. "/sd/a.pdf" gives "a.pdf.enc" inside the
     * encrypted directory.
     */
    static void encryptFile(DecryptEncFileActivity activity, String inputPath) {
        String outputName = getOriginalName(activity.filePath) + ".enc";
        File outputDir = MessageUtils2.getEncryptedDir();
        // If the encrypted directory is unavailable the output path stays null and is passed on as
        // is.
        activity.encryptedOutputPath = outputDir == null ? null : outputDir.getPath() + "/" + outputName;
        long defaultId = MessageUtils2.getDefaultMasterKeyId(activity.context);
        long[] encryptionKeyIds = {defaultId};
        // A default master key id of 0 means no default key, so the button is re-enabled with its
        // Encrypt label and nothing is sent to the service.
        if (0L == defaultId) {
            activity.openButton.setEnabled(true);
            activity.openButton.setText(activity.context.getResources().getString(R.string.em_button_encrypt));
            activity.showToast(R.string.em_toast_pgp_encrypt_no_default_key);
        } else {
            // Encrypts to the default key only, without a signature; EncryptHandler gets the
            // service's replies through the Messenger.
            Bundle data = new Bundle();
            data.putInt("target", 2);
            data.putLongArray("encryption_keys_ids", encryptionKeyIds);
            data.putString("input_file", inputPath);
            data.putString("output_file", activity.encryptedOutputPath);
            data.putBoolean("generate_signature", false);
            Intent intent = new Intent(activity.context, PgpIntentService.class);
            intent.setAction("org.ralvoto.messages.openpgp.intent.ENCRYPT_SIGN");
            intent.putExtra("data", data);
            EncryptHandler handler = new EncryptHandler(activity);
            intent.putExtra("messenger", new Messenger(handler));
            activity.context.startService(intent);
        }
    }

    /**
     * With useSelectedKeepTime false the delay is a fixed 3000 ms; otherwise it is the keep time
     * at selectedTimeIndex.
     */
    static void scheduleFileDeletion(DecryptEncFileActivity activity, String path, boolean useSelectedKeepTime) {
        long keepTime;
        if (useSelectedKeepTime) {
            keepTime = activity.DOMAIN_TIME_INDEX[activity.selectedTimeIndex];
        } else {
            keepTime = 3000L;
        }
        // -1 means the decrypted file is kept forever
        if (keepTime != -1L) {
            // Deletion is due at now plus keepTime, e.g. the default half-hour choice gives now +
            // 1800000 ms, stored in TimedActionCache as a "action_delete_file" entry for the path.
            long triggerTime = System.currentTimeMillis() + keepTime;
            ActionEntry action = new ActionEntry();
            action.setAction("action_delete_file");
            action.setAppend(path);
            action.setEndTime(triggerTime);
            TimedActionCache.getInstance(activity.getApplicationContext()).addEntry(action);
        }
    }
    
    /**
     * Three cases come out of the two checks below: encrypted with a decrypted copy hides both
     * lists and shows Open; encrypted without a copy shows only the keep-time list and Decrypt &
     * open; a plain file shows only the delete-file switch and Encrypt.
     */
    @Override
    protected final void a() {
        context = DecryptEncFileActivity.this;

        Intent intent = getIntent();
        if (intent == null) {
            showToast(R.string.em_desc_encrypt_not_existed_file);
            finish();
        }

        View decryptEncFileActivity = LayoutInflater.from(this).inflate(R.layout.decrypt_enc_file_activity, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lp.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;

        addLinearView(decryptEncFileActivity);
        
        initViews();
        this.filePath = intent.getData().getPath();
        
        File file = new File(this.filePath);
        if (!file.exists()) {
            showToast(R.string.em_desc_encrypt_not_existed_file);
            finish();
        }
        
        boolean encryptedFile = isEncryptedFile(this.filePath);
        setTitle(encryptedFile? context.getResources().getString(R.string.em_title_decrypt_open_file) : context.getResources().getString(R.string.em_title_encrypt_file));
        
        // Besides the check, this call fills decryptedPath, which openFile and
        // cachePassphraseAndDecrypt later rely on.
        boolean hasDecyptedFile = hasDecryptedCopy(this.filePath);
        
        if(encryptedFile) {
            deleteFileList.setVisibility(View.GONE);

            if(hasDecyptedFile) {
                keepDecryptedList.setVisibility(View.GONE);
            }
        } else {
            keepDecryptedList.setVisibility(View.GONE);
        }

        // With a decrypted copy the name shown drops ".enc"; otherwise it is the last path segment
        // as given.
        fileName.setText(hasDecyptedFile? getOriginalName(this.filePath) : (this.filePath != null ? this.filePath.substring(this.filePath.lastIndexOf("/") + 1, this.filePath.length()) : null));
        // The icon is chosen from the name without ".enc", so "a.pdf.enc" gets the icon for
        // "a.pdf".
        fileIcon.setBackgroundResource(MessageUtils2.getFileIcon(getOriginalName(this.filePath)));
        openButton.setText(encryptedFile? (hasDecyptedFile? context.getResources().getString(R.string.em_mms_open) : context.getResources().getString(R.string.em_button_decrypt_open)) : context.getResources().getString(R.string.em_button_encrypt));
        openButton.setOnClickListener(new DecryptButtonClickListener(DecryptEncFileActivity.this));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after the layout is added, since it looks up views in it; it builds both option
     * lists and appends them to the layout.
     */
    @SuppressWarnings("unchecked")
    private void initViews() {
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileName = (TextView) findViewById(R.id.file_name);
        openButton = (Button) findViewById(R.id.btn_open);
        progressText = (TextView) findViewById(R.id.progress);
        layout = (LinearLayout) findViewById(R.id.layout);

        typeface = Typeface.DEFAULT;
        fileName.setTypeface(typeface);
        fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        progressText.setTypeface(typeface);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);

        openButton.setTypeface(typeface);
        openButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
        openButton.setTextColor(Color.WHITE);
        openButton.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);

        deleteFileList = new IosLikeListContainer(this);
        keepDecryptedList = new IosLikeListContainer(this);
        
        keepTimeItems = new ArrayList();
        deleteFileItems = new ArrayList();
        
        EncryptSwitchSetting switchSetting = new EncryptSwitchSetting(this);
        CommonSettingInfo deleteFileInfo = new CommonSettingInfo("1", 0, null, getString(R.string.em_pgp_delete_file_option), "true", switchSetting);
        deleteFileItems.add(deleteFileInfo);
        deleteFileList.genListView(deleteFileItems);
        layout.addView(deleteFileList);
        
        // Each row's id is its keep time as a string, e.g. "1800000"; onItemClick matches clicks
        // against these ids.
        for (int i = 0; i < DOMAIN_TIME_NAME.length; i++) {
            CommonSettingInfo info = new CommonSettingInfo("" + DOMAIN_TIME_INDEX[i],
                    4, null, getString(DOMAIN_TIME_NAME[i]), "false", null);
            // The half-hour entry (index 2) is the preselected default.
            if (halfHourMillis == DOMAIN_TIME_INDEX[i]) {
                selectedTimeIndex = i;
                info.mDesc = "true";
            }
            keepTimeItems.add(info);
        }
        keepDecryptedList.genListView(keepTimeItems);

        keepDecryptedList.setTitle(getResources().getString(R.string.em_pgp_Keep_decrypted_file));
        keepDecryptedList.getListView().setOnItemClickListener(this);
        keepDecryptedList.getListView().setId(listViewId);

        layout.addView(keepDecryptedList);
    }
    
    /**
     * Takes the text after the last "/" and, for an encrypted path, stops at the first ".enc"
     * found in the path; e.g. "/sd/a.pdf.enc" gives "a.pdf", and a null path gives null.
     */
    private static String getOriginalName(String entPathName) {
        return entPathName != null? entPathName.substring(entPathName.lastIndexOf("/") + 1, isEncryptedFile(entPathName) ? entPathName.indexOf(".enc") : entPathName.length()) : null;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    /**
     * Opens the existing decrypted copy when there is one, otherwise starts decryption from
     * filePath to decryptedPath.
     */
    public void openFile(Context context, String filePath) {
        if (hasDecryptedCopy(filePath)) {
            MessageUtils.openFile(context, this.decryptedPath);
        } else {
            decFile(this.filePath, this.decryptedPath);
        }
    }
    
    /**
     * Builds the expected decrypted path and reports whether that file exists; false for a file
     * that is not encrypted.
     */
    private boolean hasDecryptedCopy(String filePath) {
        boolean result = false;
        if (isEncryptedFile(filePath)) {
            String fileName = new File(filePath).getName();
            // Drops the last extension, then anything from an inner ".enc": "a.pdf.enc" gives
            // "a.pdf", and "a.enc.01" gives "a.enc" and then "a".
            String temp = fileName.substring(0, fileName.lastIndexOf("."));
            int ind = temp.indexOf(".enc");
            if (ind > 0) { /* removing .enc string inside filename */
                temp = temp.substring(0, ind);
            }
            StringBuilder dstPathBuilder = new StringBuilder();
            // The directory is picked by the MIME type of the stripped name, so a PDF and an image
            // can land in different folders.
            this.decryptedPath = dstPathBuilder
                    .append(MessageUtils.getRalvotoDirectoryFor(
                            MessageUtils.getMimeType(temp), true, true))
                    .append("/").append(temp).toString();

            File decryptedFile = new File(this.decryptedPath);
            result = decryptedFile.exists();
        }
        return result;
    }
    
    /**
     * The dot before "enc" is escaped, and each trailing dot matches any character. A path counts as
     * encrypted if it ends in ".enc", or in ".enc" followed by any two
     * characters. For example, both "a.pdf.enc" and "a.enc.01" match.
     */
    private static boolean isEncryptedFile(String filePath) {
        return (!TextUtils.isEmpty(filePath) && (filePath.matches(".*\\.enc..") || filePath.matches(".*\\.enc")));
    }
    
    final void showNoSecretKeyToast() {
        Toast toast = Toast.makeText(context, context.getResources()
                .getString(R.string.em_toast_pgp_decrypt_no_secret_key),
                Toast.LENGTH_LONG);
        toast.show();
    }
    
    final void showToast(int id) {
        Toast toast = Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_LONG);
        toast.show();
    }
    
    final void showDecryptFailedToast(){
        Toast toast = Toast.makeText(context, context.getResources()
                .getString(R.string.em_toast_pgp_decrypt_failed),
                Toast.LENGTH_LONG);
        toast.show();
    }
    
    /**
     * Reads the recipient key id from the encrypted file and resolves it to the master key of the
     * matching secret key ring; any failure there leaves the id at 0 and only shows the
     * no-secret-key toast.
     */
    public void decFile(String srcPath, String dstPath) {
        long secretKeyId = 0;

        try {
            FileInputStream inputStream = new FileInputStream(srcPath);

            long keyId = PgpHelper.getDecryptionKeyId(this, inputStream);
            secretKeyId = PgpKeyHelper.getMasterKey(ProviderHelper.getPGPSecretKeyRingByKeyId(context, keyId)).getKeyID();
            
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.secretKeyId = secretKeyId;
        long defaultId = MessageUtils2.getDefaultMasterKeyId(context);
        // The default key is added only when set and different, e.g. found 5 with default 0 or 5
        // gives {5}, with default 7 gives {5, 7}.
        long[] secretKeyIds = (defaultId == 0 || secretKeyId == defaultId)? new long[] { secretKeyId } : new long[] { secretKeyId, defaultId };
        if (secretKeyId == 0) {
            showNoSecretKeyToast();
        } else {
            Bundle data = new Bundle();

            data.putInt("target", 2);
            data.putLongArray("secret_key_id", secretKeyIds);
            data.putString("input_file", srcPath);
            data.putString("output_file", dstPath);
            data.putBoolean("return_binary", false);
            data.putBoolean("assume_symmetric", false);

            Intent intent = new Intent(context, PgpIntentService.class);
            intent.setAction("org.ralvoto.messages.openpgp.intent.DECRYPT_VERIFY");

            intent.putExtra("data", data);
            intent.putExtra("messenger", new Messenger(messengerHandler));

            // start service with intent
            context.startService(intent);

            // The button stays disabled with a Decrypting label while the service runs.
            openButton.setEnabled(false);
            openButton.setText(context.getResources().getString(R.string.em_decrypting));
        }
    }
    
    /**
     * Created at construction with this activity, so its Messenger can be handed to every decFile
     * request.
     */
    private final ActivityHandler messengerHandler = new DecryptHandler(this, this);
    
    /**
     * Keys set to use an enhanced password get a separate activity whose answer comes back in
     * onActivityResult; other keys get an inline password dialog.
     */
    final void askPassphrase() {
        if (ProviderHelper.isUseEnhancedPassword(context, secretKeyId)) {
            Intent intent = new Intent(context, EnhancedPasswordPgpConfirmActivity.class);
            intent.putExtra("title_id", R.string.em_confirm_code);
            DecryptEncFileActivity.this.startActivityForResult(intent, PGP_PASSWORD_INPUT_RESULT);
        } else {
            IPhoneDialog.BuilderEx passwordDialog = new IPhoneDialog.BuilderEx(context);
            passwordDialog.setTitle(getResources().getString(R.string.em_confirm_code));
    
            final EditText passwordEdit = new EditText(context);
            passwordEdit.setSingleLine();
            passwordDialog.setView(passwordEdit);
            // The dialog height is three times the edit text's text size.
            int TextSize = (int) passwordEdit.getTextSize() * 3;
            passwordDialog.setViewHeight(TextSize);
    
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            
            passwordDialog.setPositiveButton(R.string.ok_button, new DecryptPasswordClickListener(DecryptEncFileActivity.this, passwordEdit));
            passwordDialog.setNegativeButton(R.string.cancel_button, new DecryptOpenClickListener(DecryptEncFileActivity.this));
            passwordDialog.show();
    
            // Touching outside and the back key are both blocked, so the dialog can only be left
            // through its two buttons.
            IPhoneDialog.BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(false);
            ((IPhoneDialog) IPhoneDialog.BuilderEx.getCurrentDialog()).setIgnoreBackKey(true);
        }
    }

    /**
     * Caches the passphrase under the key id from the last decFile call, then starts decryption
     * again with the same source and target paths.
     */
    final void cachePassphraseAndDecrypt(String password) {
        PassphraseCacheService.addCachedPassphrase(context, secretKeyId, password);
        decFile(this.filePath, this.decryptedPath);
    }
    
    /**
     * On success the shown name drops ".enc", and a password result reads the "my_password" extra
     * to restart decryption.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            fileName.setText(getOriginalName(this.filePath));
            if (requestCode == PGP_PASSWORD_INPUT_RESULT) {
                cachePassphraseAndDecrypt(data.getStringExtra("my_password"));
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Any result other than OK, such as a cancelled password screen, re-enables the button
            // with the Open label.
            openButton.setEnabled(true);
            openButton.setText(context.getResources().getString(R.string.em_mms_open));
        }
    }

    /**
     * Moves the check mark to the clicked keep-time row; arg2 is the row position, which indexes
     * both keepTimeItems and DOMAIN_TIME_INDEX.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        String listId = ((SettingInfo)arg0.getItemAtPosition(arg2)).getId();
        int resId = arg0.getId();
        // Acts only for the keep-time list and only when the row id matches the keep time at that
        // position, e.g. position 4 with id "28800000".
        if (listViewId == resId && listId.equals(String.valueOf(DOMAIN_TIME_INDEX[arg2]))) {
            // The old row is cleared before the new one is set, so clicking the row already
            // checked leaves it checked.
            CommonSettingInfo target = (CommonSettingInfo)keepTimeItems.get(selectedTimeIndex);
            CommonSettingInfo selected = (CommonSettingInfo)keepTimeItems.get(arg2);
            target.mDesc = "false";
            selected.mDesc = "true";
            keepDecryptedList.updateListView();
            selectedTimeIndex = arg2;
        }
    }
}
