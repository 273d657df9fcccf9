/*
 * Renders one system notice row in the message list and handles its buttons. bind parses the item
 * body into a notice, then fills a room block and an occupant block from MessageStore, starting a
 * background fetch once per id when local data is missing, and finally picks the title and bottom
 * controls from the item's mmsType. onFinishInflate must run before bind, since bind uses the
 * views it looks up, and bind must run before clicks or updateGender, which rely on the context,
 * notice and details it stores. Allow, reject and block clicks show a shared loading dialog and
 * start AuthCheckThread, and refreshBottomButtons dismisses that dialog.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.Locale;
import java.util.Map;

import cn.belrotor.client.ClientInfo;
import mobi.ralvoto.emoji.EmojiManager;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.AccNoticerMessage;
import org.ralvoto.messages.xmpp.PermissionAction;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class MessageNoticeListItem extends LinearLayout implements View.OnClickListener {
    final MessageNoticeHandlerBase callback = new MessageNoticeHandler(this, this);
    /**
     * Field initializers run after the LinearLayout constructor, so getContext() is already valid
     * here and in the avatar fields below.
     */
    final MessageStore accManager = MessageStore.getInstance(getContext());

    /**
     * Both default avatars are cropped to circles once per item and reused whenever a room or
     * occupant has no icon, and as the fallback passed to AvatarLoader.
     */
    private final Bitmap defaultGroupAvatar = MessageUtils.toCircleBitmap(((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.acc_defaul_group_user)).getBitmap());
    private final Bitmap defaultAvatar = MessageUtils.toCircleBitmap(((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.euc_avatar)).getBitmap());

    /**设置邮戳的时间TextView*/
    private TextView timeText;
    /**设置邮戳的内容TextView*/
    private TextView messageText;
    /**设置邮戳的标题Button*/
    private Button titleButton;


    /**
     * Set by bind; updateGender, bindRoom, clearPersonal and the click handlers all dereference
     * it, so bind has to run first.
     */
    Context context;
    MessageItem messageItem;
    AccNoticerMessage notice;
    /**
     * Action map from the notice; only its size and its INTENT entry are read here, and it may be
     * null.
     */
    Map details;

    private FrameLayout bottomFrame;
    LinearLayout bottomButtons;
    private RelativeLayout contentLayout1;
    RelativeLayout contentLayout2;

    private Button allowButton;
    private Button rejectButton;
    private Button blockButton;
    
    /**
     * Created lazily by showLoading and reused for later clicks on this item.
     */
    NewRotationLoadDialog loadDialog;
    private Button actionButton;
    Button bottomTextButton;

    private TextView roomNameView;
    private TextView languageView;
    private TextView subjectView;
    private ImageView roomIcon;
    /**
     * Occupant and room looked up in bind; null when not found and cleared by unbind, and onClick
     * only acts on them when their ids are positive.
     */
    RoomOccupant occupant;
    ChatMessage room;

    private TextView personalNameView;
    private TextView personalAgeView;
    private TextView personalMoodView;
    private ImageView sexIcon;
    private ImageView personalIcon;
    private TextView personalLine0, personalLine1, contentLine1, contentLine2;

    /**
     * Package-level wrapper so other classes can reach the private bindPersonal on a given item.
     */
    static void bindPersonal(MessageNoticeListItem item, RoomOccupant occupant) {
        item.bindPersonal(occupant);
    }

    /**
     * Only dismisses the loading dialog, and only if showLoading has created one; no button
     * visibility is changed here.
     */
    static void refreshBottomButtons(MessageNoticeListItem item) {
        if (item.loadDialog != null) {
            item.loadDialog.dismiss();
        }
    }

    public MessageNoticeListItem(Context context) {
        this(context, null);
    }

    public MessageNoticeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Caches every child view once and routes the three permission buttons, the action button
        // and both content blocks to onClick; bottomTextButton gets no listener.
        super.onFinishInflate();
        // Look up views in xml.
        timeText = (TextView) findViewById(R.id.msg_notice_time_tv);
        messageText = (TextView) findViewById(R.id.msg_notice_message_tv);
        titleButton = (Button) findViewById(R.id.msg_notice_title_tv);
        bottomFrame = (FrameLayout) findViewById(R.id.msg_notice_btm_fl);
        contentLayout1 = (RelativeLayout) findViewById(R.id.msg_notice_content1);
        contentLayout2 = (RelativeLayout) findViewById(R.id.msg_notice_content2);

        bottomButtons = (LinearLayout) findViewById(R.id.msg_notice_btm_btns_ll);
        allowButton = (Button) findViewById(R.id.msg_notice_btm_allow_btn);
        rejectButton = (Button) findViewById(R.id.msg_notice_btm_reject_btn);
        blockButton = (Button) findViewById(R.id.msg_notice_btm_block_btn);
        actionButton = (Button) findViewById(R.id.msg_notice_btm_btn);
        bottomTextButton = (Button) findViewById(R.id.msg_notice_btm_tv);

        roomNameView = (TextView) findViewById(R.id.message_room_name);
        languageView = (TextView) findViewById(R.id.message_language);
        subjectView = (TextView) findViewById(R.id.message_subject);
        roomIcon = (ImageView) findViewById(R.id.iv_room);

        personalNameView = (TextView) findViewById(R.id.message_personal_name);
        personalAgeView = (TextView) findViewById(R.id.message_personal_age);
        personalMoodView = (TextView) findViewById(R.id.message_personal_mood);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        personalIcon = (ImageView) findViewById(R.id.iv_personal);

        personalLine0 = (TextView) findViewById(R.id.tv_line_personal0);
        personalLine1 = (TextView) findViewById(R.id.tv_line_personal1);
        contentLine1 = (TextView) findViewById(R.id.tv_line_content1);
        contentLine2 = (TextView) findViewById(R.id.tv_line_content2);

        allowButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        contentLayout1.setOnClickListener(this);
        contentLayout2.setOnClickListener(this);
    }

    public void bind(Context context, final MessageItem messageItem) {
        // Every bind first resets the bottom controls and personal lines, because a view bound
        // again would otherwise keep the previous notice's visibility settings.
        this.context = context;
        this.messageItem = messageItem;

        // The notice is parsed again from the raw body on every bind; details may come back null,
        // which the mmsType cases check before using it.
        notice = AccNoticerMessage.parse(messageItem.body);
        details = notice.getActionMap();

        setLongClickable(false);
        
        bottomFrame.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.GONE);
        bottomTextButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        personalLine0.setVisibility(View.VISIBLE);
        personalLine1.setVisibility(View.VISIBLE);

        timeText.setText(MessageUtils2.formatFullTimestamp(getContext(), messageItem.date));

        //Bind ChatMessage instance to UI
        if ("null".equals(notice.getAccName())) {
            // The literal text "null" from the notice means there is no room, so the room block
            // and its content line are hidden.
            contentLayout1.setVisibility(View.GONE);
            contentLine1.setVisibility(View.GONE);
        } else {
            contentLayout1.setVisibility(View.VISIBLE);
            String roomjid = XmppUtils.toChatroomJid(notice.getAccName());
            // Rooms are stored under the chatroom JID derived from the account name, not under the
            // raw name.
            room = accManager.getChatRoomByEucId(roomjid);
            contentLayout1.setVisibility(View.VISIBLE);

            if (room != null) {
                bindRoom(room, roomjid);
            } else if (!MessageListAdapter.excludedIds.contains(notice.getAccName())) {
                // First miss for this name: start one fetch and record the name in the static
                // excludedIds collection so other rows with the same name do not start another;
                // later misses fall to the blank branch below.
                new AccountFetchThread(this, notice.getAccName()).start();
                MessageListAdapter.excludedIds.add(notice.getAccName());
            } else {
                // Already requested: show empty room texts and the default group avatar.
                subjectView.setText(null);
                languageView.setText(null);
                roomNameView.setText(null);
                roomIcon.setImageBitmap(defaultGroupAvatar);
            }
        }

        //Bind RoomOccupant instance to UI
        if ("null".equals(notice.getOccupantId())) {
            contentLayout2.setVisibility(View.GONE);
            contentLine2.setVisibility(View.GONE);
        } else {
            String occid = notice.getOccupantId();
            occupant = accManager.getOccupantByOccupantId(occid);
            contentLayout2.setVisibility(View.VISIBLE);
            contentLine2.setVisibility(View.VISIBLE);

            if (occupant != null) {
                // A stored occupant counts as complete only with both a name and an icon; an
                // incomplete one is fetched once per id with the flag set to true, while an
                // occupant not found at all is fetched with false.
                if (!TextUtils.isEmpty(occupant.getOccupantName()) && !TextUtils.isEmpty(occupant.getIcon())) {
                    bindPersonal(occupant);
                } else if (!MessageListAdapter.selectedIds.contains(occid)) {
                    MessageListAdapter.selectedIds.add(occid);
                    new ContactSaveThread(this, occupant, true, occid).start();
                } else {
                    // A fetch for this id was already requested: blank the personal fields so they
                    // do not show the previous row's occupant.
                    clearPersonal();
                }
            } else if (!MessageListAdapter.selectedIds.contains(occid)) {
                new ContactSaveThread(this, occupant, false, occid).start();
                MessageListAdapter.selectedIds.add(occid);
            } else {
                clearPersonal();
            }
        }

        String content = notice.getScript();
        // The literal "null" is treated like an empty postscript and hides the text view.
        if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(this.context.getString(R.string.em_acc_notice_item_postscript, content));
        } else {
            messageText.setVisibility(View.GONE);
        }

        // Runs after the text is set so emoji spans apply to the formatted postscript.
        EmojiManager.getInstance().insertEmojiSpans(messageText);

        // 7 is a pending friend request and shows the allow/reject/block row; 8, 9 and 10 show the
        // same title with an outcome string instead; 11 and 12 offer a send-message button; 13 and
        // 14 hide both personal line views; 15/16 and 18/19 show a details button only when the
        // action map has entries. Any other value leaves the title text as it was.
        switch (messageItem.mmsType) {
            case 7:
                showFriendRequest(null);
                break;
            case 8:
                showFriendRequest(context.getString(R.string.em_acc_notice_action_result_allowed));
                break;
            case 9:
                showFriendRequest(context.getString(R.string.em_acc_notice_action_result_rejected));
                break;
            case 10:
                showFriendRequest(context.getString(R.string.em_acc_notice_action_result_blocked));
                break;
            case 11:
            case 12:
                titleButton.setText(R.string.em_acc_notice_subject_friend_request_allowed);
                bottomFrame.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.em_send_message);
                actionButton.setVisibility(View.VISIBLE);
                break;
            case 13:
            case 14:
                titleButton.setText(R.string.em_acc_notice_subject_friend_request_rejected);
                personalLine0.setVisibility(View.GONE);
                personalLine1.setVisibility(View.GONE);
                break;
            case 15:
            case 16:
                titleButton.setText(R.string.em_acc_notice_subject_generic);
                if (details == null || details.size() <= 0) {
                    personalLine1.setVisibility(View.GONE);
                } else {
                    bottomFrame.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.em_details);
                    actionButton.setVisibility(View.VISIBLE);
                    personalLine1.setVisibility(View.VISIBLE);
                }
                break;
            case 18:
            case 19:
                titleButton.setText(R.string.em_acc_notice_subject_new_gift);
                if (details == null || details.size() <= 0) {
                    personalLine1.setVisibility(View.GONE);
                } else {
                    bottomFrame.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.em_details);
                    actionButton.setVisibility(View.VISIBLE);
                    personalLine1.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }

        // The visibility changes above can alter the row's height, so layout is requested again.
        requestLayout();
    }

    public void unbind() {
        // Drop the room and occupant bound to this item.
        room = null;
        occupant = null;
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }

    /**
     * Only the first character decides: "male" gives the male icon and "female" the female one,
     * while null, empty or unmatched values such as "Male" with an uppercase M fall back to
     * agender.
     */
    public Drawable updateGender(String gender) {
        Drawable res;
        if (gender == null || gender.length() == 0) {
            res = context.getResources().getDrawable(R.drawable.sex_agender);
        } else {
            switch (gender.charAt(0)) {
                case 'm':
                    res = context.getResources().getDrawable(R.drawable.sex_male);
                    break;
                case 'f':
                    res = context.getResources().getDrawable(R.drawable.sex_female);
                    break;
                case 'a':
                    res = context.getResources().getDrawable(R.drawable.sex_agender);
                    break;
                case 'b':
                    res = context.getResources().getDrawable(R.drawable.sex_bigender);
                    break;
                case 'p':
                    res = context.getResources().getDrawable(R.drawable.sex_pangender);
                    break;
                default:
                    res = context.getResources().getDrawable(R.drawable.sex_agender);
                    break;
            }
        }
        return res;
    }

    /**
     * The two fixed system room JIDs get a localized name and subject from resources and the
     * system label as extra data; any other room shows getJid as the name and getTo as the
     * subject, computing the extra data via AccHelper only when it is still null.
     */
    final void bindRoom(ChatMessage info, String mucjid) {
        String subject;
        String name;
        
        if (mucjid.equals("en-sys-z-999-00-00000000@chatroom.xmpp.vendor.example")) {    //设置英文系统默认房间
            String system = context.getResources().getString(R.string.em_system);
            subject = context.getResources().getString(R.string.em_acc_default_subject_en);
            name = context.getResources().getString(R.string.em_acc_default_name_en);
            info.setExtraData(system);
        } else if (mucjid.equals("zh-sys-z-999-00-00000000@chatroom.xmpp.vendor.example")) {//设置中文系统默认房间
            String system = context.getResources().getString(R.string.em_system);
            subject = context.getResources().getString(R.string.em_acc_default_subject_zh);
            name = context.getResources().getString(R.string.em_acc_default_name_zh);
            info.setExtraData(system);
        } else {
            subject = info.getTo();
            name = info.getJid();
            if (info.getExtraData() == null) {
                info.setExtraData(AccHelper.getTranslation(context, info.getPlainText()));
            }
        }

        roomNameView.setText(name);
        subjectView.setText(subject);

        // The remark is likewise computed once and stored on info, so later binds with the same
        // object skip the lookup.
        if (info.getRemark() == null) {
            info.setRemark(AccHelper.getLanguageName(context, info.getDisplayName()));
        }

        // Shown as remark, slash, extra data; a remark of A and extra data of B displays "A/B".
        languageView.setText(info.getRemark() + "/" + info.getExtraData());

        contentLine1.setVisibility(View.VISIBLE);

        // The room icon source comes from getFrom; when it is empty the default group avatar is
        // set without starting a load.
        String icon = info.getFrom();
        if (TextUtils.isEmpty(icon)) {
            roomIcon.setImageBitmap(defaultGroupAvatar);
        } else {
            AvatarLoader.getInstance(context).displayAvatar(icon, roomIcon, defaultGroupAvatar);
        }
    }

    /**
     * Blanks the occupant block to its defaults: empty texts, the agender icon and the default
     * avatar.
     */
    final void clearPersonal() {
        personalNameView.setText("");
        personalMoodView.setText("");
        Drawable sex = context.getResources().getDrawable(R.drawable.sex_agender);
        sexIcon.setImageDrawable(sex);
        personalAgeView.setText("");
        personalIcon.setImageBitmap(defaultAvatar);
    }

    private void bindPersonal(RoomOccupant occupant) {
        personalNameView.setText(occupant.getOccupantName());
        personalMoodView.setText(occupant.getMood());

        Drawable res = updateGender(occupant.getCharacteristics());

        // Stores the notice's occupant id as the status; onClick later sends that value as
        // nick_id.
        occupant.setStatus(notice.getOccupantId());
        sexIcon.setImageDrawable(res);
        
        ConnectionSettings.getInstance(context);
        // Age and index letter come from the occupant's stored flags: age 25 with letter A shows
        // "25  L-A", with two spaces.
        String[] flags = XmppUtils.splitFlags(null, accManager.getOccupantFlag(notice.getOccupantId()));

        personalAgeView.setText(occupant.getAge() + "  L-" + MessageUtils.getContactIndexLetter(flags));

        String icon = occupant.getIcon();
        if (TextUtils.isEmpty(occupant.getIcon())) {
            personalIcon.setImageBitmap(defaultAvatar);
        } else {
            AvatarLoader.getInstance(context).displayAvatar(icon, personalIcon, defaultAvatar);
        }
    }
    
    /**
     * One dialog per item is reused, so repeated clicks show the same dialog instead of creating
     * new ones.
     */
    private void showLoading() {
        if (loadDialog == null) {
            loadDialog = new NewRotationLoadDialog(context);
        }
        
        loadDialog.show(context.getResources().getString(R.string.em_processing));
    }
    
    private void showFriendRequest(String content) {
        // A null or empty content means the request is still pending: show the three action
        // buttons and stop; otherwise show the outcome text in their place.
        titleButton.setText(R.string.em_acc_notice_subject_friend_request);
        bottomFrame.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(content)) {
            bottomButtons.setVisibility(View.VISIBLE);
            return;
        }

        bottomTextButton.setText(content);
        bottomTextButton.setVisibility(View.VISIBLE);
    }

    public void setConversation(Conversation mConversation){

    }

    @Override
    public void onClick(View v) {
        // Allow, reject and block each open the loading dialog before starting AuthCheckThread
        // with the matching PermissionAction name.
        switch (v.getId()) {
            case R.id.msg_notice_btm_allow_btn:
                showLoading();
                new AuthCheckThread(this, PermissionAction.ALLOW.toString()).start();
                break;
            case R.id.msg_notice_btm_reject_btn:
                showLoading();
                new AuthCheckThread(this, PermissionAction.REJECT.toString()).start();
                break;
            case R.id.msg_notice_btm_block_btn:
                showLoading();
                new AuthCheckThread(this, PermissionAction.BLOCK.toString()).start();
                break;
            case R.id.msg_notice_content1:
                // Only a room with a positive id is joined; a missing room or one without an id
                // makes the click do nothing.
                if (room != null && room.getId() > 0) {
                    new MucJoiner(context).loginFromInfo(room);
                }
                break;
            case R.id.msg_notice_content2:
                // Opening the profile needs both the occupant and the room with positive ids; the
                // room's body is sent as the MUC JID.
                if (occupant != null && occupant.getId() > 0 && room != null && room.getId() > 0) {
                    Intent intent = new Intent(context, AccPersonalActivity.class);
                    intent.putExtra("nick_id", occupant.getStatus());
                    intent.putExtra("mucJid", room.getBody());
                    intent.putExtra("room_id", occupant.getRoomId());
                    intent.putExtra("occupant_icon", occupant.getIcon());
                    intent.putExtra("occupant_name", occupant.getOccupantName());
                    intent.putExtra("occupant_mood", occupant.getMood());
                    context.startActivity(intent);
                }
                break;
            case R.id.msg_notice_btm_btn:
                // The details button reads the INTENT action; links under the fixed account-tool
                // prefix go to NoticeAccountRunnable on a new thread instead of being opened.
                String intentUri = (String) details.get(PermissionAction.INTENT.toString());
                if (intentUri != null) {
                    if (intentUri.startsWith("https://auth.vendor.example/index.php/tools/em")) {
                        new Thread(new NoticeAccountRunnable(this, intentUri)).start();
                    } else {
                        // Fill in client placeholders in web links
                        if (!TextUtils.isEmpty(intentUri) && intentUri.startsWith("http")) {
                            if (intentUri.contains("#CLIENTID#")) {
                                intentUri = intentUri.replaceAll("#CLIENTID#", ClientInfo.getClientId(context));
                            }
                            if (intentUri.contains("#CHANNELID#")) {
                                intentUri = intentUri.replaceAll("#CHANNELID#", ClientInfo.getChannel(context));
                            }
                            if (intentUri.contains("#LOCALE#")) {
                                Locale locale = Locale.getDefault();
                                // With a default locale of English in the US this inserts "en_US";
                                // a locale with no country gives "en_".
                                intentUri = intentUri.replaceAll("#LOCALE#", locale.getLanguage() + "_" + locale.getCountry());
                            }
                        }
                        // Any other URI, http or not, is opened with ACTION_VIEW after the
                        // placeholder step.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets the view intent start even when context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(intentUri));
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

}
