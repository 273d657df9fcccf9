/*
 * Runs a screen that signs in to an existing account or registers a new one, switching between the
 * two forms in place on the same views. mode starts from the intent's "type" extra. originalMode
 * keeps that starting value so that the back key can rebuild the first form through
 * restoreLoginForm. Watchers and focus listeners are built with this activity as an argument. The
 * Boolean validity flags are combined by checkSubmitEnabled into the enabled state of the right
 * title button. onCreate and login each start a separate thread for their network task.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class GuideRalvotoIdActivity extends MultiLanguageBaseActivity implements View.OnClickListener{
	
	/**
	 * Separator lines. wrapLine and verticalLine become visible only in the register form.
	 * wrapLine is also hidden at startup when the network is available.
	 */
	private View wrapLine;
	private View verticalLine;
	private View nickLine;
	// loading dialog.
	NewRotationLoadDialog loadingDialog;
	
	/**
	 * Made visible only when the default locale string is exactly "zh_CN". onCreate still hides it
	 * again when the network is available, so in practice it shows in the register form.
	 */
	private LinearLayout qqRegisterLayout = null;
	
	LinearLayout registerNowLayout;
	/**
	 * These rows appear only in the register form. onClick shows them and restoreLoginForm hides
	 * them.
	 */
	private LinearLayout verifyPassLayout, nickNameLayout, referrerLayout;
	private LinearLayout ralvotoRegisterNowLayout, forgetPasswordLayout;

	/**
	 * Declared as TextView, but they take compound drawables and text watchers like the EditText
	 * fields do.
	 */
	TextView passwordView = null, verifyPasswordView = null;
	TextView emailView = null;

	private ImageView arrowLeft;
	
	private ImageView arrowLeft2;

	private ImageView arrowLeft3;
	
	EditText nickNameInput, referrerInput;

	private TextView rightButton = null;
	
	private TextView leftButton = null;
	
	private TextView titleView = null;

	private RelativeLayout bottomLayout = null;

	/**
	 * Both icons are scaled in onCreate to a size based on the screen. updateErrorIcon and login
	 * read errorIcon, so they must not run before onCreate.
	 */
	Drawable okIcon;
	
	Drawable errorIcon;
	
	private TextView forgetPassword;
	private TextView registerNow;
	private TextView ralvotoRegisterDescription;
	private TextView registerOnMobilePortal;
	private TextView qqRegister;
	private TextView loginDescription;
	private TextView topDescription;
	private TextView registerDescription;
	private TextView forgetPasswordDescription;
	private TextView referrerDescription;
	/**
	 * Pixel size computed from 32 by DisplayUtil.scaleToScreen. It is applied with COMPLEX_UNIT_PX
	 * so the value is not scaled a second time.
	 */
	private int textSizePx;
	
	/**
	 * 将由登录页面跳转到注册页面
	 */
	String mode = "login"; //login, setting, register
	
	/**
	 * Fixed once in onCreate after the intent is read. restoreLoginForm copies it back into mode,
	 * and onKeyDown uses it to choose where the back key goes.
	 */
	private String originalMode = "login"; //login, setting, register
	
	static public Boolean hasSwitchRalvotoId = false;
	
	String clientId;

	private final int iconPadding = 5, choiceFourteen = 14;
	private final int choiceOne = 1, choiceTwo = 2, choiceThree = 3, choiceFour = 4, choiceFive = 5,
			choiceSix = 6, choiceSeven = 7, choiceEight = 8, choiceNine = 9, choiceTen = 10,
			choiceEleven = 11, choiceTwelve = 12, choiceThirteen = 13;
	
	/**
	 * 下面俩个主要是为了保存
	 */
	String savedEmail;
	/**
	 * Read only to decide whether setting mode shows a placeholder in the password field. The
	 * stored password itself is never put into the view.
	 */
	String savedPassword;
	
	/**
	 * 输入是否有效的标志变量
	 */
	Boolean emailValid = false, passwordValid = false, verifyPasswordValid = false,
			nickNameValid = false, referrerValid = false, termsAccepted = false;
	Boolean isSettingMode = false;
	
	/**
	 * 界面重置输入框期间为true
	 */
	Boolean updatingUi = false;
	
	/**
	 * 用户是否已经触碰过界面
	 */
	boolean userInteracted = false;
	
	/**
	 * 登录和注册分别使用不同的输入观察者
	 */
	private final TextWatcher emailWatcher = new SignInEmailWatcher(this);
	/**
	 * The two login-form watchers are removed when onClick switches to register. restoreLoginForm
	 * adds them back. registerWatcher is attached to all five inputs only while the register form
	 * is shown.
	 */
	private final TextWatcher passwordWatcher = new EmailFieldWatcher(this);
	private final TextWatcher registerWatcher = new FormValidationWatcher(this);
	
	/**
	 * 加载登陆或注册的回调
	 */
	final RalvotoIdHandlerBase loginCallback = new GuideRalvotoIdHandler(this, this);
	
	/**
	 * 根据输入是否有效, 隐藏或显示输入框右侧的错误图标
	 */
	static void updateErrorIcon(GuideRalvotoIdActivity activity, EditText text, boolean valid) {
		// Uses the same 5 px drawable padding in both branches. A valid field gets all four
		// compound drawables cleared. An invalid field gets errorIcon at its right end.
		if (valid) {
			text.setCompoundDrawablePadding(5);
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			text.setCompoundDrawablePadding(5);
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.errorIcon, null);
		}
	}
	
	/**
	 * Passes the flag to the private setRightButtonEnabled, so the button's text color follows as
	 * well as its enabled state.
	 */
	static void updateRightButton(GuideRalvotoIdActivity activity, Boolean enabled) {
		activity.setRightButtonEnabled(enabled);
	}
	
	static void openMyNumber(GuideRalvotoIdActivity activity) {
		Intent intent = new Intent(activity, MyNumberActivity.class);
		intent.putExtra("type", "guide");
		// The email is trimmed and lowercased with Locale.US so that locale-specific case rules
		// cannot change letters. The password is only trimmed. finish() then removes this screen
		// from the back stack.
		intent.putExtra("email", activity.emailView.getText().toString().trim().toLowerCase(Locale.US));
		intent.putExtra("pass", activity.passwordView.getText().toString().trim());
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * 根据当前模式下各输入是否有效, 启用或禁用右边按钮
	 */
	static void checkSubmitEnabled(GuideRalvotoIdActivity activity) {
		// Register mode needs five flags to be true: verify password, password, email, nickname
		// and termsAccepted. referrerValid is not among them. Every other mode needs only email
		// and password.
		if (activity.mode.equals("register")) {
			if (activity.verifyPasswordValid && activity.passwordValid && activity.emailValid
					&& activity.nickNameValid && activity.termsAccepted) {
				activity.setRightButtonEnabled(true);
			} else {
				activity.setRightButtonEnabled(false);
			}
		} else if (activity.emailValid && activity.passwordValid) {
			activity.setRightButtonEnabled(true);
		} else {
			activity.setRightButtonEnabled(false);
		}
	}
	
	/**
	 * Both trimmed values must be non-empty before any network work starts. For example, a
	 * password of "  " trims to "" and takes the error branch.
	 */
	static void login(GuideRalvotoIdActivity activity) {
		String email = activity.emailView.getText().toString().trim();
		String password = activity.passwordView.getText().toString().trim();
		if (!"".equals(password) && !"".equals(email)) {
			// Without a network, the error dialog is shown and no thread starts.
			if (RalvotoApi.isNetworkAvailable(activity)) {
				if (activity.loadingDialog != null) {
					activity.loadingDialog.show(activity.getResources().getString(R.string.em_tv_load_login));
				}
				// The task is given the password first and the email second. It runs off the UI
				// thread, and the loading dialog shown above stays up until something dismisses
				// it.
				new Thread(new RegisterTask(activity, password, email)).start();
			} else {
				activity.showNetworkErrorDialog(activity);
			}
		} else {
			// The error icon goes on the email field even when only the password is empty.
			activity.emailView.setCompoundDrawablePadding(5);
			activity.emailView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.errorIcon, null);
			Toast.makeText(activity, activity.getResources().getString(R.string.em_tip_notempty),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Overwrites the stored account data: empty credentials and nickname, "ralvoto_count" set to
	 * 20, "ralvoto_mode" set to "a", and an empty token.
	 */
	static void clearAccountData(GuideRalvotoIdActivity activity) {
		MessageUtils2.saveCredentials(activity, "", "");
		MessageUtils2.saveCredentials(activity, "", "");
		MessageUtils2.setRegisterNickname(activity, "");
		HomeSettings.putInt2(activity, "ralvoto_count", 20);
		MessageUtils2.saveStringPref(activity, "ralvoto_mode", "a");
		MessageUtils2.saveStringPref(activity, "ralvoto_token", "");
	}
	
	/**
	 * Sets the flag and always returns true.
	 */
	static boolean markUserInteracted(GuideRalvotoIdActivity activity) {
		activity.userInteracted = true;
		return true;
	}
	
	/**
	 * Builds the screen in this order. It registers with MmsApp, creates the loading dialog, reads
	 * mode from the intent, scales the icons, binds the views, and pre-fills saved credentials. It
	 * then checks the network and starts the registration check. Only after that are the text
	 * watchers, focus listeners and button handlers attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_espierid);
		
		MmsApp.getInstance().addActivity(this);
		
		loadingDialog = new NewRotationLoadDialog(this);
		loadingDialog.setIgnoreBackKey(false);
		
		// Computed once here and reused for every text size set below.
		textSizePx = DisplayUtil.scaleToScreen(this, 32);
		
		Intent it = getIntent();
		if (it != null) {
			String modeExtra = it.getStringExtra("type");
			if (!TextUtils.isEmpty(modeExtra)) {
				mode = modeExtra;
			}
		}
		// An empty or missing "type" extra leaves mode at "login" before it is copied here.
		originalMode = mode;
		if ("setting".equals(mode)) {
			isSettingMode = true;
		}
		
		//preload the icon
		int screenWidth = MessageUtils2.getScreenWidth(this);
		int screenHeight = MessageUtils2.getScreenHeight(this);
		Drawable defOk = getResources().getDrawable(R.drawable.input_ok);
		BitmapDrawable okBmpDrawable = (BitmapDrawable)defOk;
		Bitmap okBmp = okBmpDrawable.getBitmap();
		// Size uses the shorter side of the screen, so rotation does not change the icons.
		// Example: 720x1280 gives 720, which is under 1080 and over 320, so icons become 720/10 =
		// 72 px wide.
		if(screenWidth > screenHeight){
			screenWidth = screenHeight;
		}
		Drawable defError = getResources().getDrawable(R.drawable.load_emessage_err);
		BitmapDrawable errorBmpDrawable = (BitmapDrawable)defError;
		Bitmap errorBmp = errorBmpDrawable.getBitmap();
		// The tablet branch divides by 20 and sits outside the try. Only the phone branches fall
		// back to the unscaled drawables if scaling throws.
		if(MessageUtils.isHighDensityTablet(this)){
			okIcon = resizeImage(okBmp, screenWidth/20, screenWidth/20);
			errorIcon = resizeImage(errorBmp, screenWidth/20, screenWidth/20);
		}else{
			try {
				if(screenWidth >= 1080){
					okIcon = resizeImage(okBmp, screenWidth/8, screenWidth/8);
					errorIcon = resizeImage(errorBmp, screenWidth/8, screenWidth/8);
				}else{
					if(screenWidth <= 320){
						okIcon = resizeImage(okBmp, screenWidth/18, screenWidth/18);
						errorIcon = resizeImage(errorBmp, screenWidth/18, screenWidth/18);
					}else{
						okIcon = resizeImage(okBmp, screenWidth/10, screenWidth/10);
						errorIcon = resizeImage(errorBmp, screenWidth/10, screenWidth/10);
					}
				}
			} catch (Exception e) {
				// Fallback keeps the original, unscaled resources so both icons are never null
				// after this block.
				okIcon = defOk;
				errorIcon = defError;
				e.printStackTrace();
			}
		}
		
		// Stored for the two web links in onClick, where it becomes the clientID query value.
		clientId = ClientInfo.getClientId(this);
		
		rightButton = (TextView)findViewById(R.id.tv_right);
		arrowLeft = (ImageView)findViewById(R.id.iv_arrow_left);
		arrowLeft2 = (ImageView)findViewById(R.id.iv_arrow_left2);
		arrowLeft3 = (ImageView)findViewById(R.id.iv_arrow_left3);
		registerDescription = (TextView)findViewById(R.id.tv_register_description);
		forgetPasswordDescription = (TextView)findViewById(R.id.tv_forget_password_description);
		qqRegister = (TextView)findViewById(R.id.tv_qq_register);
		topDescription = (TextView)findViewById(R.id.tv_top_dec);
		
		wrapLine = (View) findViewById(R.id.view_line_wra);
		verticalLine = (View) findViewById(R.id.view_line_ver);
		nickLine = (View) findViewById(R.id.view_line_nick);
		
		registerNow = (TextView)findViewById(R.id.tv_register_now);
		forgetPassword = (TextView)findViewById(R.id.tv_forget_password);
		ralvotoRegisterDescription = (TextView)findViewById(R.id.tv_ralvoto_register_description);
		referrerDescription = (TextView)findViewById(R.id.tv_referrer_description);
		registerOnMobilePortal = (TextView)findViewById(R.id.tv_register_on_mobile_portal_site);
		loginDescription = (TextView)findViewById(R.id.tv_login_description);
		
		emailView = (TextView)findViewById(R.id.et_email_address);
		passwordView = (TextView)findViewById(R.id.et_email_password);
		verifyPasswordView = (TextView)findViewById(R.id.et_verify_email_password);
		nickNameInput = (EditText)findViewById(R.id.et_nickName);
		referrerInput = (EditText)findViewById(R.id.et_referrer);
		registerNowLayout = (LinearLayout)findViewById(R.id.ll_register_now);
		verifyPassLayout = (LinearLayout)findViewById(R.id.ll_verify_pass);
		nickNameLayout = (LinearLayout)findViewById(R.id.ll_nick_name);
		referrerLayout = (LinearLayout)findViewById(R.id.ll_referrer);
		ralvotoRegisterNowLayout = (LinearLayout)findViewById(R.id.ll_ralvoto_register_now);
		ralvotoRegisterNowLayout.setOnClickListener(this);

		registerNowLayout.setOnClickListener(this);
		qqRegisterLayout = (LinearLayout)findViewById(R.id.ll_qq_register);
		qqRegisterLayout.setOnClickListener(this);
		forgetPasswordLayout = (LinearLayout)findViewById(R.id.ll_forget_password);
		forgetPasswordLayout.setOnClickListener(this);
		
		forgetPassword.setTypeface(DisplayUtil.getLightTypeface(getApplicationContext()));
		
		registerNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePx);
		
		forgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePx);
		
		registerOnMobilePortal.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePx);
		
		emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePx);
		
		passwordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePx);
		
		verifyPasswordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePx);
		
		//if has email and password, show on the screen.
		String [] info = MessageUtils2.getAccountCredentials(this);
		// A null result leaves both saved values null. TextUtils.isEmpty treats null as empty
		// below.
		if(info != null){
			savedEmail = info[0];
			savedPassword = info[1];
		}
		
		if(!TextUtils.isEmpty(savedEmail)){
			// The runnable is posted, so it runs only after onCreate returns. By then the watchers
			// and click listeners at the end of this method are attached. The setText on the next
			// line runs before any watcher exists, so no watcher fires for it.
			new Handler().postDelayed(new EnableSubmitRunnable(this), 500);
			emailView.setText(savedEmail);
		}else{
			setRightButtonEnabled(false);
		}
		
		if(!TextUtils.isEmpty(savedPassword) && "setting".equals(mode)){
			
			// In setting mode a fixed run of dots stands in for a saved password. The real value
			// stays only in savedPassword.
			passwordView.setText("..........");
		}
		
		// Called before the network branch below, which may hide qqRegisterLayout again.
		setupChineseLinks();

		topDescription.setText(getResources().getString(R.string.em_ralvoto_id_set_top_dec));

		boolean isConnected = RalvotoApi.isNetworkAvailable(GuideRalvotoIdActivity.this);
		// A stored, non-empty email means an account is already set. In that case the register-now
		// row and its description are hidden.
		if (isConnected) {
			wrapLine.setVisibility(View.GONE);
			qqRegisterLayout.setVisibility(View.GONE);
			arrowLeft.setImageDrawable(IconDrawables.createTitleArrowDrawable(this));
			arrowLeft3.setImageDrawable(IconDrawables.createTitleArrowDrawable(this));
			arrowLeft.setVisibility(View.VISIBLE);
			String[] emailInfo = MessageUtils2.getAccountCredentials(GuideRalvotoIdActivity.this);
			String email = "";
			if (emailInfo != null) {
				email = emailInfo[0];
			}
			if (!TextUtils.isEmpty(email)) {
				//是否已经设置了帐号.
				registerNowLayout.setVisibility(View.GONE);
				registerDescription.setVisibility(View.GONE);
			}
			
			//check if user has register.
			new Thread(new RegistrationCheckTask(GuideRalvotoIdActivity.this)).start();
			
		} else {
			//网络错误弹框提示
			showNetworkErrorDialog(GuideRalvotoIdActivity.this);
		}
		
		titleView = (TextView)findViewById(R.id.title_textview);
		titleView.setText(getResources().getString(R.string.em_item_ralvoto_id));
		// getDimension returns pixels, while the one-argument setTextSize expects sp, so the value
		// is converted first.
		titleView.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
		
		leftButton = (TextView)findViewById(R.id.tv_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(getResources().getString(R.string.em_cancel));
		leftButton.setOnClickListener(new ActionButtonClickListener(this));
		
		// DirtyTextWatcher is never removed, so it stays on the password field through every mode
		// switch. The mode-specific watchers are added and removed around it.
		passwordView.addTextChangedListener(new DirtyTextWatcher(this));
		emailView.addTextChangedListener(emailWatcher);
		passwordView.addTextChangedListener(passwordWatcher);

		emailView.setOnFocusChangeListener(new EmailFocusListener(this));
		passwordView.setOnFocusChangeListener(new PasswordFocusListener(this));
		nickNameInput.setOnFocusChangeListener(new FieldFocusListener(this));
		referrerInput.setOnFocusChangeListener(new EmailFocusListener2(this));
		verifyPasswordView.setOnFocusChangeListener(new PasswordConfirmFocusListener(this));
		
		// Left, right and bottom handlers each receive this activity. Click routing for the layout
		// rows goes through onClick instead.
		rightButton.setOnClickListener(new LoginClickListener(this));
		
		this.bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom);
		bottomLayout.setOnClickListener(new EulaClickListener(this));
	}
	
	/**
	 * 中国地区显示QQ注册功能
	 */
	private void setupChineseLinks() {
		// The locale is compared as a whole string, so only an exact "zh_CN" shows the row.
		if (Locale.getDefault().toString().equals("zh_CN")) {
			qqRegisterLayout.setVisibility(View.VISIBLE);
			// The view's text is parsed as HTML to produce URLSpans. LinkMovementMethod is needed
			// so that taps reach clickable spans at all.
			qqRegister.setText(Html.fromHtml(qqRegister.getText().toString()));
			qqRegister.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = qqRegister.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) qqRegister.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				// Copies the text and strips every span. Each former URLSpan range then gets a
				// SendSmsSpan, so a tap runs that span's handler and not a URL open.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					SendSmsSpan mySmsSpan = new SendSmsSpan(this);
					style.setSpan(mySmsSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				qqRegister.setText(style);
			}
		} else {
			qqRegisterLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		String url = "";
		
		switch (v.getId()) {
		// Switches the shared views to the register form without starting a new activity. The
		// steps are: reset validity flags, swap watchers, relabel, toggle visibility, clear
		// inputs, and drop the drawables.
		case R.id.ll_register_now://Register button
			
			mode = "register";
			
			emailValid = false;
			passwordValid = false;
			verifyPasswordValid = false;
			nickNameValid = false;
			termsAccepted = false;
			
			// Removing the login watchers first keeps them from reacting to the field clears
			// below. The clears do reach registerWatcher, which is already attached.
			emailView.removeTextChangedListener(emailWatcher);
			passwordView.removeTextChangedListener(passwordWatcher);
			verifyPasswordView.addTextChangedListener(registerWatcher);
			nickNameInput.addTextChangedListener(registerWatcher);
			passwordView.addTextChangedListener(registerWatcher);
			emailView.addTextChangedListener(registerWatcher);
			referrerInput.addTextChangedListener(registerWatcher);
			
			titleView.setText(getResources().getString(R.string.em_register_ralvoto_id));
			rightButton.setText(getResources().getString(R.string.em_register));
			topDescription.setText(getResources().getString(R.string.em_ralvoto_id_regiter_top_dec));
			
			loginDescription.setVisibility(View.GONE);
			wrapLine.setVisibility(View.VISIBLE);
			verticalLine.setVisibility(View.VISIBLE);
			registerDescription.setVisibility(View.GONE);
			registerNowLayout.setVisibility(View.GONE);
			forgetPasswordLayout.setVisibility(View.GONE);
			forgetPasswordDescription.setVisibility(View.GONE);
			loginDescription.setVisibility(View.GONE);
			
			verifyPassLayout.setVisibility(View.VISIBLE);
			nickNameLayout.setVisibility(View.VISIBLE);
			referrerLayout.setVisibility(View.VISIBLE);
			if (Locale.getDefault().toString().equals("zh_CN")) {
				qqRegisterLayout.setVisibility(View.VISIBLE);
			}
			ralvotoRegisterNowLayout.setVisibility(View.VISIBLE);
			arrowLeft2.setImageDrawable(IconDrawables.createTitleArrowDrawable(this));
			ralvotoRegisterDescription.setVisibility(View.VISIBLE);
			referrerDescription.setVisibility(View.VISIBLE);
			nickLine.setVisibility(View.VISIBLE);
			
			// referrerInput is not cleared here, but restoreLoginForm does clear it.
			emailView.setText("");
			passwordView.setText("");
			verifyPasswordView.setText("");
			nickNameInput.setText("");
			
			// updatingUi is true only while focus is cleared and the drawables are removed, so
			// focus callbacks fired by clearFocus can see that a reset is in progress. The setText
			// calls above happen before it is set.
			updatingUi = true;
			
			emailView.clearFocus();
			passwordView.clearFocus();
			verifyPasswordView.clearFocus();
			nickNameInput.setFocusable(true);
			
			emailView.setCompoundDrawables(null, null, null, null);
			passwordView.setCompoundDrawables(null, null, null, null);
			verifyPasswordView.setCompoundDrawables(null, null, null, null);
			nickNameInput.setCompoundDrawables(null, null, null, null);
			
			updatingUi = false;
			break;
		// Both links open the same web page with clientId appended. NEW_TASK puts the browser in
		// its own task. Any exception from startActivity, such as when no app handles the intent,
		// is swallowed and the screen stays as it is.
		case R.id.ll_forget_password://Forget Password button
			url = "https://www.app-vendor.example/index.php/tools/register.php?clientID=" + clientId;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				
			}
			break;
		case R.id.ll_ralvoto_register_now:
			url = "https://www.app-vendor.example/index.php/tools/register.php?clientID=" + clientId;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入有误提示
	 */
	public void showPassInvalidDialog() {
		// Single close button with no listener, so the dialog just closes.
		DialogUtil.showDialog(this, getResources().getString(R.string.em_guide_title_Error),
				getResources().getString(R.string.em_guide_Login_Error),
				R.string.em_close, null, 0, null);
	}
	
	/**
	 * The close button gets a FinishClickListener built with this activity. The ctx passed in only
	 * hosts the dialog.
	 */
	public void showNetworkErrorDialog(Context ctx) {
		MessageUtils.showDialog(ctx, getResources().getString(R.string.em_guide_title_Error),
				getResources().getString(R.string.em_guide_network_Error),
				R.string.em_close, new FinishClickListener(this), 0, null);
	}
	
	/**
	 * 禁用或者启用右边按钮
	 */
	private void setRightButtonEnabled(Boolean enabled) {
		// The enabled state is set first, then the text color. Enabled uses the XML color
		// selector, so pressed states keep their colors, and falls back to one fixed color if
		// parsing fails. Disabled uses the send_button_disable color.
		rightButton.setEnabled(enabled);
		if (enabled) {
			try {
				XmlResourceParser xpp = getResources().getXml(
						R.color.activity_title_leftright_btn_selector);
				ColorStateList colorStateList = ColorStateList.createFromXml(
						getResources(), xpp);
				rightButton.setTextColor((ColorStateList) colorStateList);
			} catch (Exception e) {
				rightButton.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_color));
			}
		} else {
			rightButton.setTextColor(getResources().getColor(R.color.send_button_disable));
		}
	}

	/**
	 * 检查一下邮箱输入是否合法, 只是检测符号
	 */
	public static boolean checkEmail(String email) {
		boolean flag = false;
		if(!TextUtils.isEmpty(email)){
			try {
				String check = "^(\\w+[-|\\.]?)+\\w@(\\w+(-\\w+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				flag = matcher.matches();
			} catch (Exception e) {}
		}
		
		return flag;
	}
	
	public void showInvalidDialog(){
		DialogUtil.showDialog(this, getResources().getString(R.string.em_validation_error),
				getResources().getString(R.string.em_validation_error_descrip),
				R.string.ok_button, null, 0, null);
	}
	
	/**
	 * 按比例缩放图片, 宽高都按目标宽度的比例缩放
	 * 
	 * @param image
	 *            原图
	 * @param newwidth
	 *            目标宽度
	 * @return 新的Drawable
	 */
	public Drawable resizeImage(Bitmap image, int newwidth, int newheight) {
		// 获取这个图片的宽和高
		float width = image.getWidth();
		// Both axes use the same factor, newwidth / width, so the aspect ratio is kept. Example: a
		// 64x64 bitmap with newwidth 135 gives a scale of about 2.11 and a 135x135 result. The
		// final true argument asks for filtered, smoothed scaling.
		float height = image.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放率
		float scale = newwidth / width;
		// 缩放图片动作
		matrix.postScale(scale, scale);
		Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, (int) width, (int) height, matrix,true);
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * 按下返回键时触发, 返回键进入引导页面或者返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the back key is handled here. Every other key goes to super.
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From the register form, back rebuilds the starting form on this same screen.
			// Otherwise setting mode just closes the screen, and any other mode opens
			// GuideWelcomeActivity before closing.
			if (mode.equals("register")) {
				restoreLoginForm();
			} else {
				if ("setting".equals(originalMode)) {
					this.finish();
				} else {
					startActivity(new Intent(this, GuideWelcomeActivity.class));
					finish();
				}
			}
			// Back always returns false here, without calling super.
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	/**
	 * 重置登录或注册的界面
	 */
	final void restoreLoginForm() {
		// Resets every validity flag and userInteracted, then puts mode back to the value read in
		// onCreate.
		emailValid = false;
		passwordValid = false;
		verifyPasswordValid = false;
		nickNameValid = false;
		referrerValid = false;
		termsAccepted = false;
		userInteracted = false;
		mode = originalMode;
		
		// registerWatcher is removed from all five fields before the login watchers return.
		// Because the clears below happen after this swap, only the login watchers and
		// DirtyTextWatcher see them.
		verifyPasswordView.removeTextChangedListener(registerWatcher);
		passwordView.removeTextChangedListener(registerWatcher);
		emailView.removeTextChangedListener(registerWatcher);
		nickNameInput.removeTextChangedListener(registerWatcher);
		referrerInput.removeTextChangedListener(registerWatcher);
		
		emailView.addTextChangedListener(emailWatcher);
		passwordView.addTextChangedListener(passwordWatcher);

		titleView.setText(getResources().getString(R.string.em_item_ralvoto_id));
		rightButton.setText(getResources().getString(R.string.em_yes));
		topDescription.setText(getResources().getString(R.string.em_ralvoto_id_set_top_dec));
		loginDescription.setVisibility(View.VISIBLE);
		wrapLine.setVisibility(View.GONE);
		verticalLine.setVisibility(View.GONE);
		registerDescription.setVisibility(View.VISIBLE);
		registerNowLayout.setVisibility(View.VISIBLE);
		loginDescription.setVisibility(View.VISIBLE);
		verifyPassLayout.setVisibility(View.GONE);
		nickNameLayout.setVisibility(View.GONE);
		referrerLayout.setVisibility(View.GONE);
		qqRegisterLayout.setVisibility(View.GONE);
		ralvotoRegisterNowLayout.setVisibility(View.GONE);
		ralvotoRegisterDescription.setVisibility(View.GONE);
		referrerDescription.setVisibility(View.GONE);
		forgetPasswordLayout.setVisibility(View.VISIBLE);
		forgetPasswordDescription.setVisibility(View.VISIBLE);
		nickLine.setVisibility(View.GONE);

		// Unlike the switch to register, this also clears referrerInput.
		emailView.setText("");
		passwordView.setText("");
		verifyPasswordView.setText("");
		nickNameInput.setText("");
		referrerInput.setText("");
		
		// Same guard as in onClick. It is true only across the focus clearing and drawable reset,
		// and the text clears above happen before it is set.
		updatingUi = true;

		nickNameInput.clearFocus();
		referrerInput.clearFocus();
		passwordView.clearFocus();
		verifyPasswordView.clearFocus();
		
		emailView.clearFocus();
		
		emailView.setCompoundDrawables(null, null, null, null);
		passwordView.setCompoundDrawables(null, null, null, null);
		verifyPasswordView.setCompoundDrawables(null, null, null, null);
		nickNameInput.setCompoundDrawables(null, null, null, null);
		referrerInput.setCompoundDrawables(null, null, null, null);
		
		updatingUi = false;
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed makes Android report a leaked
		// window, so it is dismissed here.
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}
