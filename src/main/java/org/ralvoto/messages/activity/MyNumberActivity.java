/*
 * Lets the user type their own phone number on an on-screen pad, pick a country dialing code, and
 * bind the number to their account. onCreate loads the country list from a raw resource and
 * restores the saved dialing code and any stored number. It also registers an SMS content observer
 * and hides the soft keyboard. requestLogin derives an HMAC token and the login password, then
 * starts a VerifyNumberTask thread. verifyAndBindNumber reports its outcome to uiHandler as
 * message code 0 (bound), 1 (bind failed) or 3 (verification failed or no number). The static
 * dialingCode and selectedCodeIndex are shared by every instance and by the dial-code popup.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.contact.SortableEntry;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.DialingCodeParser;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ConnectionState;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * 功能：我的电话号码输入 并验证电话号码
 */
public class MyNumberActivity extends MultiLanguageBaseActivity {
    /**
     * Observed in onCreate together with all its descendant URIs, and unregistered in onDestroy.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
    /**
     * Index of the last countryList entry whose label equals dialingCode; the popup list scrolls
     * to it when first built.
     */
    static int selectedCodeIndex = 0;
    /**
     * Static, so it outlives an instance; it comes from the country list for the device locale, or
     * from the saved "dialing_Code_key" preference when one exists.
     */
    static String dialingCode = null;
    /**
     * One pad digit per character of the number, produced by digitMapper.digitForTag; rebuilt from
     * the restored number in onCreate.
     */
    final ArrayList digitList = new ArrayList();
    private final int modeFirst = 0;
    private final int modeSecond = 1;
    private final int modeThird = 3;
    /**
     * Receives the result codes from verifyAndBindNumber and is also handed to the SMS observer.
     */
    final NumberActivityBase uiHandler;
    NewRotationLoadDialog loadDialog;
    EditText numberInput;
    TextView dialingCodeView;
    ImageView dialingCodeDownView;
    String phoneCode;
    String userEmail;
    String userPassword;
    String deviceUserId;
    String authToken;
    /**
     * Time of the last requestLogin call; it is the message that is HMACed with deviceUserId to
     * make authToken.
     */
    long requestTime;
    long lastTime;
    ArrayList countryList;
    PopupWindow dialCodePopup;
    TextView saveView;
    private TextView cancelView;
    private TextView deleteAllView;
    private LinearLayout choiceCodeLayout;
    private ContentResolver contentResolver;
    private ContentObserver smsObserver;
    private NumberPadClickListener digitMapper;
    private TextView titleView = null;
    /**
     * Read on back in "bind_phone" mode: while it is false, leaving the screen clears the stored
     * number.
     */
    Boolean phoneBound = false;
    /**
     * Subscriber id read in onCreate; the stored number is saved under this key.
     */
    String settingKey = null;
    /**
     * Launch mode from the intent extra "type". "guide" and "bind_phone" change the save button
     * text and the back handling; "guide" also changes how the password is derived.
     */
    String type = null;

    public MyNumberActivity() {
        settingKey = null;
        // The handler is built here because the field is final and must be set before onCreate
        // passes it to the observer.
        uiHandler = new NumberVerifyHandler(this, this);
    }

    // Verifies the account, then binds the entered number and reports the result code to the handler
    static void verifyAndBindNumber(MyNumberActivity activity, String account, String token) {
        // Index 1 of the stored credentials is used as the password; without credentials an empty
        // password is sent.
        String[] credentials = MessageUtils2.getAccountCredentials(activity);
        String password = "";
        if (credentials != null) {
            password = credentials[1];
        }
        MapResult verifyResult = XmppUtils.verifyAccount(token, account, account, password);
        if (verifyResult != null && verifyResult.getResultCode() == ResultCode.TYPE_OK) {
            Message message = new Message();
            // An empty phoneCode after a successful verification reports 3, the same code as a
            // failed verification.
            if (!TextUtils.isEmpty(activity.phoneCode)) {
                MapResult bindResult = XmppUtils.bindPhoneNumber(token, account, activity.phoneCode, password);
                if (bindResult != null && bindResult.getResultCode() == ResultCode.TYPE_OK) {
                    // The dialing code and number are persisted before the success code is sent,
                    // so the handler sees them already stored.
                    activity.saveDialingCode(true);
                    message.what = 0;
                } else {
                    message.what = 1;
                }
            } else {
                message.what = 3;
            }
            // sendMessage hands the code to the handler's own thread, so this method can run off
            // the UI thread.
            activity.uiHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 3;
            activity.uiHandler.sendMessage(message);
        }
    }

