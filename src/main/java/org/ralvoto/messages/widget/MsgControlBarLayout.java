/*
 * A compose-screen control bar whose buttons switch the outgoing message between OTR, PGP, secret,
 * silent and burn-after-reading modes, plus a tip button that opens the private message settings.
 * Each click flips a numeric flag in the shared EncrypTypeManager, swaps button images, refreshes
 * the title bar icons through mNavigateTitleBar7 and then asks mTitleManager to toggle the bar.
 * checkEnable decides which buttons are usable from the recipient list, the XMPP connection and
 * the messaging setting, and stores that in the *Enabled fields that later clicks read.
 * setActivity, setEncrypTypeManager and mNavigateTitleBar7 must be set before any click or
 * checkEnable, since those paths use them without null checks.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.DisplayUtil;

import org.ralvoto.messages.EncrypTypeManager;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.activity.PrivateMessagesSettingActivity;
import org.ralvoto.messages.openpgp.provider.KeychainContract.ContactKeyRing;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * One listener instance serves all six buttons; onClick dispatches on the view id.
 */
public class MsgControlBarLayout extends LinearLayout implements View.OnClickListener {

	private Context appContext = null;
	private Button otrButton;
	private Button pgpButton;
	private Button secretButton;
	private Button silentButton;
	private Button burnButton;  // 阅后即焚
	private Button secretTipButton;
	/**
	 * Holds the selected mode flags; every setXxxEnable call also removes that button's flag, so
	 * resetting a button clears its mode.
	 */
	private EncrypTypeManager encrypTypeManager;
	private ContactList contactList;
	private ComposeMessageActivity activity;
	private ControlBarCallback otrBuildListener;
	private RelativeLayout msgControlHeightLayout;
	public ComposeTitleController mTitleManager;  // 控制控制栏显示与隐藏的对象
	public NavigateTitleBar7 mNavigateTitleBar7;
	/**
	 * 88 design units scaled to the screen by DisplayUtil, computed in the constructor and applied
	 * to the inner layout once inflation finishes.
	 */
	private int controlBarHeight = 0;  // 控制栏高度
	/**
	 * These flags keep the last result of checkEnable or disableAllButtons; click handlers only
	 * reset a sibling button while its flag is true, so a disabled button keeps its greyed image.
	 */
	private boolean otrEnabled = true;
	private boolean pgpEnabled = true;
	private boolean secretEnabled = true;
	private boolean silentEnabled = true;
	private boolean burnEnabled = true;
	/**
	 * Written only by checkEnable; until that runs it stays false and the PGP button just shows
	 * the no-key toast.
	 */
	private boolean isBindPgp = false;
	
	public MsgControlBarLayout(Context context) {
		this(context, null);
	}

