/*
 * Shows a looping loading animation while it joins a chat room named by intent extras, then hands
 * off to another screen. onCreate stores the room, room id, nickname and entry extras in fields,
 * clears notification 123 and posts AutoJoinRunnable on AutoJoinResultHandler after 500 ms.
 * joinRoom branches on entry. From CloudSettingActivity it maps the room prefix to a fixed system
 * room, checks the XMPP service connection and whether the room is online, syncs the occupant
 * nickname, and opens AccActivity or PersonalInfoActivity before finishing. From
 * GlobalVillageActivity it hands the room to MucJoiner.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.AccActivity;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class AutoJoinAccActivity extends Activity {

    /**
     * These four fields are set from intent extras in onCreate and read later by joinRoom; roomId
     * falls back to -1 when the "room_id" extra is absent.
     */
    private String mucRoom = null;
    private long roomId = -1;
    private String entry = null;
    private String nickname = null;

    private ImageView progressView;
    private AnimationDrawable loadingAnimation;

    /**
     * Created with the instance so onCreate can post the delayed join task to it.
     */
    private final AutoJoinBaseHandler handler = new AutoJoinResultHandler(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_auto_join_acc);

        progressView = (ImageView) findViewById(R.id.progress);

        LinearLayout loadingLL = (LinearLayout) findViewById(R.id.progress_ll);
        if (loadingLL != null) {
            loadingLL.setPadding(20, 20, 20, 20);
            loadingLL.setBackgroundResource(R.drawable.delete_rounded_loading);
        }

        // The layout must give the progress view an AnimationDrawable background, or this cast
        // throws ClassCastException.
        loadingAnimation = (AnimationDrawable) progressView.getBackground();
        loadingAnimation.start();

        Intent intent = this.getIntent();
        this.mucRoom = intent.getStringExtra("xmpp_mucroom");
        this.roomId = intent.getLongExtra("room_id", -1);
        this.nickname = intent.getStringExtra("xmpp_muc_nickname");
        this.entry = intent.getStringExtra("entry");

        MessagingNotification.cancelNotification(this, 123);

        // The extras are read before this post, so the fields already hold them when
        // AutoJoinRunnable runs 500 ms later.
        handler.postDelayed(new AutoJoinRunnable(this), 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the looping animation started in onCreate.
        loadingAnimation.stop();
    }

    public final void joinRoom() {

        // The "entry" extra picks the path; any value other than the two names checked here does
        // nothing.
        if (this.entry.equals("CloudSettingActivity")) {

            // system community room of the requested language
            String mucJid = "";
            long testRoomId = -1;
            // The prefix of the room extra picks a fixed system room and local id; for example, a
            // room starting with "en-sys" gives the en-sys JID and id 1.
            if (mucRoom.startsWith("zh-sys")) {
                mucJid = "zh-sys-z-999-00-00000000" + "@chatroom.xmpp.example";
                testRoomId = 2;
            } else if (mucRoom.startsWith("en-sys")) {
                mucJid = "en-sys-z-999-00-00000000" + "@chatroom.xmpp.example";
                testRoomId = 1;
            }

            IXMPPScript xmppScript = MmsApp.getXmppScript();
            try {
                // Requires a bound and connected XMPP service; otherwise a toast is shown and the
                // screen closes.
                if (xmppScript != null && xmppScript.isConnected()) {
                    if (xmppScript.isContactOnline(mucJid)) {
                        String nickName = XmppUtils.getNickname(getApplicationContext(),
                                        XmppUtils.getChatAddress(mucJid, testRoomId));

                        // An empty stored nickname for the room address falls back to the nickname
                        // extra.
                        if (TextUtils.isEmpty(nickName))
                            nickName = this.nickname;
                        try {
                            String[] name = XmppUtils.splitNickname(xmppScript
                                    .getRoomNickname(mucJid));
                            String[] name2 = XmppUtils.splitNickname(nickName);
                            // Renames the room occupant only when both nicknames split and their
                            // second parts differ; any exception here is caught, so the join still
                            // goes on.
                            if (name2 != null && name != null
                                    && !name[1].equals(name2[1])) {
                                xmppScript.changeRoomNickname(mucJid, nickName);
                            }
                        } catch (Exception e) {

                        }

                        final Context con = getApplicationContext();
                        String lang = Locale.getDefault().getLanguage();
                        if ("en".equalsIgnoreCase(lang)
                                || "it".equalsIgnoreCase(lang)
                                || "pt".equalsIgnoreCase(lang)
                                || "es".equalsIgnoreCase(lang)
                                || "de".equals(lang) || "fr".equals(lang)) {
                            lang = "en";
                        } else {
                            lang = "zh";
                        }

                        ChatMessage chatMessage = MessageStore.getInstance(
                                con).getChatRoomByEucId(mucJid);

                        // The fixed id is replaced by the row id stored for the room JID, and that
                        // id also keys the self-occupant lookup below.
                        testRoomId = chatMessage.getId();
                        Intent intent = new Intent(con, AccActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("xmpp_mucroom", mucJid);
                        intent.putExtra("xmpp_muc_nickname", nickName);
                        intent.putExtra("room_id", testRoomId);
                        long contanctId = MessageStore.getInstance(con)
                                .getSelfOccupantRowId(testRoomId);
                        intent.putExtra("contact_id", contanctId);
                        Log.d("AutoJoin", "receiver  mucJid=" + mucJid + " nickid="
                                + nickName + " testRoomId=1"
                                + " contanctId=" + contanctId);
                        // Started through the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is set above.
                        getApplication().getApplicationContext().startActivity(
                                intent);
                        // CLEAR_COUNT is limited to this package by setPackage;
                        // CloudSettingActivity defines the same action string.
                        Intent clear_intent = new Intent(
                                "org.ralvoto.user.CLEAR_COUNT");
                        clear_intent.setPackage(getPackageName());
                        sendBroadcast(clear_intent);
                        finish();
                    } else {
                        // When the room is not reported online, the user goes to
                        // PersonalInfoActivity with the room JID and the fixed id instead.
                        Intent intent = new Intent(this, PersonalInfoActivity.class);
                        intent.putExtra("mucJid", mucJid);
                        intent.putExtra("room_id", testRoomId);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(AutoJoinAccActivity.this, R.string.em_item_dialog_content, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }catch (RemoteException e) {
                e.printStackTrace();
                finish();
            }
        } else if (this.entry.equals("GlobalVillageActivity")) {

            // The room name extra travels in the body and the room id in the id; MucJoiner takes
            // over, and this branch does not call finish.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setBody(this.mucRoom);
            chatMessage.setId(this.roomId);
            new MucJoiner(this).loginFromInfo(chatMessage);
        }
    }
}