    /**
     * Builds the popup only on the first call and reuses it afterwards, so the list's initial
     * scroll to selectedCodeIndex happens only once; -2 is WRAP_CONTENT for both width and height.
     */
    static void showDialCodePopup(MyNumberActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialcode_main, null);
        if (activity.dialCodePopup == null) {
            activity.dialCodePopup = new PopupWindow(view, -2, -2, false);
            activity.dialCodePopup.setContentView(view);
            ListView codeList = (ListView) view.findViewById(R.id.listview_dialcode);
            codeList.setAdapter(new DialCodeAdapter(activity, activity));
            codeList.setSelection(selectedCodeIndex);
        }
        // A background drawable is set together with outside-touchable and focusable so that
        // touches outside the popup dismiss it.
        activity.dialCodePopup.setBackgroundDrawable(new BitmapDrawable());
        activity.dialCodePopup.setOutsideTouchable(true);
        activity.dialCodePopup.setFocusable(true);
        activity.dialCodePopup.showAsDropDown(activity.dialingCodeDownView, 5, 10);
    }

    /**
     * Always stores the static dialingCode. With true it stores phoneCode under settingKey, but
     * only if phoneCode is non-empty; with false it overwrites the stored number with "". A null
     * argument would throw on unboxing.
     */
    final void saveDialingCode(Boolean saved) {
        HomeSettings.putString2(getApplicationContext(), "dialing_Code_key", dialingCode);
        if (saved) {
            if (!TextUtils.isEmpty(phoneCode)) {
                MessageUtils2.saveImsiAndNumber(getApplicationContext(), settingKey, phoneCode);
            }
        } else
            MessageUtils2.saveImsiAndNumber(getApplicationContext(), settingKey, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_number_view);
        MmsApp.getInstance().addActivity(this);
        contentResolver = getContentResolver();
        smsObserver = new SmsContentObserver(this, contentResolver, uiHandler);
        contentResolver.registerContentObserver(CONTENT_URI, true, smsObserver);
        deviceUserId = AccountHelper.getAccountId(this);
        settingKey = MessageUtils2.getSubscriberId2(this);
        Intent getPro = getIntent();
        if (getPro != null) {
            type = getPro.getStringExtra("type");
            userEmail = getPro.getStringExtra("email");
            userPassword = getPro.getStringExtra("pass");
        }
        loadDialog = new NewRotationLoadDialog(this);
        loadDialog.setIgnoreBackKey(false);
        // The pad listener also serves as the character-to-digit mapper used further down.
        digitMapper = new NumberPadClickListener(this, (byte) 0);
        numberInput = (EditText) findViewById(R.id.tv_number);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        saveView = (TextView) findViewById(R.id.tv_save);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setTextSize(MessageUtils.pxToSp(this,
                getResources().getDimension(R.dimen.ios_activity_title_size)));
        numberInput.addTextChangedListener(new NumberTextWatcher(this));
        if ("guide".equals(type) || "bind_phone".equals(type))
            saveView.setText(getResources().getString(R.string.guided_follower_skip));

        dialingCodeView = (TextView) findViewById(R.id.tv_dialingCode);
        dialingCodeDownView = (ImageView) findViewById(R.id.tv_dialingCode_down);
        deleteAllView = (TextView) findViewById(R.id.tv_delete_all);
        choiceCodeLayout = (LinearLayout) findViewById(R.id.ll_choice_code);
        choiceCodeLayout.setEnabled(true);
        choiceCodeLayout.setClickable(true);
        choiceCodeLayout.setFocusable(true);
        choiceCodeLayout.setOnClickListener(new NumberPhoneListener(this));
        // Down-pointing triangle for the dial-code arrow, with a 15 dp side and a 2 dp margin.
        dialingCodeDownView.setImageBitmap(createBtnBitmap(this, 15, 2));
        InputStream inputStream = this.getResources().openRawResource(
                R.raw.countrylist);
        try {
            // Index 0 holds the dialing code for the locale's country and index 1 the list of
            // SortableEntry items. On any exception both dialingCode and countryList keep their
            // previous values.
            Object[] objects = DialingCodeParser.readCountries(inputStream,
                    Locale.getDefault().getCountry());
            if (objects[0] != null) {
                dialingCode = (String) objects[0];
            }
            if (objects[1] != null) {
                countryList = (ArrayList) objects[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String getDialingCode = HomeSettings.getString2(getApplicationContext(), "dialing_Code_key", "");
        // A saved code overrides the parsed one; without a saved code, the parsed code is stored
        // as the default. If parsing gave no code, nothing is saved and no hint is shown.
        if (dialingCode != null) {
            if (!"".equals(getDialingCode)) {
                dialingCodeView.setHint("+" + getDialingCode);
                MyNumberActivity.dialingCode = getDialingCode;
            } else {
                HomeSettings.putString2(getApplicationContext(), "dialing_Code_key", dialingCode);
                dialingCodeView.setHint("+" + dialingCode);
            }
        }
        String phoneNumber = MessageUtils2.getMyNumber(this);
        if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)) {
            // Drops as many leading characters as "+" plus dialingCode has, without comparing
            // them. For example, with dialingCode "86" the stored number "+8613800000000" loses 3
            // characters and shows "13800000000"; the cursor then goes to the end.
            numberInput.setText(phoneNumber.substring(("+" + dialingCode).length()));
            numberInput.setSelection(phoneNumber.substring(("+" + dialingCode).length()).length());
        } else {
            numberInput.setFocusable(true);
            numberInput.setSelection(0);
        }

        String numberStr = numberInput.getText().toString();
        int length = numberStr.length();
        digitList.clear();
        for (int i = 0; i < length; i++) {
            String c = String.valueOf(numberStr.charAt(i));
            int digit = digitMapper.digitForTag(c);
            digitList.add(digit);
        }
        if (countryList != null) {
            // The loop does not break, so with duplicate labels the last match wins.
            for (int index = 0; index < countryList.size(); index++) {
                if (((SortableEntry) countryList.get(index)).getLabel().equals(dialingCode)) {
                    selectedCodeIndex = index;
                }
            }
        }
        saveView.setOnClickListener(new NumberSubmitListener(this));
        cancelView.setOnClickListener(new NumberCancelListener(this));
        deleteAllView.setOnClickListener(new ClearNumberListener(this));
        // On API 10 and below, TYPE_NULL keeps the keyboard from opening. Newer versions hide it
        // by window mode and by reflection.
        if (Build.VERSION.SDK_INT <= 10) {
            numberInput.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // Two method names are tried in turn. Each getMethod call fails with its own
                // exception when that method is absent, and that exception is caught and logged
                // without stopping the other attempt.
                Method e = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                e.setAccessible(true);
                e.invoke(numberInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Method e = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                e.setAccessible(true);
                e.invoke(numberInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 11111 when no XMPP script exists or the username or password is empty; otherwise it
     * returns login's code. Success is judged by comparison with the LOGIN_OK ordinal.
     */
    final int loginWithCredentials(String username, String password,
                                   String nickname, Boolean isEmailNickname) throws RemoteException {
        IXMPPScript message = null;
        int isCompleted = 11111;
        message = MmsApp.getXmppScript();
        // With no script, a retry broadcast is sent, but the method still runs on and returns
        // 11111.
        if (message == null) {
            MessageUtils.sendXmppRetryBroadcast(getApplicationContext());
        }
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Clearing phoneCode here is a lasting change to the field, so a later
            // verifyAndBindNumber would report 3.
            if (!isEmailNickname)
                phoneCode = null;
            if (message != null)
                isCompleted = message.login(username, password,
                        XmppUtils.concatIfNotNull(nickname, phoneCode), false);
        }
        if (isCompleted == ConnectionState.LOGIN_OK.ordinal()) {
            MessageUtils2.saveCredentials(this.getApplicationContext(), username, password);
            // After a successful login, the connection is dropped when getSmsMeId returns -1.
            if (MessageUtils2.getSmsMeId(this.getApplicationContext()) == -1L && message != null)
                message.disconnect();
        }
        // Written on every call, whatever the login result.
        MessageStatusWriter.putString(this.getApplicationContext(), "lastLoginOkRalvotoId", username);
        return isCompleted;
    }

    /**
     * 创建一个三角形
     *
     * @param sideLength 三角长度
     */
    public static Bitmap createBtnBitmap(Context context, int sideLength, int strokeWidth) {
        Paint paint = new Paint();
        int mSideLength = MessageUtils2.dpToPx(context, sideLength);
        int mMargeLength = MessageUtils2.dpToPx(context, strokeWidth);
        // Height of an equilateral triangle, sqrt(s² − s²/4), cut to an int: a 30 px side gives
        // sqrt(675) ≈ 25.98, so 25.
        int mHeight = (int) Math.sqrt(mSideLength * mSideLength - (mSideLength * mSideLength / 4));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // This FILL replaces the STROKE set above, so the triangle is drawn filled in the blue
        // 0xff007aff.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        paint.setColor(0xff007aff);
        // The bitmap is the triangle plus the margin on every side: for a 30 px side and 5 px
        // margin it is 40 by 35 px.
        Bitmap mTriangle = Bitmap.createBitmap(mMargeLength * 2 + mSideLength,
                mMargeLength * 2 + mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mTriangle);
        PointF mLeftPoint = new PointF();
        PointF mRightPoint = new PointF();
        PointF mBottomPoint = new PointF();

        // The top edge runs between the two upper points at y = margin, and the apex sits at the
        // bottom centre, so the arrow points down.
        mLeftPoint.set(mMargeLength, mMargeLength);
        mRightPoint.set(mMargeLength + mSideLength, mMargeLength);
        mBottomPoint.set(mMargeLength + mSideLength / 2, mMargeLength
                + mHeight);

        Path mPath = new Path();
        mPath.reset();
        mPath.moveTo(mLeftPoint.x, mLeftPoint.y);
        mPath.lineTo(mRightPoint.x, mRightPoint.y);
        mPath.lineTo(mBottomPoint.x, mBottomPoint.y);
        mPath.lineTo(mLeftPoint.x, mLeftPoint.y);
        mPath.close();
        canvas.drawPath(mPath, paint);
        canvas.save();
        canvas.restore();
        return mTriangle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is handled fully here and the method returns false; every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In "guide" mode, back opens GuideRalvotoIdActivity before this screen finishes; in
            // "bind_phone" mode with no bound number, the stored number is cleared instead.
            if ("guide".equals(type)) {
                startActivity(new Intent(this, GuideRalvotoIdActivity.class));
            } else if ("bind_phone".equals(type) && !phoneBound) {
                saveDialingCode(false);
            }
            finish();
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed while the window still exists, and the field is cleared so it is
        // not reused.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
        // Pairs with the registration in onCreate so the observer does not outlive the activity.
        contentResolver.unregisterContentObserver(smsObserver);
    }

    /**
     * Returns true once the worker thread is started. Any exception, such as a null userEmail in
     * "guide" mode, returns false and starts no thread.
     */
    final boolean requestLogin() {
        try {
            requestTime = System.currentTimeMillis();
            authToken = MessageUtils.hmacMd5(deviceUserId, String.valueOf(requestTime));
            String loginPwd = "";
            if ("guide".equals(type)) {
                // In guide mode the password is the HMAC of the typed password keyed with the
                // email lower-cased in Locale.US, so the result does not vary with the device
                // locale.
                loginPwd = MessageUtils.hmacMd5(userPassword, userEmail.toLowerCase(Locale.US));
            } else {
                // Outside guide mode, the stored credentials supply both the account (index 0) and
                // the password (index 1); without them the email from the intent and an empty
                // password are used.
                String[] accInfo = MessageUtils2.getAccountCredentials(this);
                if (accInfo != null) {
                    loginPwd = accInfo[1];
                    userEmail = accInfo[0];
                }
            }
            this.loginInBackground(userEmail, loginPwd);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Runs VerifyNumberTask on a new thread so the network calls stay off the UI thread.
     */
    final void loginInBackground(String account, String pwd) {
        new Thread(new VerifyNumberTask(this, pwd, account))
                .start();
    }

    /**
     * Deletes each unread inbox message whose trimmed body equals body exactly; errors are logged
     * and swallowed.
     */
    public void deleteSMS(Context context, String body) {
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            Cursor cursor = context.getContentResolver().query(uri, null,
                    "read=0", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(
                            cursor.getColumnIndex("body")).trim().equals(body)) {
                        // Despite its name, threadId holds the row _id, which the delete below
                        // matches.
                        int threadId = cursor.getInt(cursor.getColumnIndex("_id"));
                        context.getContentResolver().delete(
                                Uri.parse("content://sms"), "_id=" + threadId, null);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