	public MsgControlBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
		appContext = context.getApplicationContext();		
		controlBarHeight = DisplayUtil.scaleToScreen(appContext, 88);
	}
	
	public void setOtrBuildConversationListener(ControlBarCallback listener) {
		otrBuildListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		setFocusable(false);
		msgControlHeightLayout = (RelativeLayout) this.findViewById(R.id.msg_control_height_layout);
		// Forces the inner layout to the scaled height before the first layout pass.
		msgControlHeightLayout.getLayoutParams().height = controlBarHeight;
		otrButton = (Button) findViewById(R.id.otr);
		pgpButton = (Button) findViewById(R.id.pgp);
		secretButton = (Button) findViewById(R.id.secret);
		silentButton = (Button) findViewById(R.id.slient);
		burnButton = (Button) findViewById(R.id.bun_after_reading);
		secretTipButton = (Button) findViewById(R.id.secret_tip);

		otrButton.setOnClickListener(this);
		pgpButton.setOnClickListener(this);
		secretButton.setOnClickListener(this);
		silentButton.setOnClickListener(this);
		burnButton.setOnClickListener(this);
		secretTipButton.setOnClickListener(this);
	}

	public void setActivity(ComposeMessageActivity activity) {
		this.activity = activity;		
		// The activity reports secret-mode changes back to this bar through the
		// ControlBarActionListener wrapping it.
		this.activity.setSecretStatusListener(new ControlBarActionListener(this));				
	}
	
	public void setEncrypTypeManager(EncrypTypeManager encrypTypeManager){
		this.encrypTypeManager = encrypTypeManager;
	}
	
	public void setContactList(ContactList contactList) {
		this.contactList = contactList;
	}
	
	public void setOtrButtonVisibilty(int visibility) {
		otrButton.setVisibility(visibility);
	}
	
	public void setPgpButtonVisibilty(int visibility) {
		pgpButton.setVisibility(visibility);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otr:
			// OTR can't be toggled while the text editor has content.
			if(activity.ifTextEditorHasContent()){
				Toast.makeText(activity, R.string.em_toast_otr_befor_open_process_content, Toast.LENGTH_LONG).show();
				break;
			}
			
			// The first call only makes sure the singleton exists before the static checkAccess
			// check reads it.
			ConnectionSettings.getInstance(appContext);
			if (!ConnectionSettings.checkAccess()) {
				ConnectionSettings.getInstance(appContext).setLicensed(false);
				break;
			}
			// Sampled before the sibling resets below; those calls never touch flag 8, so the
			// value still describes the OTR state at click time.
			boolean isOtr = encrypTypeManager.isOtr();
			// Each reset removes that mode's flag, so turning OTR on clears any PGP, secret, burn
			// or silent selection; for example, with burn selected, pressing OTR removes flag 2
			// and adds flag 8.
			if(pgpEnabled) this.setPgpEnable(true);
			if(secretEnabled) this.setSecretEnable(true);
			if(burnEnabled) this.setBurnEnable(true);
			if(silentEnabled) this.setSilentEnable(true);
			if (isOtr) {
				otrButton.setBackgroundResource(R.drawable.otr_not_selected);
				encrypTypeManager.removeType(8);
			} else {
				// The build callback runs only when OTR is being turned on and must have been set
				// through setOtrBuildConversationListener.
				otrBuildListener.onAction();
				otrButton.setBackgroundResource(R.drawable.otr_select);
				encrypTypeManager.addType(8);
			}
			afterClickHideSelf();
			break;
			
		case R.id.pgp:
			ConnectionSettings.getInstance(appContext);
			if (!ConnectionSettings.checkAccess()) {
				ConnectionSettings.getInstance(appContext).setLicensed(false);
				break;
			}
			
			// Without a bound key the bar still hides, but neither the flag nor the button image
			// changes.
			if(!isBindPgp) {
				Toast.makeText(appContext,
						R.string.em_toast_pgp_no_key_bound, Toast.LENGTH_LONG)
						.show();
				afterClickHideSelf();
				break;
			}
			boolean isPgp = encrypTypeManager.isEncryptPGP();
			
			if(silentEnabled) this.setSilentEnable(true);
			if(otrEnabled) this.setOtrEnable(true);
			if(secretEnabled) this.setSecretEnable(true);
			if(burnEnabled) this.setBurnEnable(true);
			if (isPgp) {
				pgpButton.setBackgroundResource(R.drawable.pgp_not_selected);
				encrypTypeManager.removeType(4);
			} else {
				pgpButton.setBackgroundResource(R.drawable.pgp_select);
				encrypTypeManager.addType(4);
			}
			// The title bar shows only the PGP icon, lit when PGP was just switched on; the other
			// three icons are cleared.
			mNavigateTitleBar7.setEncrypTypeImgs(!isPgp, false, false, false);
			afterClickHideSelf();
			break;
		case R.id.secret:
			// When secret mode is unavailable and the XMPP script is connected, the secret
			// activity is launched instead; that path leaves the bar open because
			// afterClickHideSelf is not called.
			if(Conversation.isSecretModeAvailable()){
				enableSecretMode();
				afterClickHideSelf();
			} else{
				if(MmsApp.getXmppScript()!=null){
					if(isKeyServiceReady()){						
						activity.startSecretActivity();
					}
				}					
			}
			break;
		case R.id.slient:
			if( otrEnabled ) this.setOtrEnable(true);
			if( pgpEnabled ) this.setPgpEnable(true);
			// Read after the OTR and PGP resets but before the secret button is reset, so a secret
			// selection in effect at click time is still seen.
			boolean isOtrPgpSecretSlient =  encrypTypeManager.isMask();
			if( secretEnabled) this.setSecretEnable(true);
			// While masked, silent is forced on rather than toggled: flag 1 is added and the title
			// bar shows silent together with the current burn state.
			if (isOtrPgpSecretSlient) {
				silentButton.setBackgroundResource(R.drawable.silent_select);
				encrypTypeManager.addType(1);
				mNavigateTitleBar7.setEncrypTypeImgs(false, false, encrypTypeManager.isBurnAfterReading(), true);
			} else {
				boolean isSilent = encrypTypeManager.isSilent();
				if (isSilent) {
					silentButton.setBackgroundResource(R.drawable.silent_not_selected);
					encrypTypeManager.removeType(1);
				} else {
					silentButton.setBackgroundResource(R.drawable.silent_select);
					encrypTypeManager.addType(1);
				}
				// The silent icon is lit when silent was just switched on, that is, when isSilent
				// was false before the toggle.
				mNavigateTitleBar7.setEncrypTypeImgs(false, false, encrypTypeManager.isBurnAfterReading(), !isSilent);
			}
			afterClickHideSelf();
			break;
		case R.id.bun_after_reading:
			boolean isBurnAfterReading = encrypTypeManager.isBurnAfterReading();
			if( DebugLog.DEBUG) {
				String msg = " isEncryptPGP()="+encrypTypeManager.isEncryptPGP();
				
				DebugLog.debug("hhh", "hhh()... ===="+msg);
			}
			// Silent is reset only when PGP or the mask is active, so otherwise burn and silent
			// can stay selected together and both icons show.
			if(encrypTypeManager.isEncryptPGP() && silentEnabled) this.setSilentEnable(true);
			if(encrypTypeManager.isMask() && silentEnabled) this.setSilentEnable(true);
			if(otrEnabled) this.setOtrEnable(true);
			if(pgpEnabled) this.setPgpEnable(true);
			if(secretEnabled) this.setSecretEnable(true);
			if (isBurnAfterReading) {
				burnButton.setBackgroundResource(R.drawable.burn_not_selected);
				encrypTypeManager.removeType(2);
			}else{
				burnButton.setBackgroundResource(R.drawable.burn_select);
				encrypTypeManager.addType(2);
			}
			// Sampled before flag 2 is flipped, so !isBurnAfterReading is the new burn state.
			mNavigateTitleBar7.setEncrypTypeImgs(false, false, !isBurnAfterReading, encrypTypeManager.isSilent());
			afterClickHideSelf();
			break;
		case R.id.secret_tip:
			// Open the private messages settings.
			Intent intent = new Intent(this.getContext(),
					PrivateMessagesSettingActivity.class);
			getContext().startActivity(intent);
			this.afterClickHideSelf();
			break;
		default:
			break;
		}
	}
	/**
	 * Toggles flag 32 after resetting the other enabled buttons; switching it on also adds flag 1
	 * while giving the silent button its unselected image.
	 */
	final void enableSecretMode(){
		boolean isClose = encrypTypeManager.isMask();
		if( silentEnabled ) this.setSilentEnable(true);
		if( otrEnabled ) this.setOtrEnable(true);
		if( pgpEnabled ) this.setPgpEnable(true);
		if( burnEnabled ) this.setBurnEnable(true);
		if (isClose) {
			secretButton.setBackgroundResource(R.drawable.secret_not_selected);
			encrypTypeManager.removeType(32);
		} else {
			secretButton.setBackgroundResource(R.drawable.secret_select);
			encrypTypeManager.addType(32);
			encrypTypeManager.addType(1);
			silentButton.setBackgroundResource(R.drawable.silent_not_selected);
		}
		// The title bar shows only the secret icon, lit when secret mode was just turned on.
		mNavigateTitleBar7.setEncrypTypeImgs(false, !isClose, false, false);
	}

	/**
	 * Called after each handled click; does nothing when no title controller has been assigned.
	 */
	public void afterClickHideSelf() {
		if (mTitleManager != null)
			mTitleManager.toggleControlBar();
	}
	
	/**
	 * With enable true this acts as a reset: unselected image, flag 8 removed, button clickable;
	 * with false the greyed image is used and the flag is removed too.
	 */
	public void setOtrEnable(boolean enable){
		if( enable ){
			otrButton.setBackgroundResource(R.drawable.otr_not_selected);
		} else{
			otrButton.setBackgroundResource(R.drawable.otr_can_not_choose);
		}
		encrypTypeManager.removeType(8);
		otrButton.setEnabled(enable);
	}
	
	private void setPgpEnable(boolean enable){
		if(DebugLog.DEBUG)
			DebugLog.debug("ppp", "checkEnable enable="+enable);
		
		if( enable ){
			pgpButton.setBackgroundResource(R.drawable.pgp_not_selected);
		} else{
			pgpButton.setBackgroundResource(R.drawable.pgp_can_not_choose);
		}
		encrypTypeManager.removeType(4);
		pgpButton.setEnabled(enable);
	}
	
	private void setSecretEnable(boolean enable){
		if( enable ){
			secretButton.setBackgroundResource(R.drawable.secret_not_selected);
		} else{
			secretButton.setBackgroundResource(R.drawable.secret_can_not_choose);
		}
		encrypTypeManager.removeType(32);
		secretButton.setEnabled(enable);
	}
	
	private void setSilentEnable(boolean enable){
		if( enable ){
			silentButton.setBackgroundResource(R.drawable.silent_not_selected);
		} else{
			silentButton.setBackgroundResource(R.drawable.silent_can_not_choose);
		}
		encrypTypeManager.removeType(1);
		silentButton.setEnabled(enable);
	}
	
	private void setBurnEnable(boolean enable){
		if( enable ){
			burnButton.setBackgroundResource(R.drawable.burn_not_selected);
		} else{
			burnButton.setBackgroundResource(R.drawable.burn_can_not_choose);
		}
		encrypTypeManager.removeType(2);
		burnButton.setEnabled(enable);
	}
	
	/**
	 * A system id disables every button without touching isBindPgp or the title bar; otherwise the
	 * recipient list sets isBindPgp and number before the connection check chooses between
	 * enabling and disabling.
	 */
	public void checkEnable(boolean isSysId) {
		if(DebugLog.DEBUG)
			Log.d("ppp", "checkEnable isSysId="+isSysId);
		
		if(isSysId){
			disableAllButtons();
		} else{
			boolean isXMPPReady = isKeyServiceReady();
			boolean emessageEnabled = MessageUtils2.isEmessageEnabled(appContext);
			String number = null;
			long contactId = -1;
			
			// An empty or missing contact list counts as bound so PGP is not blocked; a group
			// never counts as bound, but its first number still feeds the OTR phone-number check
			// below.
			if(contactList == null || contactList.size() == 0){
				// 没有联系人
				isBindPgp = true;
			} else if(contactList.size() > 1){
				// 群组
				isBindPgp = false;
				number = ((Contact) contactList.get(0)).getNumber();
			} else{
				// 只有一个联系人
				isBindPgp = false;
				Contact contact = (Contact) contactList.get(0);
				number = contact.getNumber();
				String displayName = contact.getDisplayName();
				String contactId_str = MessageUtils.findContactId(appContext, number, displayName);
				if (!TextUtils.isEmpty(contactId_str)) {
					// Long.parseLong throws NumberFormatException if findContactId returns a
					// non-numeric string.
					contactId = Long.parseLong(contactId_str);
					Uri contactKeyRingUri = ContactKeyRing.buildContactKeyRingUriByContactId(String.valueOf(contactId));
					Cursor cursor = appContext.getContentResolver().query(contactKeyRingUri, null, null, null, null);
					if(cursor!=null){
						// Any row in the contact's key ring means a PGP key is bound; otherwise
						// isBindPgp stays false on this path.
						if(cursor.moveToFirst()){
							// 联系人已经绑定pgp
							isBindPgp = true;					
						}
						cursor.close();
					}
				}
			}

			if(DebugLog.DEBUG)
				Log.d("ppp", "checkEnable contactId="+contactId+" isBindPgp="+isBindPgp);

			
			// Both the XMPP connection and the messaging setting are required; buttons are reset
			// only for modes not already selected, so an active mode keeps its image and flag.
			if(isXMPPReady && emessageEnabled){
				pgpEnabled = otrEnabled = secretEnabled = burnEnabled = silentEnabled = true;
				boolean isPgp = encrypTypeManager.isEncryptPGP();
				boolean isOtr = encrypTypeManager.isOtr();
				boolean isMask = encrypTypeManager.isMask();
				boolean isBurnAfterReading = encrypTypeManager.isBurnAfterReading();		
				boolean isSilent = encrypTypeManager.isSilent();
				
				if(DebugLog.DEBUG)
					Log.d("ppp", "checkEnable isPgp="+isPgp);
				
				if(!isPgp){
					setPgpEnable(true);
				}				
				if(!isOtr){
					setOtrEnable(true);
				}
				// A formatted phone number disables OTR even if it was selected, because
				// setOtrEnable(false) also removes flag 8.
				if(XmppUtils.isFormattedPhoneNumber(number)) {
					otrEnabled=false;
					setOtrEnable(false);
				}
				if(!isMask){
					setSecretEnable(true);
				}
				if(!isBurnAfterReading){
					setBurnEnable(true);
				}
				if(!isSilent){
					setSilentEnable(true);
				}
				// The silent icon is shown only when neither the mask nor PGP is active.
				mNavigateTitleBar7.setEncrypTypeImgs(isPgp, isMask, isBurnAfterReading, isSilent&&!isMask&&!isPgp);
				
			} else{
				if(DebugLog.DEBUG)
					Log.d("ppp", "checkEnable isBindPgp="+isBindPgp);
				
				disableAllButtons();	
				// These reads happen after disableAllButtons has run, and the PGP icon also
				// requires isBindPgp.
				mNavigateTitleBar7.setEncrypTypeImgs(encrypTypeManager.isEncryptPGP()&&isBindPgp, false, false, false);
			}
		}
	}
	
	private void disableAllButtons(){
		pgpEnabled = otrEnabled = secretEnabled = burnEnabled = silentEnabled = false;
		this.setPgpEnable(false);
		this.setOtrEnable(false);
		this.setSecretEnable(false);
		this.setBurnEnable(false);
		this.setSilentEnable(false);
	}
	
	/**
	 * A missing script triggers a retry broadcast and yields false; a RemoteException from
	 * isConnected is logged and also yields false.
	 */
	private boolean isKeyServiceReady() {
		try {
			IXMPPScript xmppScript = MmsApp.getXmppScript();
			if (xmppScript == null) {
				MessageUtils.sendXmppRetryBroadcast(appContext);
			}
			if(xmppScript!=null){
				return MmsApp.getXmppScript().isConnected();
			}else
				return false;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 退出私密消息状态并更新标题栏图标
	 */
	public void exitSecretMsgStatus(){
		// Only acts while the mask is set: secret and silent are reset, clearing flags 32 and 1,
		// then the title bar is redrawn from the remaining PGP, burn and silent state.
		if(encrypTypeManager.isMask()){
			this.setSecretEnable(true);
			this.setSilentEnable(true);
			if(mNavigateTitleBar7!=null){
				mNavigateTitleBar7.setEncrypTypeImgs(encrypTypeManager.isEncryptPGP(), false, encrypTypeManager.isBurnAfterReading(), encrypTypeManager.isSilent());
			}
		}
	}
}
