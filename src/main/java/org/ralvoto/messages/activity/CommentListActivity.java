/*
 * Shows one post together with its threaded comments, and lets the user reply, pick one of five
 * action types, copy, delete or shield entries. a() builds the screen from either a data URI or
 * intent extras, binds the post header and starts background loaders. Those loaders report back
 * through the static CommentListHandler, which relies on the static helpers here such as
 * refreshActionCounts, applyOccupantInfo and setInputText. All comments live in the static
 * comments list; sortComments reorders it so that replies follow their parents and tallies the
 * action counters that finish() returns to the caller. Row taps choose the reply target, and long
 * presses build a menu whose buttons depend on founder, admin, author and shield state.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.EmojiThemeManager;
import mobi.ralvoto.emoji.widget.EmojiKeyboard;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.adapter.RevelationListAdapter;
import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.CustomPopupWindow;
import org.ralvoto.messages.ui.TriButtonPopupWindow;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.FmRecordEditText;
import org.ralvoto.messages.xmpp.ConversationAction;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class CommentListActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Public key for a new-comment flag; nothing in this class reads or writes it.
     */
    public static final String HAS_NEW_COMMENT = "RALVOTO_HAS_NEW_COMMENT";

    /*package*/ static CommentListHandler commentHandler;

    /**
     * Values for inputMode, telling whether the emoji panel or the system soft keyboard is the
     * active input.
     */
    public static final int EMOJI_KEYBOARD = 1;
    public static final int SYSTEM_KEYBOARD = 0;

    LinearLayout emojiKeyboardLayout = null;
    EmojiKeyboard emojiKeyboard = null;
    FmRecordEditText recordEditText = null;
    ImageView smileyButton;
    ImageView actionButton;
    /**
     * Starts on the system keyboard. The emoji toggle, the back key and
     * hideKeyPad/hideEmojiKeyboard are what move it back to SYSTEM_KEYBOARD.
     */
    int inputMode = SYSTEM_KEYBOARD;

    TextView nicknameView;
    TextView locationView;

    EditText editText;
    Button sendButton;
    private LinearLayout fileBgLayout;

    /**
     * Result codes for comment and post modification, three each: success, error and a third case
     * named BADVER.
     */
    public static final int MODIFY_COMMENT_OK = 100;
    public static final int MODIFY_COMMENT_ERROR = 101;
    public static final int MODIFY_COMMENT_BADVER = 102;

    public static final int MODIFY_REVELATION_OK = 103;
    public static final int MODIFY_REVELATION_ERROR = 104;
    public static final int MODIFY_REVELATION_BADVER = 105;

    ImageView headAvatarView;
    /**
     * Whether the post itself is shielded. It is seeded from the "is_shield" extra, set by
     * setShielded, and reported back in finish().
     */
    boolean isShield = false;

    /**
     * Hint for the comment most recently tapped; onItemClick copies it into replyHint.
     */
    private String pendingReplyHint = "";
    String replyHint;
    String defaultReplyHint = "";
    /**
     * These counters are static, so every instance of the screen shares them. sortComments resets
     * and recounts them, refreshActionCounts shows them, and finish() returns them.
     */
    static int agreeCount;
    static int despiseCount;
    static int dislikeCount;
    static int noncommittalCount;
    static int passCount;

    /** 赞同 */
    private final int agreeActionType = 1;
    /** 轻视 */
    private final int despiseActionType = 2;
    /** 不喜欢 */
    private final int dislikeActionType = 3;
    /** 无可奉告 */
    private final int noncommittalActionType = 4;
    /** 传过 */
    private final int passActionType = 0;

    /** 默认为赞同 */
    private final int defaultActionType = agreeActionType;
    /** 选中的指令icon */
    private final int agreeIconRes = R.drawable.action_agree;

    /**
     * The action type sent with the next comment. The action popup buttons change it, and
     * resetActionType puts it back to 1.
     */
    int actionType = defaultActionType;
    BottomDialog listMenu = null;
    TriButtonPopupWindow copyMenu = null;
    TriButtonPopupWindow textActionMenu = null;

    /**
     * Not read anywhere in this class.
     */
    int mode = 0;
    Context context = null;

    /**
     * One static list serves as the backing data for the adapter and is shared across instances.
     * a() clears it when its first entry belongs to a different post, so entries from the last
     * post shown are not mixed in.
     */
    final static ArrayList<Comment> comments = new ArrayList<Comment>();

    ListView commentList;
    RevelationListAdapter adapter;

    private View headerView;

    String accName;

    private TextView createTimeView;

    private String cloudShareLabel;
    private String deleteLabel;
    private String copyLabel;

    String userId;
    String nickname;
    String createTime;
    String revelationBody;
    /**
     * Occupant id of the post's author. isRevelationAuthor compares it with occupantMd5Id, and
     * tapping the header avatar passes it on.
     */
    String rootCommentOccupantId;
    /** 博文类型 */
    int revelationType;
    /** 群id*/
    long roomId;
    /**
     * File attachment data taken from the extras. It is used when the header icon is tapped to
     * open a download or picture viewer.
     */
    boolean fileExists;
    String fileName;
    long fileSize;

    String avatarUrl;
    // 房间的jid
    String mucJid;
    // 登录用户在该房间的id
    String occupantMd5Id;
    Bitmap avatarBitmap;
    Bitmap thumbnailBitmap;
    Bitmap placeholderBitmap;
    /**
     * When set, this is sent as the file thumbnail in preference to a Base64 copy of
     * thumbnailBitmap.
     */
    String fileKey;

    // 博文id
    int rootCommentId;
    /** 评论目标 如果在博文下点击“回复”，则等于rootCommentId;如果在某评论下点击“回复”，则等于某评论id */
    int replyTargetId;
    /** 群主jid */
    private String founder = null;

    /**
     * Language code that getNewBody uses to choose the localized replacement text.
     */
    private String lanCode = null;

    /**
     * List position of the row last tapped for a reply; header offset included.
     */
    int selectedPosition = 0;
    /**
     * Listener object that is created here but not attached anywhere in this class.
     */
    final View.OnTouchListener touchListener = new CommentTouchListener(this);
    private final View.OnLongClickListener longClickListener = new EditLongClickListener(this);

    private final android.view.View.OnClickListener replyClickListener = new CopyRevelationClickListener(this);

    private final android.view.View.OnClickListener copyClickListener = new CopyClickListener2(this);

    private final android.view.View.OnClickListener deleteClickListener = new DeleteClickListener(this);

    private final android.view.View.OnClickListener shieldClickListener = new CopyRootCommentClickListener(this);

    private final android.view.View.OnClickListener agreeClickListener = new AgreeClickListener(this);

    private final android.view.View.OnClickListener despiseClickListener = new DeleteCommentClickListener(this);

    private final android.view.View.OnClickListener dislikeClickListener = new DislikeClickListener(this);

    private final android.view.View.OnClickListener noncommittalClickListener = new CopyCommentBodyClickListener(this);

    private String shieldLabel;

    /**
     * The order follows the four menu slots built in onItemLongClick (copy, delete, shield,
     * share). Slot i of the menu runs element i of the array for the target, post or comment.
     */
    private final android.view.View.OnClickListener[] revelationMenuListeners = new android.view.View.OnClickListener[] { replyClickListener,
            copyClickListener, deleteClickListener, shieldClickListener };
    private final android.view.View.OnClickListener[] commentMenuListeners = new android.view.View.OnClickListener[] { agreeClickListener,
            despiseClickListener, dislikeClickListener, noncommittalClickListener };
    CustomPopupWindow actionListDialog;

    /**
     * Comment and list index last long-pressed, kept so that the menu listeners can act on it.
     * Long-pressing the header leaves both unchanged.
     */
    Comment selectedComment = null;
    int selectedIndex = 0;

    NewRotationLoadDialog loadingDialog = null;
    private PopupWindow actionPopup;

    /**
     * Marks the post as shielded and always returns true. The return value lets the call be used
     * inside an expression.
     */
    static boolean setShielded(CommentListActivity activity) {
        activity.isShield = true;
        return true;
    }

    // 刷新博文头部的各操作数量
    static void refreshActionCounts(CommentListActivity activity) {
        // Writes the five static counters into the header count views. Call it only after a() has
        // found those views.
        activity.agreeCountView.setText("" + agreeCount);
        activity.despiseCountView.setText("" + despiseCount);
        activity.dislikeCountView.setText("" + dislikeCount);
        activity.noncommittalCountView.setText("" + noncommittalCount);
        activity.passCountView.setText("" + passCount);
    }

    /**
     * Returns the first item of the primary clip, or null when the clipboard is empty. It assumes
     * any clip that is present has at least one item.
     */
    static ClipData.Item getClipboardItem(CommentListActivity activity) {
        ClipData primaryClip = ((ClipboardManager) activity.context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip();
        return primaryClip == null ? null : primaryClip.getItemAt(0);
    }

    /**
     * Drops the reference to the cut/copy/paste menu and always returns null, so callers can reset
     * it inside an expression.
     */
    static TriButtonPopupWindow clearTextActionMenu(CommentListActivity activity) {
        activity.textActionMenu = null;
        return null;
    }

    /**
     * Dismisses the window only when it exists and is visible, so it can be called on a null or
     * already-closed popup.
     */
    static void dismissPopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    // 输入框的剪切/复制/粘贴菜单
    static void showTextActionMenu(CommentListActivity activity, View view) {
        // A new menu and new listeners are created on every call. Any earlier textActionMenu is
        // replaced without being dismissed here.
        CutClickListener cutListener = new CutClickListener(activity);
        CopyClickListener copyListener = new CopyClickListener(activity);
        PasteListener pasteListener = new PasteListener(activity);
        activity.textActionMenu = new TriButtonPopupWindow(activity.context,
                activity.context.getResources().getString(R.string.em_cut),
                activity.context.getResources().getString(R.string.em_copy),
                activity.context.getResources().getString(R.string.em_paste), cutListener, copyListener, pasteListener);
        // resetMode is called before showAt, anchored to the view that was long-pressed.
        activity.textActionMenu.resetMode();
        activity.textActionMenu.showAt(view);
    }

    /**
     * Puts the cursor at the end of the text but never past 140, the input filter's base length. A
     * 150-char string, for example, gets its cursor at 140.
     */
    static void setInputText(CommentListActivity activity, CharSequence text) {
        activity.editText.setText(text);
        // Length is taken from toString(), so spans are ignored and only characters count.
        int length = text.toString().length();
        activity.editText.setSelection(length <= 140 ? length : 140);
    }

    /**
     * Fills in the author data once the occupant is resolved. Message 2 goes to the handler, the
     * default reply hint is rebuilt around the new nickname, and the avatar reload is queued.
     */
    static void applyOccupantInfo(CommentListActivity activity, RoomOccupant occupant) {
        activity.nickname = occupant.getOccupantName();
        commentHandler.sendEmptyMessage(2);
        activity.defaultReplyHint = activity.getApplicationContext().getString(R.string.em_reply, activity.nickname);
        activity.avatarUrl = occupant.getIcon();
        activity.loadHeadAvatar();
    }

    /**
     * Dismisses the long-press menu and clears the field, so the next long press builds a new one.
     */
    static void dismissActionListDialog(CommentListActivity activity) {
        if (activity.actionListDialog != null) {
            activity.actionListDialog.dismiss();
            activity.actionListDialog = null;
        }
    }

    /**
     * Inserts at the selection start. Any selected text stays in place, because nothing is
     * replaced.
     */
    static void insertAtCursor(CommentListActivity activity, CharSequence text) {
        activity.editText.getEditableText().insert(activity.editText.getSelectionStart(), text);
    }

    // 统计各操作数量，并把每条回复移到其父评论之后，层级为父评论层级加一
    static void sortComments() {
        // The counters are zeroed first so that repeated sorts after reloads recount from nothing
        // instead of adding to stale totals.
        passCount = 0;
        noncommittalCount = 0;
        dislikeCount = 0;
        despiseCount = 0;
        agreeCount = 0;
        // Marks comments by identity as they are handled. A comment moved into the part of the
        // list still to be scanned is then skipped when the scan reaches it again, so it is
        // neither counted nor moved twice.
        IdentityHashMap<Comment, Boolean> visited = new IdentityHashMap<Comment, Boolean>();
        // The scan runs from the end backwards, and every index above i has already been handled.
        // Moves are arranged so that this stays true.
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment comment = comments.get(i);
            if (visited.put(comment, Boolean.TRUE) != null) {
                continue;
            }
            String type = comment.commentAction;
            if (!TextUtils.isEmpty(type)) {
                // commentAction must be a numeric string. Codes 0 to 4 match the five action-type
                // fields, and any other number is ignored.
                switch (Integer.parseInt(type)) {
                    case 0:
                        passCount++;
                        break;
                    case 1:
                        agreeCount++;
                        break;
                    case 2:
                        despiseCount++;
                        break;
                    case 3:
                        dislikeCount++;
                        break;
                    case 4:
                        noncommittalCount++;
                        break;
                    default:
                        break;
                }
            }
            // A comment whose target is the post itself is a top-level reply at level 1.
            if (comment.getCommentedRootId() == comment.getCommentedId()) {
                comment.setState(1);
            } else {
                // The parent is the entry whose commentId equals this comment's commentedId. If no
                // parent is found, the comment keeps its place and its state.
                int parentIndex = findParentComment("" + comment.getCommentedId());
                if (parentIndex >= 0) {
                    comment.setState(comments.get(parentIndex).getState() + 1);
                    // The comment is put directly after its parent and then the old copy is
                    // removed. The branch depends on where the copy ended up after the insert
                    // shifted indices.
                    comments.add(parentIndex + 1, comment);
                    // If the comment came before its parent, inserting after the parent does not
                    // shift index i, so the original is still at i. The next i-- then reaches an
                    // entry not yet handled.
                    if (i <= parentIndex) {
                        comments.remove(i);
                    } else {
                        // If the comment came after its parent, the insert shifted it to i+1.
                        // Removing it there and stepping i forward makes the next pass look at
                        // index i again, which now holds what was at i-1. Example: [X(5→post),
                        // Z(6→post), Y(7→5)]. Y at i=2 becomes [X,Y,Z,Y], then [X,Y,Z], and the
                        // scan goes on with Z at i=2.
                        comments.remove(i + 1);
                        i++;
                    }
                }
            }
        }
    }

    static void doNothing() {}

    /**
     * Sets the action type back to the agree value (1) and returns it.
     */
    static int resetActionType(CommentListActivity activity) {
        activity.actionType = 1;
        return 1;
    }

    /**
     * Builds the screen. It reads the entry parameters, inflates the header and input widgets,
     * binds the post content, attaches the adapter over the static comments list and starts
     * loading comments. commentHandler is created here, before any helper or background task that
     * posts to it.
     */
    @Override
    protected final void a() {
        context = this;
        avatarBitmap = BitmapUtils.decodeResource(getResources(), R.drawable.euc_avatar);
        commentHandler = new CommentListHandler(this);
        setTitle(getResources().getString(R.string.em_acc_revelation_comments));
        LayoutInflater testInflater = LayoutInflater.from(this);
        View view = testInflater.inflate(R.layout.comment_list_activity, null);
        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        prams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;

        addLinearView(view);
        enableLeftButton(true, this);
        enableRightButton(false, null);
        Intent intent = getIntent();
        userId = AccountHelper.getAccountId(this.getApplicationContext());

        DebugLog.info("dev_a", "------intent.getData():" + intent.getData());

        // A data URI of the form "<scheme>:<account>/<postId>" is parsed by position. For
        // "x:room1/42", accName is "room1" and rootCommentId is 42. A non-numeric id makes
        // parseInt throw.
        if (intent.getData() != null) {
            // 通过Uri进入时，从数据中解析账号和博文id，并在后台加载
            String dataStr = intent.getData().toString();
            accName = dataStr.substring(dataStr.indexOf(":") + 1, dataStr.indexOf("/"));
            rootCommentId = Integer.parseInt(dataStr.substring(dataStr.indexOf("/")+1));
            occupantMd5Id = XmppUtils.getCachedHash(XmppUtils.toChatroomJid(accName), XmppUtils.newRoomCode(this, 0));
            mucJid = XmppUtils.toChatroomJid(accName);
            new Thread((Runnable) new LoadRootCommentTask(this)).start();
        } else {
            // 通过extras进入时，直接读取参数
            accName = intent.getStringExtra("acc_name");
            // If no post id extra is given, rootCommentId is -1. The stale-list check below is
            // skipped and the reply target is -1.
            if (intent.getStringExtra("root_comment_id") != null) {
                rootCommentId = Integer.parseInt(intent.getStringExtra("root_comment_id"));
            } else {
                rootCommentId = -1;
            }
            occupantMd5Id = intent.getStringExtra("occupant_md5_id");
            mucJid = intent.getStringExtra("euc_id");
        }

        if (comments != null && comments.size() > 0 && rootCommentId != -1 && comments.get(0) != null) {
            if (rootCommentId != comments.get(0).getCommentedRootId()) {
                comments.clear();
            }
        }

        // By default a new comment replies to the post. onItemClick changes this when a comment
        // row is tapped.
        replyTargetId = rootCommentId;

        revelationBody = intent.getStringExtra("revelation_body");
        rootCommentOccupantId = intent.getStringExtra("root_comment_occupant_id");
        nickname = intent.getStringExtra("nickname");
        createTime = intent.getStringExtra("create_time");
        isShield = intent.getBooleanExtra("is_shield", false);
        // With no type extra the post is treated as type 13, which bindRevelationContent shows as
        // plain linkified text.
        revelationType = intent.getIntExtra("revelation_type", 13);
        roomId = intent.getLongExtra("room_id", 0);
        fileExists = intent.getBooleanExtra("file_exist", false);
        // An empty or missing nickname is fetched in the background, and the header shows an empty
        // name meanwhile.
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
            loadNickname();
        }
        founder = intent.getStringExtra("founder");
        lanCode = intent.getStringExtra("lan_code");
        avatarUrl = intent.getStringExtra("avatar");

        fileName = intent.getStringExtra("file_name");
        // An optional thumbnail comes in as encoded image bytes. A file-type post without both it
        // and fileName loads its attachment info in the background.
        byte[] bytes = intent.getByteArrayExtra("thumbnail_bitmap");
        if (bytes != null) {
            thumbnailBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        fileSize = intent.getLongExtra("file_size", 0);

        // The string resource formats the author's nickname into the reply hint. applyOccupantInfo
        // rebuilds it when the real name arrives.
        defaultReplyHint = this.getApplicationContext().getString(R.string.em_reply, nickname);
        replyHint = defaultReplyHint;

        commentList = (ListView) findViewById(R.id.listview);

        //header view
        headerView = LayoutInflater.from(this).inflate(R.layout.comment_head_layout, null);
        commentList.setOnItemClickListener(this);
        commentList.setOnItemLongClickListener(this);

        // add record voice edittext
        recordEditText = (FmRecordEditText) findViewById(R.id.fmrecordedittext);
        // The record widget reports through the shared handler, and its camera button is hidden
        // while the comment-action button is shown.
        recordEditText.setHandler(commentHandler);
        recordEditText.setSendButtonEnable(true);
        recordEditText.getImageCamera().setVisibility(View.GONE);
        recordEditText.getImageCommentAction().setVisibility(View.VISIBLE);

        editText = recordEditText.getMsgContentEditText();
        editText.setHint(replyHint);
        // Comment input is capped at 140 characters. onItemClick later raises the cap by the
        // length of the current reply hint.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(140)
        });
        editText.setOnLongClickListener(longClickListener);
        editText.setOnTouchListener(new EditTouchListener(this));
        editText.addTextChangedListener(new CommentTextWatcher(this));

        //smiley/emoji keyboard
        emojiKeyboardLayout = (LinearLayout) findViewById(R.id.emoji_keyboard_ll);
        smileyButton = recordEditText.getImageSmiley();
        emojiKeyboard = (EmojiKeyboard) findViewById(R.id.emoji_keyboard);
        smileyButton.setOnClickListener(new EmojiToggleClickListener(this));
        actionButton = (ImageView) findViewById(R.id.img_comment_action);
        actionButton.setOnClickListener(this);
        sendButton = recordEditText.getButtonSend();
        sendButton.setOnClickListener(this);

        // header view
        headAvatarView = (ImageView) headerView.findViewById(R.id.revelation_head_view);
        nicknameView = (TextView) headerView.findViewById(R.id.revelation_nickname);
        createTimeView = (TextView) headerView.findViewById(R.id.revelation_create_time);
        locationView = (TextView) headerView.findViewById(R.id.location);
        locationIcon = (ImageView) headerView.findViewById(R.id.location_icon);
        fileBgLayout = (LinearLayout) headerView.findViewById(R.id.file_bg_layout);

        // Must run after locationView, locationIcon, fileBgLayout and headerView are assigned,
        // because every branch uses them.
        bindRevelationContent();
        if (thumbnailBitmap != null) {
            locationIcon.setOnClickListener(this);
        }

        // The emoji manager is set up on demand if nothing has set it up yet.
        if (EmojiManager.getInstance() == null) {
            EmojiThemeManager.init(this);
        }
        EmojiManager.getInstance().insertEmojiSpans(locationView);
        nicknameView.setText(nickname);
        if (!TextUtils.isEmpty(createTime)) {
            createTimeView.setText(MessageUtils2.convertServerDateToLocal(context, createTime));
        }

        agreeCountView = (TextView) headerView.findViewById(R.id.agree_count);
        despiseCountView = (TextView) headerView.findViewById(R.id.despise_count);
        dislikeCountView = (TextView) headerView.findViewById(R.id.dislike_count);
        noncommittalCountView = (TextView) headerView.findViewById(R.id.noncommittal_count);
        passCountView = (TextView) headerView.findViewById(R.id.pass_count);

        adapter = new RevelationListAdapter(this, comments, commentHandler);
        // The header must be added before setAdapter. It takes list position 0, so comment rows
        // start at position 1, and the click handlers subtract one for that.
        commentList.addHeaderView(headerView);
        commentList.setAdapter(adapter);
        // Without an avatar URL, the header avatar is neither loaded nor clickable.
        if (avatarUrl != null) {
            loadHeadAvatar();
            headAvatarView.setOnClickListener(this);
        }
        loadComments();
        loadingDialog = new NewRotationLoadDialog(context);
        // 菜单文字
        copyLabel = context.getResources().getString(R.string.em_copy);
        deleteLabel = context.getResources().getString(R.string.em_delete);
        shieldLabel = context.getResources().getString(R.string.em_shield);
        cloudShareLabel = context.getResources().getString(R.string.em_cloud_share);
    }

    @Override
    protected void onResume() {
        // The contacts cache is emptied on every resume so that names and avatars are looked up
        // again. A comment refresh is then posted 100 ms later.
        ContactsCache.getInstance(context).clear();
        adapter.notifyDataSetChanged();
        super.onResume();

        commentHandler.postDelayed(new RefreshCommentsRunnable(this), 100);
    }

    /**
     * Loading runs on a plain background thread, and CommentsLoader reports back through the
     * handler.
     */
    final void loadComments() {
        new Thread((Runnable) new CommentsLoader(this)).start();
    }

    // 绑定博文内容
    final void bindRevelationContent() {
        // Formats the post's time and then lays out the header according to revelationType: 13 is
        // text, 12 is location, -1 leaves the header unchanged, and any other value is a file.
        if (!TextUtils.isEmpty(createTime)) {
            createTimeView.setText(MessageUtils2.convertServerDateToLocal(context, createTime));
        }
        int dp5 = MessageUtils2.dpToPx(context, 5.0F);
        if (EmojiManager.getInstance() == null) {
            EmojiThemeManager.init(this);
        }
        switch (revelationType) {
            case 13: {
                // Linkify creates URLSpans when setText is called. Those spans are then read back
                // and replaced with LinkClickSpan, so link taps go through the app's own handler.
                locationView.setAutoLinkMask(Linkify.ALL);
                locationIcon.setVisibility(View.GONE);
                locationView.setMaxLines(Integer.MAX_VALUE);
                locationView.setTextSize(MessageUtils.pxToSp(this,
                        getResources().getDimension(R.dimen.conversation_item_from_text_size)));
                headerView.findViewById(R.id.item_layout).setPadding(0, 0, 0,
                        0);
                headerView.findViewById(R.id.item_layout)
                        .setBackgroundColor(android.R.color.transparent);
                fileBgLayout.setVisibility(View.GONE);
                locationView.setText(revelationBody);
                CharSequence text = locationView.getText();
                SpannableStringBuilder style;
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
                    style = new SpannableStringBuilder(text);
                    // clearSpans drops every span, not just the links. Only the rebuilt link spans
                    // are added back, and emoji spans are inserted afterwards.
                    style.clearSpans();
                    for (URLSpan urlSpan : spans) {
                        LinkClickSpan myURLSpan = new LinkClickSpan(context,
                                urlSpan.getURL(), false);
                        style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                                sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    style = null;
                }
                if (style != null) {
                    locationView.setText(style);
                }
                EmojiManager.getInstance().insertEmojiSpans(locationView);
                break;
            }
            case 12: {
                locationIcon.setVisibility(View.VISIBLE);
                locationView.setTextSize(MessageUtils.pxToSp(this,
                        getResources().getDimension(R.dimen.comment_file_text_size)));
                locationView.setMaxLines(2);
                locationIcon.setImageResource(MessageUtils2
                        .getFileTypeDrawable(revelationType));
                headerView.findViewById(R.id.item_layout).setPadding(dp5, dp5, dp5, dp5);
                // Element 1 of the parsed location is shown as the label. onClick passes element 0
                // to the map app.
                String[] latlng = GeoLocator.parseGeoLocation(revelationBody);
                locationView.setText(latlng[1]);
                fileBgLayout.setVisibility(View.VISIBLE);
                locationIcon.setOnClickListener(this);
                break;
            }
            case -1: {
                break;

            }
            default: {
                locationIcon.setVisibility(View.VISIBLE);
                locationView.setTextSize(MessageUtils.pxToSp(this,
                        getResources().getDimension(R.dimen.comment_file_text_size)));

                locationView.setMaxLines(2);
                locationView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                locationIcon.setImageResource(MessageUtils2
                        .getFileTypeDrawable(revelationType));
                headerView.findViewById(R.id.item_layout).setPadding(dp5, dp5, dp5, dp5);
                fileBgLayout.setVisibility(View.VISIBLE);
                // If name and thumbnail are already known, message 3 asks the handler to show
                // them. Otherwise the attachment data is loaded first.
                if (!TextUtils.isEmpty(fileName) && thumbnailBitmap != null) {
                    commentHandler.sendEmptyMessage(3);
                } else {
                    new Thread((Runnable) new LoadAttachmentInfoTask(this)).start();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.buttonLeft:
                finish();
                break;
            // Each action button records its type and icon, closes the popup and posts a follow-up
            // task 50 ms later, after the dismissal has been handled.
            case R.id.comment_action_agree:
                actionType = agreeActionType;
                actionButton.setImageResource(agreeIconRes);
                actionPopup.dismiss();
                commentHandler.postDelayed(new AgreeTask(this), 50);
                break;
            case R.id.comment_action_despise:
                actionType = despiseActionType;
                actionButton.setImageResource(R.drawable.action_despise);
                actionPopup.dismiss();
                commentHandler.postDelayed(new AdapterCallback(this), 50);
                break;
            case R.id.comment_action_dislike:
                actionType = dislikeActionType;
                actionButton.setImageResource(R.drawable.action_dislike);
                actionPopup.dismiss();
                commentHandler.postDelayed(new DislikeTask(this), 50);
                break;
            case R.id.comment_action_noncommittal:
                actionType = noncommittalActionType;
                actionButton.setImageResource(R.drawable.action_noncommittal);
                actionPopup.dismiss();
                commentHandler.postDelayed(new ShowKeyPadRunnable(this), 50);
                break;
            case R.id.comment_action_pass:
                actionType = passActionType;
                actionButton.setImageResource(R.drawable.action_pass);
                actionPopup.dismiss();
                commentHandler.postDelayed(new ShowKeyPadLaterRunnable(this), 50);
                break;
            case R.id.send_button:
                // The send path always shows the loading dialog first. Every early exit below must
                // dismiss it.
                if (loadingDialog==null) {
                    loadingDialog = new NewRotationLoadDialog(context);
                }

                loadingDialog.show(context.getResources().getString(R.string.em_publishing_revelation));
                String text = editText.getText().toString();

                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    // Text made only of spaces and newlines counts as empty and is not sent. Other
                    // whitespace, such as tabs, is not stripped.
                    String nonBlankSpace = text != null ?
                            text.toString().replace(" ", "").replace("\n", "") : null;
                    boolean isblankSpace = TextUtils.isEmpty(nonBlankSpace);
                    if (isblankSpace) {
                        dismissLoadingWindow();
                        break;
                    }
                    // Sending runs off the UI thread. The runnable gets the full text, including
                    // the spaces kept by the blank check.
                    new Thread(new SendCommentRunnable(this, text)).start();
                } else {
                    dismissLoadingWindow();
                }
                break;
            case R.id.img_comment_action:
                showActionPopup();
                break;
            case R.id.location_icon:
            {
                switch (revelationType) {
                    default: {
                        // 文件
                        if (!fileExists) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("dev_b", "file not exists");
                            }
                            break;
                        }
                        Intent intent2 = new Intent(context, FilesDownloadActivity.class);
                        DavFileInfo fileInfo = new DavFileInfo("-1", fileName, revelationBody, "0000",
                                "" + MessageUtils.formatFileSize(fileSize));
                        fileInfo.permanent = true;
                        // The thumbnail that goes with the file info is fileKey when it is set.
                        // Otherwise thumbnailBitmap is re-encoded as Base64.
                        fileInfo.thumbnail = fileKey != null ? fileKey
                                : MessageUtils.bitmapToBase64(thumbnailBitmap);
                        fileInfo.fileSize = fileSize;
                        // Image files open in the picture viewer with burn_pic set to false. Every
                        // other file opens the download screen, and both get the same bundle.
                        if (MessageUtils.isImageFile(fileName)) {
                            intent = new Intent(this, ShowBurnPicActivity.class);
                            intent.putExtra("burn_pic", false);
                        } else {
                            intent = new Intent(this, FilesDownloadActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "0");
                        bundle.putSerializable("cloud_key", fileInfo);
                        bundle.putString("cloudType", "1");
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                    case 12: {
                        // 跳到地图
                        String[] latlng = GeoLocator.parseGeoLocation(revelationBody);
                        GeoLocator.openMapApp(context, latlng[0]);
                    }
                    break;
                }
                break;
            }
            // Opens the author's profile. FLAG_ACTIVITY_NEW_TASK is set because the start goes
            // through the stored context field.
            case R.id.revelation_head_view:
                intent = new Intent(context, AccPersonalActivity.class);
                intent.putExtra("nick_id", rootCommentOccupantId);
                intent.putExtra("mucJid", mucJid);
                intent.putExtra("room_id", roomId);
                intent.putExtra("occupant_icon", avatarUrl);
                intent.putExtra("occupant_name", nickname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // 列表区域可能产生的事件类型：点击回复，长按弹出操作菜单
        if (position > 0) {
            Comment comment = comments.get(position-1);

            // Comments at nesting level 5 or deeper cannot be replied to. The user sees a toast
            // instead.
            if (comment.getState() >= 5) {
                Toast.makeText(this, R.string.em_toast_comment_disable, Toast.LENGTH_SHORT).show();
                return;
            }

            showActionPopup();
            editText.requestFocus();
            selectedPosition = position;
            // A reply to a comment keeps the comment's post id and targets the comment's own id.
            // If the commentId is empty, the previous target is kept.
            rootCommentId = comment.getCommentedRootId();
            if (!TextUtils.isEmpty(comment.commentId)) {
                replyTargetId = Integer.parseInt(comment.commentId);
            }
            pendingReplyHint = this.getApplicationContext().getString(R.string.em_reply, comment.nickName);
            replyHint = pendingReplyHint;
            editText.setHint(replyHint);
            // 设置edittext最大长度
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(140 + replyHint.length())
            });
        } else if (position == 0) {
            // 点击博文进行回复
            showActionPopup();
            editText.requestFocus();
            replyTargetId = rootCommentId;
            replyHint = defaultReplyHint;
            editText.setHint(replyHint);
            // 设置edittext最大长度
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(140 + replyHint.length())
            });
        }
    }

    /**
     * Closes the emoji panel first so the two inputs never show together, then forces the system
     * keyboard up for the edit box.
     */
    public void showKeyPad() {
        hideEmojiKeyboard();
        inputMode = SYSTEM_KEYBOARD;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyPad() {
        // In system mode the soft keyboard is hidden. Otherwise only the emoji panel closes and
        // the mode goes back to system.
        if (inputMode == SYSTEM_KEYBOARD) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_FORCED);
        } else {
            inputMode = SYSTEM_KEYBOARD;
            smileyButton.setImageResource(R.drawable.smily_black);
            emojiKeyboardLayout.setVisibility(View.GONE);
        }

    }

    public void hideEmojiKeyboard() {
        if (inputMode != SYSTEM_KEYBOARD) {
            inputMode = SYSTEM_KEYBOARD;
            smileyButton.setImageResource(R.drawable.smily_black);
            emojiKeyboardLayout.setVisibility(View.GONE);
        }
    }

    final void showActionPopup() {
        // The action popup is built once and reused. Its five buttons send clicks to onClick,
        // where the action ids are handled.
        if (actionPopup == null) {
            View actionView = LayoutInflater.from(this).inflate(R.layout.comment_action_popup_layout, null);
            actionView.findViewById(R.id.comment_action_agree).setOnClickListener(this);
            actionView.findViewById(R.id.comment_action_despise).setOnClickListener(this);
            actionView.findViewById(R.id.comment_action_dislike).setOnClickListener(this);
            actionView.findViewById(R.id.comment_action_noncommittal).setOnClickListener(this);
            actionView.findViewById(R.id.comment_action_pass).setOnClickListener(this);
            actionPopup = new PopupWindow(actionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            actionPopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(android.R.color.transparent));
            // 设置PopupWindow外部区域是否可触摸
            actionPopup.setOutsideTouchable(true);
            // focusable设置PopupWindow取得焦点时,按返回键会消失,先获得焦点再dismiss消失.
            actionPopup.setFocusable(true);
        }
        try {
            // A negative y offset of 100 dp places the popup above the action button rather than
            // below it. Show failures are caught and only logged.
            actionPopup.showAsDropDown(actionButton, 0, -MessageUtils2.dpToPx(this, 100.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from the end and returns the last index whose commentId equals the given string, or
     * -1. Every entry must have a non-null commentId.
     */
    public static int findParentComment(String rootCommentId) {
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).commentId.equals(rootCommentId)) {
                return i;
            }
        }
        return -1;
    }

    ImageView locationIcon;
    TextView agreeCountView;
    TextView despiseCountView;
    TextView dislikeCountView;
    TextView noncommittalCountView;
    TextView passCountView;

    /**
     * load Head Avatar when an avatar is set
     */
    final void loadHeadAvatar() {
        // The avatar work is posted to the handler rather than run inline, so calls from
        // background loaders still run it on the handler's thread.
        if (avatarUrl != null) {
            commentHandler.post((Runnable) new InitCommentInputRunnable(this));
        }
    }

    @Override
    public void finish() {
        // Returns the counts to the caller. The total is the sum of all five counters: 3 agree, 1
        // pass and nothing else gives agree_count 3 and total_comment_count 4.
        Intent intent = new Intent();
        intent.putExtra("agree_count", agreeCount);
        intent.putExtra("total_comment_count", agreeCount + despiseCount + dislikeCount + noncommittalCount + passCount );
        intent.putExtra("revelation", revelationBody);
        intent.putExtra("is_shield", isShield);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pending comment state and the contacts cache are cleared when the screen goes. The
        // static comments list is kept, and a() checks it for a different post on the next entry.
        Comment.clearPending();
        ContactsCache.getInstance(context).clear();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the title on both the normal title view and the titleAlpha view, so the two stay in
        // sync.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        titleView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        ((TextView) findViewById(R.id.titleAlpha)).setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bEventHandle = false;

        // While the emoji panel is open, Back closes only the panel and the event is consumed.
        // Otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (inputMode == EMOJI_KEYBOARD)) {
            inputMode = SYSTEM_KEYBOARD;
            smileyButton.setImageResource(R.drawable.smily_black);
            emojiKeyboardLayout.setVisibility(View.GONE);
            bEventHandle = true;
        }

        return (bEventHandle || super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //1. 根据所选位置，判断是选中博文还是某一评论；分别处理
        //2. 弹出操作菜单, 显示操作按钮(复制/删除/屏蔽/分享)

        if (position != 0) {
            // A row position other than 0 selects comments[position-1]. The header keeps the last
            // selectedComment but uses the post-level checks below.
            int selectedIndex = position - 1;
            selectedComment = comments.get(selectedIndex);

            this.selectedIndex = selectedIndex;
        }
        boolean isFounder = hasManagePermission();
        boolean isShield = position==0?isRevelationShield():selectedComment.isShielded();
        boolean isAuthor = position==0?isRevelationAuthor():isAuthor(selectedComment);
        android.view.View.OnClickListener[] clickListeners = position == 0 ? revelationMenuListeners : commentMenuListeners;
        // The four slots are copy, delete, shield and share. Copy and share are always offered,
        // and the flags below turn delete and shield on or off.
        boolean[] isShown = new boolean[]{true, false, false, true};
        String[] buttonNames = new String[] { copyLabel, deleteLabel, shieldLabel,cloudShareLabel };
        // Founders and admins may delete and shield. Authors may only delete. Once an item is
        // shielded, both options are removed.
        if (isFounder) {
            isShown[2] = true;
            isShown[1] = true;
        }
        if (isAuthor) {
            // 所有者就是自己，就可以删除
            isShown[1] = true;
        }
        if (isShield) {
            // 已经被屏蔽了
            isShown[2] = false;
            isShown[1] = false;//已屏蔽则不显示删除
        }

        // The visible slots are packed into dense arrays, keeping the listener at the same index
        // as its label. A non-admin author of an unshielded comment gets copy, delete and share,
        // with listeners 0, 1 and 3.
        int jRet = 0;
        for (int i = 0; i < isShown.length; i++) {
            if (isShown[i]) {
                jRet++;
            }
        }
        String[] jButtonName = new String[jRet];
        android.view.View.OnClickListener[] newClickListeners = new android.view.View.OnClickListener[jRet];
        jRet = 0;
        for (int i = 0; i < isShown.length; i++) {
            if (isShown[i]) {
                jButtonName[jRet] = buttonNames[i];
                newClickListeners[jRet] = clickListeners[i];
                jRet++;
            }
        }

        // A new menu is made on every long press, and dismissActionListDialog closes it. Returning
        // true keeps a click from following the long press.
        actionListDialog = new CustomPopupWindow(context, jButtonName.length, jButtonName, newClickListeners);
        actionListDialog.setPosition(position == 0 ? 2 : 0);
        actionListDialog.showAt(view);

        return true;
    }

    /**
     * Management rights are given to the room founder and to one fixed admin account.
     */
    public boolean hasManagePermission() {
        return isFounder() || isAdmin();
    }

    /** 判断当前用户是否是群主  */
    public boolean isFounder() {
        // The user is founder only when a founder jid was passed in and it equals the current
        // account's email.
        return (founder == null) ? false : founder.equals(MessageUtils2.getEmail(context));
    }

    public boolean isAdmin() {
        return "admin@chat.example".equals(MessageUtils2.getEmail(context));
    }

    /**
     * Authorship means the comment's occupantId equals this user's occupant id in the room. A null
     * occupantId on the comment throws.
     */
    public boolean isAuthor(Comment comment) {
        if (DebugLog.enabled) {
            DebugLog.debug("dev_b", "author = [" + comment.occupantId + "] i am [" + occupantMd5Id + "]");
        }
        return comment.occupantId.equals(occupantMd5Id);
    }

    /** 判断是否是博文的所有者 */
    public boolean isRevelationAuthor() {
        // If either id is missing, the user is not the author.
        return TextUtils.isEmpty(occupantMd5Id) || TextUtils.isEmpty(rootCommentOccupantId) ? false :
                occupantMd5Id.equals(rootCommentOccupantId);
    }

    /** 判断博文是否已经被屏蔽  */
    public boolean isRevelationShield() {
        return isShield;
    }

    /**
     * Copies the comment text through the older text ClipboardManager, which takes plain text
     * only.
     */
    public void copyComment(Comment comment) {
        String text = comment.commentBody;
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setText(text);
    }

    public void copyRevelation() {
        if (!TextUtils.isEmpty(revelationBody)) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(revelationBody);
        }
    }

    /**
     * Picks the replacement body for a shield or delete action from a per-language array. The
     * index comes from lanCode, so the text follows the language the post was written in.
     */
    public String getNewBody(ConversationAction action) {
        String[] newBodys = null;
        if (ConversationAction.SHIELD == action) {
            newBodys = AccHelper.getShieldedComments(context);
        } else if (ConversationAction.DELETE == action) {
            newBodys = AccHelper.getDeletedComments(context);
        }
        int index = AccHelper.indexOfLanguageCode(context, lanCode);
        return newBodys[index];
    }

    /**
     * Shows the loading dialog and runs the change on a background thread. loadingDialog must
     * already exist, as a() makes sure.
     */
    public void modifyComment(Comment comment, ConversationAction action, String newBody) {
        loadingDialog.show(context.getResources().getString(R.string.em_acc_modifying_revelation));
        new Thread(new ModifyCommentTask(this, comment, action, newBody)).start();
    }

    /**
     * Same as modifyComment, but it works on the post itself.
     */
    public void modifyRevelation(ConversationAction action, String newBody) {
        loadingDialog.show(context.getResources().getString(R.string.em_acc_modifying_revelation));
        new Thread(new ModifyCommentTask2(this, action, newBody)).start();
    }

    /**
     * load nickname of the revelation author in background
     */
    final void loadNickname() {
        // Started from a() only when no nickname extra was given. The task runs in the background
        // and reports through the handler.
        Thread thread = new Thread(new LoadDavAttachmentTask(this));
        thread.start();
    }

    /**
     * Creates the dialog on demand. A dialog made here lets the Back key through, and a second
     * call while it is showing does nothing.
     */
    public void showLoadingWindow(String loadingText) {
        if (loadingDialog == null) {
            loadingDialog = new NewRotationLoadDialog(context);
            loadingDialog.setIgnoreBackKey(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show(loadingText);
        }
    }

    /**
     * Safe to call when no dialog exists or none is visible; nothing happens then.
     */
    public void dismissLoadingWindow() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
