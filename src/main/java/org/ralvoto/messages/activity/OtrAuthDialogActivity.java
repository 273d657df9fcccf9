/*
 * Shows a centred dialog in which the user answers an authentication question received from a chat
 * peer, then passes the answer, or a cancel, to the XMPP service. onCreate reads the peer address,
 * the question and a tag from the launching intent. It looks up a contact display name for the
 * "from" line and wires both buttons to onClick. onClick fetches the service from MmsApp on each
 * tap. Confirm sends the lower-cased answer together with the original question and tag through
 * respondOtrAuth, cancel calls abortOtrAuth, and both buttons close the dialog after acting.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import mobi.ralvoto.guide.net.RalvotoApi;

public class OtrAuthDialogActivity extends Activity implements View.OnClickListener {

    // 发过来的认证问题
    private String question;
    /**
     * Holds the typed answer; the watcher added in onCreate clears it on some edits, and onClick
     * reads it on confirm.
     */
    private EditText answerEdit;
    private ListView listView;
    private TextView receivedText;
    private TextView cancelButton;
    TextView sureButton;
    private TextView decryptTipText;
    private TextView fromText;
    /**
     * Peer address taken from the intent, normalised in onCreate when present, and passed to both
     * respondOtrAuth and abortOtrAuth.
     */
    private String targetJid;
    private LinearLayout otrLayout;
    private Context context;
    int retryCount = 0;
    /**
     * Defaults to 0 when the intent has no such extra; forwarded unchanged to respondOtrAuth.
     */
    private int tagValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        targetJid = intent.getStringExtra("targetJid");
        question = intent.getStringExtra("question");
        tagValue = intent.getIntExtra("tagValues", 0);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.otr_rec_auth_dialog);
        receivedText = (TextView)findViewById(R.id.otr_tv_rec);
        fromText = (TextView)findViewById(R.id.tv_otr_from);
        final OtrAuthDialogActivity ac = this;
        this.context = ac;
        getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;
        // The dialog width is the screen width minus 100 px, so a 1080 px wide screen gives a 980
        // px dialog.
        getWindow().getAttributes().width = MessageUtils2.getScreenWidth(ac) - 100;
        otrLayout = (LinearLayout)findViewById(R.id.otr_ll);
        LinearLayout linearLayout = otrLayout;
        cancelButton = (TextView)findViewById(R.id.tv_cancel);
        sureButton = (TextView)findViewById(R.id.tv_sure);
        otrLayout.setBackgroundResource(R.drawable.white_delete_rounded_loading);
        
        answerEdit = (EditText)findViewById(R.id.otr_et_answer);
        listView = (ListView)findViewById(R.id.otr_listview);
        decryptTipText = (TextView)findViewById(R.id.otr_tv_dec);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Normalisation is skipped for a missing address, so targetJid can stay null.
        if (targetJid != null)
            targetJid = Conversation.normalizeJid(targetJid);

        listView.setVisibility(View.GONE);
        receivedText.setVisibility(View.VISIBLE);
        receivedText.setText(question);
        decryptTipText.setText(R.string.em_otr_authenticate_rec_tips);
        // The account part of the address decides the lookup: text that passes the email check
        // goes through the email path, and anything else is treated as a phone number.
        String number = XmppUtils.parseAccount(targetJid, "xmpp.chat.example");
        String name = "";
        if(GuideRalvotoIdActivity.checkEmail(number)){
            // An email can match several contacts; only the first id is used for the name.
            List<String> la = ContactHelper.findContactIdsByEmail(ac,number);
            if(la.size()>0){
                name = ContactHelper.getContactDisplayName(ac, Long.parseLong(la.get(0)));
            }
        }else{
            // The phone lookup returns a single id string, or null when nothing matches, in which
            // case name stays empty.
            String emailName = ContactHelper.getContactIdByPhone(ac,number);
            if(emailName != null)
            name = ContactHelper.getContactDisplayName(ac, Long.parseLong(emailName));
        }
        // With no contact name found, the raw account number is shown after the "from" label.
        if(TextUtils.isEmpty(name)){
            fromText.setText(context.getResources().getString(
                    R.string.em_otr_rec_from)+number);    
        }else{
            fromText.setText(context.getResources().getString(
                    R.string.em_otr_rec_from)+name);
        }
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any edit that starts at offset 5 or later wipes the whole field. For example,
                // typing a sixth character (start 5) clears it. The clearing call fires this
                // callback again with start 0, which does not clear a second time.
                if (start > 4) {
                    answerEdit.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        // May be null when the service is not bound; each branch below checks for that.
        IXMPPScript ds = MmsApp.getXmppScript();
        switch (v.getId()) {
        // Cancel always shows the failure toast. With no service it broadcasts a retry request;
        // with a service it aborts the authentication for this peer.
        case R.id.tv_cancel:
            Toast.makeText(context,
                    context.getResources().getString(R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
            if(ds == null){
                MessageUtils.sendXmppRetryBroadcast(context);
            }
            if (ds != null) {
                try {
                    ds.abortOtrAuth(targetJid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            finish();
            break;
        case R.id.tv_sure:
            // Offline: the user sees a network error and the dialog closes without sending
            // anything to the service.
            boolean isFinished = RalvotoApi.isNetworkAvailable(context);
            if (!isFinished) {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.license_title_network_error),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (ds != null) {
                // Lower-casing with the fixed Locale.US keeps the result independent of the device
                // locale, so "I" becomes "i" even under a Turkish locale.
                String answer = answerEdit.getText().toString()
                        .toLowerCase(Locale.US);
                // An empty answer shows the failure toast and sends nothing, and no abort call is
                // made either; the dialog still closes below.
                if (TextUtils.isEmpty(answer)) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        ds.respondOtrAuth(targetJid, question, answer,
                                tagValue);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached when the service is null, in which case the answer is simply dropped.
            finish();
            break;
            
        default:
            break;
        }
    }

}
