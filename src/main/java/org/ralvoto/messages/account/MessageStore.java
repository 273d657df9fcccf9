/*
 * Wraps one ContentResolver in a process-wide singleton that reads and writes chat rooms, room
 * messages, private messages, conversations, room occupants, file attachments and conversation
 * snippets through their provider URIs. Model objects are flattened into ContentValues on the way
 * in. On the way out they are rebuilt from fixed cursor column indexes, so those indexes must
 * follow each contract's PROJECTION order. Message inserts and updates also rewrite the snippet
 * row keyed by room id. File inserts and progress updates notify the room or private message URI
 * chosen by bind type, so observers refresh. Most lookups catch exceptions and fall back to null,
 * -1, 0, false or an empty or partial collection instead of throwing.
 */
package org.ralvoto.messages.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.ContactEntry;
import org.ralvoto.messages.acc.model.MessageRecord;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.model.TransferStats;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.provider.AccContract;
import org.ralvoto.messages.provider.ChatOccupantUris;
import org.ralvoto.messages.provider.ChatPrivateUris;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages.provider.ChatThreadUris;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.provider.NotificationUris;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.NoticeResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.jivesoftware.smack.util.StringUtils;

public final class MessageStore {
    /**
     * Created once by initInstance and then returned for every later call; it keeps the Context
     * given on the first call, and contexts passed later are ignored.
     */
    private static MessageStore instance;
    /**
     * Synchronized on the class, so concurrent first calls build just one instance; the null check
     * is repeated here because another thread may have created it while this one waited for the
     * lock.
     */
    private static synchronized void initInstance(Context var0) {
        if(instance == null) {
            instance = new MessageStore(var0);
        }

    }

    /**
     * The unsynchronized null check skips the lock once the instance exists, so only the earliest
     * calls go through initInstance.
     */
    public static MessageStore getInstance(Context var0) {
        if(instance == null) {
            initInstance(var0);
        }

        return instance;
    }

    /**
     * The resolver is taken once from the given context and is used by every query, insert,
     * update, delete and notifyChange below.
     */
    private MessageStore(Context var1) {
        this.context = var1;
        this.resolver = var1.getContentResolver();
    }

    /**
     * Writes a room message row. eid is set only when non-null and has_emoji only when true, so
     * the provider defaults apply otherwise. With var2 true, the room's snippet is rewritten and
     * marked unread before the insert runs, so the snippet changes even if the insert then fails.
     */
    public final Uri insertMessage(MessageRecord var1, boolean var2) {
        ContentValues var3 = new ContentValues();
        var3.put("room_id", Long.valueOf(var1.getRoomId()));
        var3.put("contact_id", Long.valueOf(var1.getContactId()));
        var3.put("content", var1.getContent());
        var3.put("content_type", Integer.valueOf(var1.getContentType()));
        var3.put("message_type", Integer.valueOf(var1.getMessageType()));
        var3.put("send_date", Long.valueOf(var1.getSendDate()));
        if(var1.getEId() != null) {
            var3.put("eid", var1.getEId());
        }

        if(var1.hasEmoji()) {
            var3.put("has_emoji", Integer.valueOf(1));
        }

        if(var2) {
            // The summary comes from the public-message template, the content type and the body;
            // the room id doubles as the snippet's recipient id.
            String var4 = AccHelper.getMessageSummary(this.context, R.string.em_acc_notif_new_public_msg, var1.getContentType(), var1.getContent());
            this.updateConversationSnippet(var1.getRoomId(), var4, var2);
        }

        return this.resolver.insert(ChatRecordUris.CONTENT_URI, var3);
    }

    /**
     * Rewrites content, message type and send date of the row with _ID var1; room id, contact id,
     * content type and eid keep their stored values. Unlike insertMessage, the snippet is always
     * rewritten and marked unread, using var2's room id, so var2 must carry the room of the edited
     * row.
     */
    public final int updateMessage(int var1, MessageRecord var2) {
        ContentValues var3 = new ContentValues();
        var3.put("content", var2.getContent());
        var3.put("message_type", Integer.valueOf(var2.getMessageType()));
        var3.put("send_date", Long.valueOf(var2.getSendDate()));
        if(var2.hasEmoji()) {
            var3.put("has_emoji", Integer.valueOf(1));
        }

        String var4 = AccHelper.getMessageSummary(this.context, R.string.em_acc_notif_new_public_msg, var2.getContentType(), var2.getContent());
        this.updateConversationSnippet(var2.getRoomId(), var4, true);
        // Returns the number of rows changed, which is 0 if no row has that id.
        return this.resolver.update(ChatRecordUris.CONTENT_URI, var3, "_ID = " + var1, null);
    }

    /**
     * Reads column 3 of the occupant row with the given _id, the column getOccupantById loads as
     * the occupant name. Returns null when no row matches or the query throws, including a null
     * cursor caught as an exception; the finally block closes the cursor on every path.
     */
    public final String getTitleById(long var1) {
        Cursor var4 = null;

        String var5;
        try {
            var4 = this.resolver.query(ChatOccupantUris.CONTENT_URI, ChatOccupantUris.PROJECTION, "_id = ?", new String[]{String.valueOf(var1)}, null);
            var5 = var4.moveToFirst() ? var4.getString(3) : null;
        } catch (Exception var6) {
            return null;
        } finally {
            if(var4 != null) {
                var4.close();
            }

        }

        return var5;
    }

    public final Uri insertChatRoom(ChatMessage var1) {
        ContentValues var2 = new ContentValues();
        // ChatMessage fields are reused as carriers for room columns, as the room readers and
        // RoomInfoTask use them.
        var2.put("euc_id", var1.getBody());
        var2.put("name", var1.getJid());
        var2.put("icon", var1.getFrom());
        var2.put("subject", var1.getTo());
        var2.put("desc", var1.getThumbUrl());
        var2.put("notice", var1.getLocalPath());
        var2.put("creator", var1.getMessageId());
        var2.put("occupant_count", Integer.valueOf(var1.getType()));
        var2.put("visit", Integer.valueOf(var1.getSendTime()));
        var2.put("sort", Integer.valueOf(var1.getProgress()));
        var2.put("type", Integer.valueOf(var1.getPriority()));
        var2.put("visit_count", Integer.valueOf(var1.getSendStatus()));
        return this.resolver.insert(AccContract.CONTENT_URI, var2);
    }

    /**
     * Inserts the caller's values as they are, with no defaults added.
     */
    public final Uri insertChatRoomValues(ContentValues var1) {
        return this.resolver.insert(AccContract.CONTENT_URI, var1);
    }

    /**
     * An empty or null euc id returns null without querying. Otherwise the first matching row is
     * mapped from columns 0 to 9 of the room projection. Send status, direction and priority are
     * not loaded here, unlike in getChatRoomById and queryChatRooms.
     */
    public final ChatMessage getChatRoomByEucId(String var1) {
        ChatMessage var2;
        if(TextUtils.isEmpty(var1)) {
            var2 = null;
        } else {
            Cursor var8 = null;

            try {
                String[] var5 = new String[]{var1};
                var8 = this.resolver.query(AccContract.CONTENT_URI, AccContract.PROJECTION, "euc_id = ? ", var5, null);
                if (var8 != null && var8.moveToFirst()) {
                    var2 = new ChatMessage();
                    var2.setId(var8.getLong(0));
                    var2.setBody(var8.getString(1));
                    var2.setJid(var8.getString(2));
                    var2.setFrom(var8.getString(3));
                    var2.setTo(var8.getString(4));
                    var2.setThumbUrl(var8.getString(5));
                    var2.setLocalPath(var8.getString(6));
                    var2.setMessageId(var8.getString(7));
                    var2.setType(var8.getInt(8));
                    var2.setRetryCount(var8.getInt(9));
                } else {
                    var2 = null;
                }
            } catch (Exception var10) {
                return null;
            } finally {
                if(var8 != null) {
                    var8.close();
                }

            }
        }

        return var2;
    }

    /**
     * Uses the same mapping as getChatRoomByEucId and also loads send status from column 18. A
     * missing row, a null cursor or any exception gives null.
     */
    public final ChatMessage getChatRoomById(long var1) {
        ChatMessage var3;
        Cursor var5 = null;

        try {
            var5 = this.resolver.query(AccContract.CONTENT_URI, AccContract.PROJECTION, "_id = " + var1, null, null);
            if(var5 == null || !var5.moveToFirst()) {
                return null;
            }

            var3 = new ChatMessage();
            var3.setId(var5.getLong(0));
            var3.setBody(var5.getString(1));
            var3.setJid(var5.getString(2));
            var3.setFrom(var5.getString(3));
            var3.setTo(var5.getString(4));
            var3.setThumbUrl(var5.getString(5));
            var3.setLocalPath(var5.getString(6));
            var3.setMessageId(var5.getString(7));
            var3.setType(var5.getInt(8));
            var3.setRetryCount(var5.getInt(9));
            var3.setSendStatus(var5.getInt(18));
        } catch (Exception var9) {
            return null;
        } finally {
            if(var5 != null) {
                var5.close();
            }

        }

        return var3;
    }

    /**
     * Ids 1 and 2 are answered from string resources without a query, and any id of 0 or below
     * gives an empty string. For an id above 2, for example 5, the room's name column is read. A
     * missing row or an exception also yields an empty string.
     */
    public final String getRoomName(long var1) {
        if(var1 > 2L) {
            Cursor var4 = null;

            String var3;
            try {
                var4 = this.resolver.query(AccContract.CONTENT_URI, new String[]{"name"}, "_id = " + var1, null, null);
                if(var4 != null && var4.moveToFirst()) {
                    var3 = var4.getString(0);
                } else {
                    var3 = "";
                }
            } catch (Exception var6) {
                var6.printStackTrace();
                var3 = "";
            } finally {
                if(var4 != null) {
                    var4.close();
                }

            }

            return var3;
        } else if(var1 == 1L) {
            return this.context.getString(R.string.em_acc_default_name_en);
        } else {
            return var1 == 2L ? this.context.getString(R.string.em_acc_default_name_zh): "";
        }
    }

    /**
     * var1 is a raw selection with no bound arguments and var2 the sort order; both go straight to
     * the provider. Each row becomes a ChatMessage built from columns 0 to 9, 14, 16 and 18. A
     * failure partway returns the rooms read so far, and a null cursor fails on moveToNext and
     * returns the empty list.
     */
    public final List queryChatRooms(String var1, String var2) {
        Cursor var4 = null;
        ArrayList var8 = new ArrayList();

        try {
            var4 = this.resolver.query(AccContract.CONTENT_URI, AccContract.PROJECTION, var1, null, var2);

            while (true) {
                if (!var4.moveToNext()) {
                    break;
                }

                ChatMessage var5 = new ChatMessage();
                var5.setId(var4.getLong(0));
                var5.setBody(var4.getString(1));
                var5.setJid(var4.getString(2));
                var5.setFrom(var4.getString(3));
                var5.setTo(var4.getString(4));
                var5.setThumbUrl(var4.getString(5));
                var5.setLocalPath(var4.getString(6));
                var5.setMessageId(var4.getString(7));
                var5.setType(var4.getInt(8));
                var5.setRetryCount(var4.getInt(9));
                var5.setDirection(var4.getInt(14));
                var5.setPriority(var4.getInt(16));
                var5.setSendStatus(var4.getInt(18));
                var8.add(var5);
            }
        } catch (Exception var6) {
            return var8;
        } finally {
            if(var4 != null) {
                var4.close();
            }

        }

        return var8;
    }

    /**
     * Counts every room row by querying the full projection with no selection; a null cursor or an
     * exception gives 0.
     */
    public final int getChatRoomCount() {
        Cursor var2 = null;

        int var5;
        try {
            var2 = this.resolver.query(AccContract.CONTENT_URI, AccContract.PROJECTION, null, null, null);
            int var3 = 0;
            if (var2 != null) {
                var3 = var2.getCount();
            }

            var5 = var3;
        } catch (Exception var6) {
            var6.printStackTrace();
            var5 = 0;
        } finally {
            if(var2 != null) {
                var2.close();
            }

        }

        return var5;
    }

    /**
     * Deletes only the room row with this _id and returns the deleted row count.
     */
    public final int deleteChatRoom(long var1) {
        String var3 = "_id = " + var1;
        return this.resolver.delete(AccContract.CONTENT_URI, var3, null);
    }

    public final int updateChatRoom(long var1, ContentValues var3) {
        String var4 = "_id = " + var1;
        return this.resolver.update(AccContract.CONTENT_URI, var3, var4, null);
    }

    /**
     * Binds the euc id as an argument; String.valueOf turns a null id into the text "null".
     */
    public final int updateChatRoomByEucId(String var1, ContentValues var2) {
        return this.resolver.update(AccContract.CONTENT_URI, var2, "euc_id = ?", new String[]{String.valueOf(var1)});
    }

    /**
     * Sets visit to 1. After that, getChatRoomSettings reads the stored switches instead of
     * reporting every switch as on.
     */
    public final int markChatRoomVisited(long var1) {
        ContentValues var3 = new ContentValues();
        var3.put("visit", Integer.valueOf(1));
        String var4 = "_id = " + var1;
        return this.resolver.update(AccContract.CONTENT_URI, var3, var4, null);
    }

    /**
     * Stores true as 1 and false as 0 in the room's unread column.
     */
    public final int setChatRoomUnread(boolean var1, long var2) {
        ContentValues var4 = new ContentValues();
        byte var5;
        if(var1) {
            var5 = 1;
        } else {
            var5 = 0;
        }

        var4.put("unread", Integer.valueOf(var5));
        String var6 = "_id = " + var2;
        return this.resolver.update(AccContract.CONTENT_URI, var4, var6, null);
    }

    /**
     * Removes every private message whose thread_id matches; rows under the conversation URI are
     * not touched.
     */
    public final int deleteThreadMessages(long var1) {
        String var3 = "thread_id = " + var1;
        return this.resolver.delete(ChatPrivateUris.CONTENT_URI, var3, null);
    }

    /**
     * Flattens a ContactEntry into a private message row. The id becomes thread_id, name the
     * subject, avatar URL the body, count the message type, flags the seen column and summary the
     * eid. isPinned is written to has_emoji as an explicit 1 or 0.
     */
    public final Uri insertThreadMessage(ContactEntry var1, boolean var2) {
        ContentValues var4 = new ContentValues();
        var4.put("thread_id", Long.valueOf(var1.getId()));
        var4.put("subject", var1.getName());
        var4.put("body", var1.getAvatarUrl());
        var4.put("content_type", Integer.valueOf(var1.getType()));
        var4.put("message_type", Integer.valueOf(var1.getCount()));
        var4.put("seen", Integer.valueOf(var1.getFlags()));
        var4.put("date", Long.valueOf(var1.getTime()));
        var4.put("eid", var1.getSummary());
        if(var1.isPinned()) {
            var4.put("has_emoji", Integer.valueOf(1));
        } else {
            var4.put("has_emoji", Integer.valueOf(0));
        }

        // The entry id is looked up as a conversation _id to find its room. With no match (-1) or
        // var2 false, the snippet is left alone. Example: id 12 in a conversation whose room_id is
        // 4 rewrites the snippet of recipient 4 and marks it unread.
        long var5 = this.getRoomIdByConversation(var1.getId());
        if(var5 != -1L && var2) {
            String var3 = AccHelper.getMessageSummary(this.context, R.string.em_acc_notif_new_private_msg, var1.getType(), var1.getAvatarUrl());
            this.updateConversationSnippet(var5, var3, var2);
        }

        return this.resolver.insert(ChatPrivateUris.CONTENT_URI, var4);
    }


    
    /**
     * Changes only body, message type and has_emoji of the private row with _ID arg21. When
     * arg22's conversation room is found, its snippet is always refreshed and marked unread, as in
     * updateMessage.
     */
    public final int updateThreadMessage (int arg21, ContactEntry arg22) {
       ContentValues v0 = new ContentValues();

        v0.put("body", arg22.getAvatarUrl());
        v0.put("message_type", Integer.valueOf(arg22.getCount()));
        if(arg22.isPinned()) {
            v0.put("has_emoji", Integer.valueOf(1));
        } else {
            v0.put("has_emoji", Integer.valueOf(0));
        }

        long v1 = this.getRoomIdByConversation(arg22.getId());
        if(v1 != -1) {
            String v3 = AccHelper.getMessageSummary(this.context, R.string.em_acc_notif_new_private_msg, arg22.getType(), arg22.getAvatarUrl());
            this.updateConversationSnippet(v1, v3, true);
        }

        return this.resolver.update(ChatPrivateUris.CONTENT_URI, v0, "_ID = " + arg21, null);
    }
    
    /**
     * The selection is passed to the provider unchanged with no arguments, so callers must quote
     * any values themselves.
     */
    public final  int deleteMessagesBySelection  (String arg3) {
        return this.resolver.delete(ChatRecordUris.CONTENT_URI, arg3, null);
    }
    
    /**
     * TransferStats carries the conversation columns. Bytes total is the room id, start time the
     * contact id, end time the date, last update the message count, state the unread flag and
     * error code the display flag. getConversationByContact and queryConversations fill the same
     * setters when reading back.
     */
    public final  Uri insertConversation  (TransferStats arg3) {
        ContentValues v0 = new ContentValues();
        v0.put("room_id", Long.valueOf(arg3.getBytesTotal()));
        v0.put("contact_id", Long.valueOf(arg3.getStartTime()));
        v0.put("date", Long.valueOf(arg3.getEndTime()));
        v0.put("message_count", Long.valueOf(arg3.getLastUpdate()));
        v0.put("unread", Integer.valueOf(arg3.getState()));
        v0.put("display", Integer.valueOf(arg3.getErrorCode()));
        return this.resolver.insert(ChatThreadUris.CONTENT_URI, v0);
    }


    
    /**
     * Returns the first conversation whose contact_id matches. Columns 0 to 5 are copied into
     * TransferStats, with column 0 as bytes sent; state is not loaded here. No match gives null,
     * and a null cursor or any failure is caught and also gives null.
     */
    public final  TransferStats getConversationByContact  (Long arg2) {
        TransferStats tx = null;
        Cursor v1 = null;
        try {
            v1= this.resolver.query(ChatThreadUris.CONTENT_URI, ChatThreadUris.PROJECTION, "contact_id = ?", new String[]{String.valueOf(arg2)}, null);
            if (v1.moveToFirst()) {
                tx = new TransferStats();
                tx.setBytesSent(v1.getLong(0));
                tx.setBytesTotal(v1.getLong(1));
                tx.setStartTime(v1.getLong(2));
                tx.setEndTime(v1.getLong(3));
                tx.setLastUpdate(v1.getLong(4));
                tx.setErrorCode(v1.getInt(5));
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var6_7) {
            var6_7.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }
        return tx;
    }
    
    /**
     * Selection and arguments are passed through, and only conversations with display 0 are kept,
     * each with state from column 6. An empty match gives an empty list. Any exception, including
     * a null cursor, gives null instead, so callers must check for both.
     */
    public final  List queryConversations  (String arg6, String[] arg7) {
        ArrayList<TransferStats> v1 = null;
        Cursor v2 = null;
        try {
            v1 = new ArrayList<TransferStats>();
            v2 = this.resolver.query(ChatThreadUris.CONTENT_URI, ChatThreadUris.PROJECTION, arg6, arg7, null);
            while (v2.moveToNext()) {
                TransferStats v0 = new TransferStats();
                int v3 = v2.getInt(5);
                // only conversations whose display flag is 0 are listed
                if (v3 != 0) continue;
                v0.setBytesSent(v2.getLong(0));
                v0.setBytesTotal(v2.getLong(1));
                v0.setStartTime(v2.getLong(2));
                v0.setEndTime(v2.getLong(3));
                v0.setLastUpdate(v2.getLong(4));
                v0.setErrorCode(v3);
                v0.setState(v2.getInt(6));

                v1.add(v0);
            }
            if (v2 != null) {
                v2.close();

            }
        }
        catch (Exception var5_6) {
            var5_6.printStackTrace();
            if (v2 != null) {
                v2.close();
            }
            return null;
        }
        return v1;
    }
    
    /**
     * A nonzero display value hides the conversation from queryConversations. Rows match by
     * contact_id, so every conversation of that contact changes.
     */
    public final  int setConversationDisplay  (Long arg4, int arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("display", Integer.valueOf(arg5));
        return this.resolver.update(ChatThreadUris.CONTENT_URI, v0, "contact_id = " + arg4, null);
    }
    
    /**
     * Writes the unread column that queryConversations loads as state, for every conversation of
     * that contact.
     */
    public final  int setConversationUnread  (Long arg4, int arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("unread", Integer.valueOf(arg5));
        return this.resolver.update(ChatThreadUris.CONTENT_URI, v0, "contact_id = " + arg4, null);
    }
    
    /**
     * Deletes by conversation _id, not by contact_id as the two setters above do.
     */
    public final  int deleteConversation  (long arg2) {
        return this.resolver.delete(ChatThreadUris.CONTENT_URI, "_id = " + arg2, null);
    }
    
    /**
     * Updates occupant_id by row _id; updateOccupantIdByEucId writes the same column but keyed on
     * occupant32.
     */
    public final  int setOccupantId  (long arg2, String arg4) {
        ContentValues v0 = new ContentValues();
        v0.put("occupant_id", arg4);
        return this.resolver.update(ChatOccupantUris.CONTENT_URI, v0, "_id = " + arg2, null);
    }
    
    public final  int updateOccupantIdByEucId  (String arg5, String arg6) {
        ContentValues v0 = new ContentValues();
        v0.put("occupant_id", arg6);
        return this.resolver.update(ChatOccupantUris.CONTENT_URI, v0, "occupant32 = ?", new String[]{String.valueOf(arg5)});
    }
    
    /**
     * Matches on occupant32, so every occupant row with that value, in any room, gets the score.
     */
    public final  int setOccupantScore  (String arg5, int arg6) {
        ContentValues v0 = new ContentValues();
        v0.put("score", Integer.valueOf(arg6));
        return this.resolver.update(ChatOccupantUris.CONTENT_URI, v0, "occupant32 = ?", new String[]{String.valueOf(arg5)});
    }
    
    /**
     * Returns column 11 of the first occupant row with that occupant32 value, the column
     * getOccupantById loads as role. No row or any failure gives 0, so a stored 0 looks the same
     * as a missing occupant.
     */
    public final  int getOccupantFlag  (String arg5) {
        Cursor v1 = null;
        try {
            v1 = this.resolver.query(ChatOccupantUris.CONTENT_URI, ChatOccupantUris.PROJECTION, "occupant32 = ?", new String[]{String.valueOf(arg5)}, null);

            if (v1.moveToFirst()) {
                int v2 = v1.getInt(11);
                if (v1 != null) {
                    v1.close();
                }
                return v2;
            }
            if (v1 != null) {
                v1.close();
            }
            return 0;
        }
        catch (Exception var3_6) {
            var3_6.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return 0;
        }
    }
    
    /**
     * Deletes room message rows whose content_type is 5, across all rooms.
     */
    public final  int deleteContentTypeFiveMessages  () {
        return this.resolver.delete(ChatRecordUris.CONTENT_URI, "content_type = 5", null);
    }
    
    /**
     * Removes every room message of the given room.
     */
    public final  int deleteMessagesByRoom  (long arg2) {
        return this.resolver.delete(ChatRecordUris.CONTENT_URI, "room_id = " + arg2, null);
    }
    
    /**
     * Sets message type and eid together on one room message by _id; a null arg5 is stored as
     * NULL, clearing the eid.
     */
    public final  int setMessageTypeAndEid  (long arg2, int arg4, String arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("message_type", Integer.valueOf(arg4));
        v0.put("eid", arg5);
        return this.resolver.update(ChatRecordUris.CONTENT_URI, v0, "_id = " + arg2, null);
    }
    
    /**
     * Stores trans_info as given on the room message row; setThreadMessageTransInfo writes the
     * same column for private messages.
     */
    public final  int setMessageTransInfo  (long arg2, String arg4) {
        ContentValues v0 = new ContentValues();
        v0.put("trans_info", arg4);
        return this.resolver.update(ChatRecordUris.CONTENT_URI, v0, "_id = " + arg2, null);
    }
    
    public final  int setThreadMessageTransInfo  (long arg2, String arg4) {
        ContentValues v0 = new ContentValues();
        v0.put("trans_info", arg4);
        return this.resolver.update(ChatPrivateUris.CONTENT_URI, v0, "_id = " + arg2, null);
    }
    
    public final  int setThreadMessageTypeAndEid  (long arg2, int arg4, String arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("message_type", Integer.valueOf(arg4));
        v0.put("eid", arg5);
        return this.resolver.update(ChatPrivateUris.CONTENT_URI, v0, "_id = " + arg2, null);
    }
    
    /**
     * Matches by eid, so every private message sharing that eid is updated; the returned count is
     * how many rows matched.
     */
    public final  int setThreadMessageTypeByEid  (int arg4, String arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("message_type", Integer.valueOf(arg4));
        return this.resolver.update(ChatPrivateUris.CONTENT_URI, v0, "eid = ?", new String[]{String.valueOf(arg5)});
    }
    
    /**
     * Same as setThreadMessageTypeByEid, for room messages.
     */
    public final  int setMessageTypeByEid  (int arg4, String arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("message_type", Integer.valueOf(arg4));
        return this.resolver.update(ChatRecordUris.CONTENT_URI, v0, "eid = ?", new String[]{String.valueOf(arg5)});
    }
    
    /**
     * Projects only _id and reports whether at least one room message has this eid. A null cursor
     * or any other failure is caught and reported as false.
     */
    public final  boolean hasMessageWithEid  (String arg7) {
        Cursor v2 = null;
        try {
            v2= this.resolver.query(ChatRecordUris.CONTENT_URI, new String[]{"_id"}, "eid = ?", new String[]{arg7}, null);

            if (v2.moveToFirst()) {
                if (v2 != null) {
                    v2.close();
                }
                return true;
            }
            if (v2 != null) {
                v2.close();
            }
            return false;
        }
        catch (Exception var3_6) {
            var3_6.printStackTrace();
            if (v2 != null) {
                v2.close();
            }
            return false;
        }
    }
    
    /**
     * Same existence check, against private messages.
     */
    public final  boolean hasThreadMessageWithEid  (String arg7) {
        Cursor v2 = null;
        try {
            v2  = this.resolver.query(ChatPrivateUris.CONTENT_URI, new String[]{"_id"}, "eid = ?", new String[]{arg7}, null);

            if (v2.moveToFirst()) {
                if (v2 != null) {
                    v2.close();
                }
                return true;
            }
            if (v2 != null) {
                v2.close();
            }
            return false;
        }
        catch (Exception var3_6) {
            var3_6.printStackTrace();
            if (v2 != null) {
                v2.close();
            }
            return  false;
        }
    }
    
    /**
     * Maps columns 0 to 14 of the occupant projection. Only a stored 1 reads as true for the me
     * and visible flags; any other value, such as 2, gives false. Returns null when no row matches
     * or on failure.
     */
    public final  RoomOccupant getOccupantById (long arg6) {
        Cursor v1 = null;
        Object v0 = null;
        try {
            v1 = this.resolver.query(ChatOccupantUris.CONTENT_URI, ChatOccupantUris.PROJECTION, "_id = " + arg6, null, null);

            if (v1.moveToFirst()) {
                v0 = new RoomOccupant();
                ((RoomOccupant) v0).setId(v1.getLong(0));
                ((RoomOccupant) v0).setRoomId(v1.getLong(1));
                ((RoomOccupant) v0).setOccupantId(v1.getString(2));
                ((RoomOccupant) v0).setOccupantName(v1.getString(3));
                ((RoomOccupant) v0).setIcon(v1.getString(4));
                ((RoomOccupant) v0).setMe(v1.getInt(5) == 1);
                ((RoomOccupant) v0).setAge(v1.getInt(6));
                ((RoomOccupant) v0).setMood(v1.getString(7));
                ((RoomOccupant) v0).setCharacteristics(v1.getString(8));
                ((RoomOccupant) v0).setVisible(v1.getInt(9) == 1);
                ((RoomOccupant) v0).setStatus(v1.getString(10));
                ((RoomOccupant) v0).setRole(v1.getInt(11));
                ((RoomOccupant) v0).setPriority(v1.getInt(13));
                ((RoomOccupant) v0).setRank(v1.getInt(14));
                ((RoomOccupant) v0).setDateStamp(v1.getLong(12));
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var4_6) {
            var4_6.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }
        return (RoomOccupant) v0;
    }
    
    /**
     * Same mapping as getOccupantById, keyed on occupant32. When the value occurs in several
     * rooms, the first matching row wins.
     */
    public final  RoomOccupant getOccupantByOccupantId  (String arg6) {
        Cursor v1 = null;
        Object v0 = null;
        try {
            v1 = this.resolver.query(ChatOccupantUris.CONTENT_URI, ChatOccupantUris.PROJECTION, "occupant32 = ? ", new String[]{arg6}, null);

            if (v1.moveToFirst()) {
                v0 = new RoomOccupant();
                ((RoomOccupant) v0).setId(v1.getLong(0));
                ((RoomOccupant) v0).setRoomId(v1.getLong(1));
                ((RoomOccupant) v0).setOccupantId(v1.getString(2));
                ((RoomOccupant) v0).setOccupantName(v1.getString(3));
                ((RoomOccupant) v0).setIcon(v1.getString(4));
                boolean v3 = v1.getInt(5) == 1;
                ((RoomOccupant) v0).setMe(v3);
                ((RoomOccupant) v0).setAge(v1.getInt(6));
                ((RoomOccupant) v0).setMood(v1.getString(7));
                ((RoomOccupant) v0).setCharacteristics(v1.getString(8));
                v3 = v1.getInt(9) == 1 ? true : false;
                ((RoomOccupant) v0).setVisible(v3);
                ((RoomOccupant) v0).setStatus(v1.getString(10));
                ((RoomOccupant) v0).setRole(v1.getInt(11));
                ((RoomOccupant) v0).setDateStamp(v1.getLong(12));
                ((RoomOccupant) v0).setPriority(v1.getInt(13));
                ((RoomOccupant) v0).setRank(v1.getInt(14));
            }

            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var4_6) {
            var4_6.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }
        return (RoomOccupant) v0;
    }
    
    /**
     * Builds an unsaved RoomOccupant from a MUC profile lookup instead of the database, so id,
     * room id, flags and role stay unset. Returns null when the lookup gives nothing, its result
     * code is not TYPE_OK, or it carries no profile. Comment count goes into priority and friend
     * count into rank.
     */
    public static  RoomOccupant loadOccupantFromXmpp  (Context arg3, String arg4) {
        NoticeResult v0 = XmppUtils.findMucProfileOf(arg3, arg4, false);
        if (v0 == null) {
            return null;
        }
        if (ResultCode.TYPE_OK != v0.getResultCode()) {
            return null;
        }
        RalvotoUserProfile v1 =v0.getNotice();
        if (v1 == null) {
            return null;
        }
        RoomOccupant v2 = new RoomOccupant();
        v2.setOccupantId(v1.getOccupantId());
        v2.setOccupantName(v1.getNickname());
        v2.setIcon(v1.getAvatar());
        v2.setAge(v1.getAge());
        v2.setMood(v1.getMood());
        v2.setCharacteristics(v1.getPaddedGenderCode());
        v2.setPriority(v1.getCommentCount());
        v2.setRank(v1.getFriendCount());
        return v2;
    }
    
    /**
     * Stamps update_date with the current time into the caller's ContentValues before inserting,
     * so the passed object is changed.
     */
    public final  Uri insertOccupant  (ContentValues arg4) {
        arg4.put("update_date", Long.valueOf(System.currentTimeMillis()));
        return this.resolver.insert(ChatOccupantUris.CONTENT_URI, arg4);
    }
    
    /**
     * Stores 1 or 0 in disable for every row with that occupant32 value; a null arg5 throws when
     * unboxed.
     */
    public final  int setOccupantDisable  (String arg4, Boolean arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("disable", Integer.valueOf(arg5.booleanValue() ? 1 : 0));
        return this.resolver.update(ChatOccupantUris.CONTENT_URI, v0, "occupant32 = ?", new String[]{String.valueOf(arg4)});
    }
    
    /**
     * Queries all columns and treats column 9 of the first match as disabled when it equals 1. No
     * row, a null cursor or any failure gives false.
     */
    public final  Boolean isOccupantDisabled  (String arg4) {
        Cursor v1 = null;
        boolean v0= false;
        try {
            v1 = this.resolver.query(ChatOccupantUris.CONTENT_URI, null, "occupant32 = ?", new String[]{String.valueOf(arg4)}, null);
            if (v1.moveToFirst()) {
                v0 = v1.getInt(9) == 1;
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            v0 = false;
            if (v1 != null) {
                v1.close();
            }
        }

        return v0;
    }
    
    /**
     * Adds update_date to the caller's values, as insertOccupant does, then updates by _id.
     */
    public final  int updateOccupantById  (long arg4, ContentValues arg5) {
        arg5.put("update_date", Long.valueOf(System.currentTimeMillis()));
        return this.resolver.update(ChatOccupantUris.CONTENT_URI, arg5, "_id = " + arg4, null);
    }
    
    /**
     * Same stamping as updateOccupantById, applied to every row with that occupant32 value.
     */
    public final  int updateOccupantByOccupantId  (String arg4, ContentValues arg5) {
        arg5.put("update_date", Long.valueOf(System.currentTimeMillis()));
        return this.resolver.update(ChatOccupantUris.CONTENT_URI, arg5, "occupant32 = ?", new String[]{String.valueOf(arg4)});
    }
    
    // bind type 1 belongs to room messages, any other to private messages
    private  void notifyMessagesChanged  (int arg2) {
        Uri v0 = arg2 == 1 ? ChatRecordUris.CONTENT_URI : ChatPrivateUris.CONTENT_URI;
        this.resolver.notifyChange(v0, null);
    }
    
    /**
     * Shorthand for insertFileRecord with user status 1 and file status 6.
     */
    public final  void addFileRecord  (long arg2, int arg4, String arg5) {
        this.insertFileRecord(arg2, arg4, arg5, 1, 6);
    }
    
    public final  void deleteFileRecords  (String arg3) {
        this.resolver.delete(ExpandedMessageUris.CONTENT_URI, arg3, null);
    }
    
    /**
     * Builds an attachment row for record arg9 of bind type arg11 from the file at arg12. It sets
     * the MIME type from the extension, the size from File.length (0 for a missing file), and
     * resets the download position to 0. After the insert it notifies the room or private message
     * URI for that bind type.
     */
    public final  void insertFileRecord  (long arg9, int arg11, String arg12, int arg13, int arg14) {
        File v2 = new File(arg12);
        String v0 = v2.getName();
        String v1 = MessageUtils.getFileExtension(v0);
        // getMimeTypeFromExtension returns null for an unknown extension, so ct can be stored as
        // NULL.
        String v3 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(v1);
        ContentValues v4 = new ContentValues();
        v4.put("euc_record_id", Long.valueOf(arg9));
        v4.put("bind_type", Integer.valueOf(arg11));
        v4.put("ct", v3);
        v4.put("fp", arg12);
        v4.put("size", Long.valueOf(v2.length()));
        v4.put("file_name", v2.getName());
        v4.put("file_download_pos", Integer.valueOf(0));
        v4.put("user_status", Integer.valueOf(arg13));
        v4.put("file_status", Integer.valueOf(arg14));
        // voice notes additionally store their duration
        if(v0 != null && v0.startsWith(".emv") && v0.endsWith(".amr")) {
            MediaPlayer v5 = new MediaPlayer();
            int v6 = 0;
            try {
                v5.setDataSource(arg12);
                v5.prepare();
                // The duration is converted by MessageUtils.toSeconds. If setDataSource or prepare
                // throws, the player is still released and voice_time stays 0, so the row is
                // inserted anyway.
                v6 = MessageUtils.toSeconds(v5.getDuration());
                v5.release();
            }catch (Exception e){
                v5.release();
                e.printStackTrace();
            }


            v4.put("voice_time", Integer.valueOf(v6));
            v4.put("voice_play", Integer.valueOf(0));
        }

        this.resolver.insert(ExpandedMessageUris.CONTENT_URI, v4);
        this.notifyMessagesChanged(arg11);
    }
    
    /**
     * Shorthand for insertFileWithData with user status 1 and file status 6.
     */
    public final void addFileWithData(long v7, int v9, String v10) {
        this.insertFileWithData(v7, v9, v10, 1, 6);
    }
    
    /**
     * Works like insertFileRecord but also stores, in data, the bytes from
     * MessageUtils.decodeScaledBytes when the path exists. For a missing path, data is NULL and
     * size is 0. No voice duration is read here.
     */
    public final void insertFileWithData  (long arg10, int arg12, String arg13, int arg14, int arg15) {
        byte[] v3 = null;
        if(MessageUtils.isExistingFile(arg13)) {
            Context v0 = this.context;
            v3 = MessageUtils.decodeScaledBytes(arg13);
        }

        File v2 = new File(arg13);
        String v1 = MessageUtils.getFileExtension(v2.getName());
        String v4 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(v1);
        ContentValues v5 = new ContentValues();
        v5.put("euc_record_id", Long.valueOf(arg10));
        v5.put("bind_type", Integer.valueOf(arg12));
        v5.put("ct", v4);
        v5.put("fp", arg13);
        v5.put("size", Long.valueOf(v2.length()));
        v5.put("file_name", v2.getName());
        v5.put("file_download_pos", Integer.valueOf(0));
        v5.put("user_status", Integer.valueOf(arg14));
        v5.put("data", v3);
        v5.put("file_status", Integer.valueOf(arg15));
        this.resolver.insert(ExpandedMessageUris.CONTENT_URI, v5);
        this.notifyMessagesChanged(arg12);
    }

    /**
     * Decodes arg16 as Base64 and stores the bytes inline, typed with the MIME type for jpg. With
     * no local file, fp and file_name hold the literal text "null" and size is the decoded length.
     * User status is 1 and file status 3, the status markFileDownloadFinished sets.
     */
    public final void insertBase64FileRecord  (long arg13, int arg15, String arg16) {
        String v8 = "jpg";
        String v2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(v8);
        byte[] v3 = StringUtils.decodeBase64(arg16);
        ContentValues v4 = new ContentValues();
        v4.put("euc_record_id", Long.valueOf(arg13));
        v4.put("bind_type", Integer.valueOf(arg15));
        v4.put("ct", v2);
        v4.put("fp", "null");
        v4.put("size", Integer.valueOf(v3.length));
        v4.put("file_name", "null");
        v4.put("file_download_pos", Integer.valueOf(0));
        v4.put("user_status", Integer.valueOf(1));
        v4.put("data", v3);
        v4.put("file_status", Integer.valueOf(3));
        this.resolver.insert(ExpandedMessageUris.CONTENT_URI, v4);
        this.notifyMessagesChanged(arg15);
    }
    
    /**
     * Same as insertBase64FileRecord, except the caller supplies the MIME type, path and file
     * name.
     */
    public final  void insertBase64FileRecordWithName  (long arg11, int arg13, String arg14, String arg15, String arg16, String arg17) {
        byte[] v2 = StringUtils.decodeBase64(arg14);
        ContentValues v3 = new ContentValues();
        v3.put("euc_record_id", Long.valueOf(arg11));
        v3.put("bind_type", Integer.valueOf(arg13));
        v3.put("ct", arg15);
        v3.put("fp", arg16);
        v3.put("size", Integer.valueOf(v2.length));
        v3.put("file_name", arg17);
        v3.put("file_download_pos", Integer.valueOf(0));
        v3.put("user_status", Integer.valueOf(1));
        v3.put("data", v2);
        v3.put("file_status", Integer.valueOf(3));
        this.resolver.insert(ExpandedMessageUris.CONTENT_URI, v3);
        this.notifyMessagesChanged(arg13);
    }
    
    /**
     * arg7 is the total size, arg9 the amount received, arg10 the message record id and arg11 the
     * bind type; a record id of -1 skips everything. The row is matched on record id and bind type
     * together. Afterwards both the attachment URI and the message URI for that bind type are
     * notified.
     */
    public final  void updateFileDownloadProgress  (long arg7, float arg9, int arg10, int arg11) {
        if(arg10 != -1) {
            String v2 = "euc_record_id = " + arg10 + " AND bind_type = " + arg11;
            // Truncated float percent: 512 of 2048 gives 100 × 512 / 2048 = 25. A total of 0 gives
            // an infinite or NaN quotient, which the int cast turns into Integer.MAX_VALUE or 0.
            int v1 = (int)(100.0F * arg9 / arg7);
            ContentValues v0 = new ContentValues();
            // Once the received amount reaches the total, the finish date is stamped, but
            // file_status keeps its value; markFileDownloadFinished is what sets status 3.
            if(arg9 >= arg7) {
                v0.put("file_finish_date", Long.valueOf(System.currentTimeMillis()));
            }

            v0.put("file_download_pos", Float.valueOf(arg9));
            v0.put("file_download_percent", Integer.valueOf(v1));
            this.resolver.update(ExpandedMessageUris.CONTENT_URI, v0, v2, null);
            this.resolver.notifyChange(ExpandedMessageUris.CONTENT_URI, null);
            this.notifyMessagesChanged(arg11);
        }
    }
    
    /**
     * Marks the attachment of record arg12 and bind type arg13 as complete: finish date now,
     * position arg11, percent 100 and file status 3. Unlike updateFileDownloadProgress, only the
     * message URI is notified.
     */
    public final  void markFileDownloadFinished  (float arg11, int arg12, int arg13) {
        if(arg12 != -1) {
            String v2 = "euc_record_id = " + arg12 + " AND bind_type = " + arg13;
            ContentValues v0 = new ContentValues();
            v0.put("file_finish_date", Long.valueOf(System.currentTimeMillis()));
            v0.put("file_download_pos", Float.valueOf(arg11));
            v0.put("file_download_percent", Integer.valueOf(100));
            v0.put("file_status", Integer.valueOf(3));
            this.resolver.update(ExpandedMessageUris.CONTENT_URI, v0, v2, null);
            this.notifyMessagesChanged(arg13);
        }
    }
    
    /**
     * Always targets bind type 2, so only private-message attachments of record arg6 get file
     * status 1; notifying with 2 selects the private message URI.
     */
    public final  void markFilePending  (int arg6) {
        if(arg6 != -1) {
            int v0 = 2;
            String v1 = "euc_record_id = " + arg6 + " AND bind_type = " + v0;
            ContentValues v2 = new ContentValues();
            v2.put("file_status", Integer.valueOf(1));
            this.resolver.update(ExpandedMessageUris.CONTENT_URI, v2, v1, null);
            this.notifyMessagesChanged(v0);
        }
    }
    
    /**
     * Returns the occupant_id of the row marked me = 1 in the room whose id is passed as text;
     * getOwnerOccupantIdInRoom does the same from a numeric id. No row or a failure gives null.
     */
    public final  String getOwnerOccupantId  (String arg4) {
        Cursor v1 = null;
        String v0 = null;
        try {
            v1 = this.resolver.query(ChatOccupantUris.CONTENT_URI, new String[]{"occupant_id"}, "room_id = ? AND me = ?", new String[]{arg4, String.valueOf(1)}, null);

            if (DebugLog.enabled) {
                DebugLog.log("tt", " getOwnerChatOccupant dbId  " + arg4 + " me true cursor " + v1.getCount());
            }

            if (v1.moveToFirst()) {
                v0 = v1.getString(0);
            }
            if (v1 != null) {
                v1.close();
            }
            if (DebugLog.enabled) {
                DebugLog.log("jiao", "curosr close ");
            }
        }
        catch (Exception var2_6) {
            var2_6.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            if (DebugLog.enabled) {
                DebugLog.log("jiao", "curosr close ");
            }
            return null;
        }

        return v0;
    }
    
    /**
     * Uses the provider's count path instead of counting rows here: room 7 queries
     * CONTENT_URI/count/7 and reads column 0 of the first row. A missing row or any failure gives
     * 0.
     */
    public final  int countMessagesInRoom  (long arg4) {
        Cursor v0 = null;
        int v1 = 0;
        try {
            Uri v2 = Uri.withAppendedPath(ChatRecordUris.CONTENT_URI, "count/" + arg4);
            v0 = this.resolver.query(v2, null, null, null, null);

            if (v0.moveToFirst()) {
                v1 = v0.getInt(0);
            }
            if (v0 != null) {
                v0.close();
            }
        }
        catch (Exception var6_6) {
            var6_6.printStackTrace();
            if (v0 != null) {
                v0.close();
            }
            return 0;
        }

        return v1;
    }
    
    /**
     * Returns -1 when no room has that euc id or the query fails; isChatRoomOpen passes that -1 on
     * to getChatRoomSettings unchanged.
     */
    public final  long getRoomIdByEucId  (String arg9) {
        Cursor v1 = null;
        long v2= -1;
        try {
            v1 = this.resolver.query(AccContract.CONTENT_URI,  new String[]{"_id"},  "euc_id = ?", new String[]{arg9}, null);
            if (v1.moveToFirst()) {
                v2 = v1.getLong(0);
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var4_6) {
            var4_6.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return  -1;
        }

        return v2;
    }
    
    /**
     * Finds the thread_id of a private message; a missing message or a failure gives -1.
     */
    public final  long getThreadIdByMessageId  (long arg7) {
        Cursor v1 = null;
        long v2= -1;
        try {
            v1 = this.resolver.query(ChatPrivateUris.CONTENT_URI, new String[]{"thread_id"},"_id = " + arg7, null, null);

            if (v1.moveToFirst()) {
                v2 = v1.getLong(0);
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var4_6) {
            var4_6.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return -1;
        }
        return v2;
    }
    
    /**
     * Clears auto_join, which drops the room from getAllAutoJoinRooms.
     */
    public final  void disableAutoJoin  (String arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("auto_join", Integer.valueOf(0));
        this.resolver.update(AccContract.CONTENT_URI, v0, "euc_id = ? ", new String[]{arg5});
    }
    
    /**
     * Returns {room_id, contact_id} of the room message with that _id, or null when it is missing
     * or the query fails.
     */
    public final  long[] getRoomAndContactIds  (long arg4) {
        Cursor v1 = null;
        long[] v0 = null;
        try {
            v1 = this.resolver.query(ChatRecordUris.CONTENT_URI, new String[]{"room_id","contact_id"}, "_id = " + arg4, null, null);

            if (v1.moveToFirst()) {
                v0 = new long[2];
                v0[0] = v1.getLong(0);
                v0[1] = v1.getLong(1);
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }

        return v0;
    }
    
    /**
     * Returns null for a missing row or a failure.
     */
    public final  String getOccupantIdById  (long arg5) {
        Cursor v1 = null;
        String v0 = null;
        try {
            v1 = this.resolver.query(ChatOccupantUris.CONTENT_URI,new String[]{"occupant_id"}, "_id = " + arg5, null, null);

            if (v1.moveToFirst()) {
                v0 = v1.getString(0);
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }

        return v0;
    }
    
    /**
     * Reverse of getRoomIdByEucId: maps a room _id to its euc_id, or null if absent.
     */
    public final  String getEucIdById  (long arg5) {
        Cursor v1 = null;
        String v0 = null;
        try {
            v1 = this.resolver.query(AccContract.CONTENT_URI,new String[]{"euc_id"}, "_id = " + arg5, null, null);

            if (v1.moveToFirst()) {
                v0 = v1.getString(0);
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }

        return v0;
    }
    
    /**
     * Binds the room id as text together with "1" for me; getAllAutoJoinRooms calls this once per
     * room.
     */
    public final  String getOwnerOccupantIdInRoom  (long arg4) {
        String v0 = null;
        Cursor v1 = null;
        try {
            v1= this.resolver.query(ChatOccupantUris.CONTENT_URI,  new String[]{"occupant_id"}, "room_id = ? AND me = ?", new String[]{arg4 + "", "1"}, null);

            if (v1 != null && v1.moveToFirst()) {
                v0 = v1.getString(0);
            }

            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var3_5) {
            var3_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return null;
        }
        return v0;
    }
    
    /**
     * Returns the _id, not the occupant_id, of this user's occupant row in the room; -1 when there
     * is none.
     */
    public final  long getSelfOccupantRowId  (long arg4) {
        Cursor v1 = null;
        long v0= -1;
        try {
            v1= this.resolver.query(ChatOccupantUris.CONTENT_URI, new String[]{"_id"},"room_id = " + arg4 + " AND " + "me = 1", null, null);

            if (v1 != null && v1.moveToFirst()) {
                v0 = v1.getLong(0);
            }

            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return  -1;
        }

        return v0;
    }
    
    /**
     * Finds the conversation for a room and contact pair, returning only the first match; -1 when
     * none or on failure.
     */
    public final  long getConversationIdByRoomContact  (long arg4, long arg6) {
        Cursor v1 = null;
        long v0= -1;
        try {
            v1= this.resolver.query(ChatThreadUris.CONTENT_URI, new String[]{"_id"},"room_id = " + arg4 + " AND " + "contact_id = " + arg6, null, null);

            if (v1 != null && v1.moveToFirst()) {
                v0 = v1.getLong(0);
            }

            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return -1;
        }

        return v0;
    }
    
    /**
     * Maps a conversation _id to its room_id for the thread-message snippet updates. It returns -1
     * when the conversation is missing or the query fails, and those callers then skip the
     * snippet.
     */
    private  long getRoomIdByConversation  (long arg4) {
        Cursor v1 = null;
        long v0= -1;
        try {
            v1= this.resolver.query(ChatThreadUris.CONTENT_URI, new String[]{"room_id"}, "_id = " + arg4, null, null);

            if (v1 != null && v1.moveToFirst()) {
                v0 = v1.getLong(0);
            }

            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var2_5) {
            var2_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            return -1;
        }

        return v0;
    }
    
    /**
     * Creates the snippet row that the update, refresh, read and delete methods below find by
     * recipient_ids; without it they change nothing. The room id goes into recipient_ids,
     * message_count is fixed at 999 and the date is the current time. has_emoji is set to 1 only
     * when the text contains an emoji; otherwise the provider default applies.
     */
    public final  Uri insertConversationSnippet  (long arg3, String arg5) {
        ContentValues v0 = new ContentValues();
        v0.put("date", Long.valueOf(System.currentTimeMillis()));
        v0.put("message_count", Integer.valueOf(999));
        v0.put("recipient_ids", Long.valueOf(arg3));
        v0.put("snippet", arg5);
        // ralvoto_type 1 marks rows owned by this store. The update, delete and refresh methods
        // filter on it.
        v0.put("ralvoto_type", Integer.valueOf(1));
        // EmojiManager is initialised on demand with this context; if it is still unavailable
        // afterwards, the emoji check is skipped.
        EmojiManager v2 = EmojiManager.getInstance();
        if(v2 == null) {
            EmojiManager.init(this.context);
            v2 = EmojiManager.getInstance();
        }

        if(v2 != null && v2.containsEmoji(arg5)) {
            v0.put("has_emoji", Integer.valueOf(1));
        }

        return this.resolver.insert(NotificationUris.CONTENT_URI, v0);
    }
    
    public final  int deleteConversationSnippet  (long arg5) {
        // Only snippet rows with ralvoto_type 1 are matched, so rows of other types for the same
        // recipient id are kept.
        return this.resolver.delete(NotificationUris.CONTENT_URI, "recipient_ids = " + arg5 + " AND ralvoto_type = 1"
                , null);
    }
    
    /**
     * Replaces the snippet text and date for recipient arg5. arg8 true writes read 0, so the
     * conversation shows as unread; false writes read 1. has_emoji is only raised to 1 here, never
     * reset to 0. Returns the rows changed, 0 when insertConversationSnippet has not created the
     * row.
     */
    public final  int updateConversationSnippet  (long arg5, String arg7, boolean arg8) {
        ContentValues v0 = new ContentValues();
        v0.put("date", Long.valueOf(System.currentTimeMillis()));
        v0.put("snippet", arg7);
        if(arg8) {
            v0.put("read", Integer.valueOf(0));
        } else {
            v0.put("read", Integer.valueOf(1));
        }

        EmojiManager v1 = EmojiManager.getInstance();
        if(v1 == null) {
            EmojiManager.init(this.context);
            v1 = EmojiManager.getInstance();
        }

        if(v1 != null && v1.containsEmoji(arg7)) {
            v0.put("has_emoji", Integer.valueOf(1));
        }

        return this.resolver.update(NotificationUris.CONTENT_URI, v0, "recipient_ids = " + arg5 + " AND ralvoto_type = 1"
                , null);
    }
    
    /**
     * Rebuilds the snippet of room arg5 from the provider's roomId query. Column 0 is the text,
     * column 1 the has_emoji value written back, and column 2 picks the template: nonzero uses the
     * private-message template, 0 the public one. When no text comes back, nothing is written and
     * 0 is returned; otherwise the row is also marked read.
     */
    public final  int refreshConversationSnippet  (long arg5) {
        Cursor v1 = null;
        String v2 = null;
        int v0 = 0;
        int v4_1 = 2;
        int v6 = 0;

        Uri v7 = NotificationUris.CONTENT_URI.buildUpon().
                appendQueryParameter("roomId", String.valueOf(arg5)).build();
        try {
            v1= this.resolver.query(v7, null, null, null, null);

            if (v1 != null && v1.moveToFirst()) {
                v2 = v1.getString(0);
                v4_1= v1.getInt(1);
                v6 = v1.getInt(2);
            } else {
                v2 = null;
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var5_5) {
            var5_5.printStackTrace();
            if (v1 != null) {
                v1.close();
            }
            // On failure the template falls back to public; any text read before the failure is
            // still used below.
            v6 = 0;
        }

        if (!TextUtils.isEmpty(v2)) {
            ContentValues v10 = new ContentValues();
            if (v6 != 0) {
                v10.put("snippet", this.context.getString(R.string.em_acc_notif_new_private_msg, AccHelper.getMessageTypeText(this.context, 0, v2)));

            }else {
                v10.put("snippet", this.context.getString(R.string.em_acc_notif_new_public_msg, AccHelper.getMessageTypeText(this.context, 0, v2)));
            }


            v10.put("read", Integer.valueOf(1));
            v10.put("has_emoji", Integer.valueOf(v4_1));
            v0 = this.resolver.update(NotificationUris.CONTENT_URI, v10, "recipient_ids = " + arg5 + " AND ralvoto_type = 1"
                    , null);
        }

        return v0;
    }
    
    /**
     * arg5 true writes read 0 and false writes 1, the same mapping as updateConversationSnippet's
     * flag; a null arg5 throws when unboxed.
     */
    public final  int setConversationRead  (long arg3, Boolean arg5) {
        ContentValues v0 = new ContentValues();
        if(arg5.booleanValue()) {
            v0.put("read", Integer.valueOf(0));
        } else {
            v0.put("read", Integer.valueOf(1));
        }

        return this.resolver.update(NotificationUris.CONTENT_URI, v0, "recipient_ids = " + arg3 + " AND ralvoto_type = 1"
                , null);
    }
    
    /**
     * Stores six switches as 1 or 0 for room arg10, in the order show_conversation, send_notice,
     * publish_contacts, auto_join, auto_translate, subscribe. visit is not touched, so
     * getChatRoomSettings reports the stored switches only after markChatRoomVisited.
     */
    public final  void updateChatRoomSettings  (boolean arg4, boolean arg5, boolean arg6, boolean arg7, boolean arg8, boolean arg9, long arg10) {
        ContentValues v0 = new ContentValues();
        int v3 = 1;
        int v2 = arg4 ? 1 : 0;
        v0.put("show_conversation", Integer.valueOf(v2));
        v2 = arg5 ? 1 : 0;
        v0.put("send_notice", Integer.valueOf(v2));
        v2 = arg6 ? 1 : 0;
        v0.put("publish_contacts", Integer.valueOf(v2));
        v2 = arg7 ? 1 : 0;
        v0.put("auto_join", Integer.valueOf(v2));
        v2 = arg8 ? 1 : 0;
        v0.put("auto_translate", Integer.valueOf(v2));
        if(!arg9) {
            v3 = 0;
        }

        v0.put("subscribe", Integer.valueOf(v3));
        this.resolver.update(AccContract.CONTENT_URI, v0, "_id = " + arg10, null);
    }
    
    /**
     * Reads the switches back into a ChatMessage: show_conversation into sent, send_notice into
     * read, publish_contacts into deleted, auto_join into starred, auto_translate into encrypted.
     * The raw subscribe value goes into send time, and hidden is true for 1 or 2; for example 2
     * gives true, 0 or 3 false. The visit value is kept in retry count. No row or any failure
     * gives null.
     */
    public final  ChatMessage getChatRoomSettings  (long arg4) {
        Cursor v1 = null;
        boolean v0= false;
        ChatMessage v0_1 = null;
        String[] v2= new String[]{"show_conversation", "send_notice", "publish_contacts", "auto_join", "auto_translate", "visit", "subscribe"};
        try {

            v1= this.resolver.query(AccContract.CONTENT_URI, v2, "_id = " + arg4, null, null);

            if (v1 != null && v1.moveToFirst()) {
                v0_1 = new ChatMessage();
                int v2_1 = v1.getInt(5);
                Log.i("jiao", "getChatRoomOpenSwithchBydbid visit " + v2_1);
                // unvisited rooms report every switch as on
                if (v2_1 == 1) {
                    v0_1.setSent(v1.getInt(0) == 1);
                    v0_1.setRead(v1.getInt(1) == 1);
                    v0_1.setDeleted(v1.getInt(2) == 1);
                    v0_1.setStarred(v1.getInt(3) == 1);
                    v0_1.setEncrypted(v1.getInt(4) == 1);
                    int v3_1 = v1.getInt(6);
                    if (v3_1 == 1 || v3_1 == 2) {
                        v0 = true;
                    }
                    v0_1.setHidden(v0);
                    v0_1.setSendTime(v3_1);
                }
                else {
                    v0_1.setSent(true);
                    v0_1.setRead(true);
                    v0_1.setDeleted(true);
                    v0_1.setStarred(true);
                    v0_1.setEncrypted(true);
                    int v3_2 = v1.getInt(6);
                    if (v3_2 == 1 || v3_2 == 2) {
                        v0 = true;
                    }
                    v0_1.setHidden(v0);
                    v0_1.setSendTime(v3_2);
                }
                v0_1.setRetryCount(v2_1);
            }

            if (v1 != null) {
                v1.close();
                return v0_1;
            }
        }
        catch (Exception var2_5) {
            if (v1 != null) {
                v1.close();
            }
            return null;
        }
        return v0_1;
    }
    
    /**
     * Maps each auto-join room's euc id to this user's occupant id in that room, with one extra
     * occupant query per room. With all columns projected, column 0 is read as the room _id and
     * column 1 as the euc id. Rooms lacking either value are left out, and a repeated euc id keeps
     * the last occupant id. A failure returns the entries gathered so far.
     */
    public final  HashMap getAllAutoJoinRooms  () {
        Cursor v1 = null;
        HashMap v0 = new HashMap();
        long v2 = -1;
        try {
            v1= this.resolver.query(AccContract.CONTENT_URI, null, "auto_join = ? ", new String[]{String.valueOf(1)}, null);
            while (v1.moveToNext()) {

                v2 = v1.getLong(0);
                String v4 = v1.getString(1);
                String v5 = this.getOwnerOccupantIdInRoom(v2);
                if (DebugLog.enabled) {
                    Log.i("dd", ("getAllAutoJoinRoomInfo" + "   rommId " + v2 + " nickId " + v5 + " eucId " + v4));
                }

                if (TextUtils.isEmpty(v5) || TextUtils.isEmpty(v4)) continue;
                v0.put(v4, v5);
            }
            if (v1 != null) {
                v1.close();
            }
        }
        catch (Exception var3_6) {
            if (v1 != null) {
                v1.close();
            }
            return v0;
        }

        return v0;
    }
    
    /**
     * Deletes every row under the snippet provider's ALL_URI, with no selection.
     */
    public final  void clearConversations  () {
        this.resolver.delete(NotificationUris.ALL_URI, null, null);
    }
    
    /**
     * Resolves the euc id to a room id and returns the read flag of its settings. That flag is
     * send_notice for visited rooms and true for unvisited ones. An empty id, an unknown euc id
     * (-1) or a failed lookup gives false.
     */
    public final  boolean isChatRoomOpen  (String arg5) {
        if(TextUtils.isEmpty(arg5)) {
            return false;
        }

        ChatMessage v0 = this.getChatRoomSettings(getRoomIdByEucId(arg5));
        return v0 != null && v0.isRead();
    }
    
    /**
     * Updates the attachment rows of record arg7 with only the non-empty arguments, so empty or
     * null ones keep their stored values. The match is on euc_record_id alone, so rows of every
     * bind type for that record change. data and size are written as strings here, not as the byte
     * array and number written on insert. A record id of -1 skips the update.
     */
    public final  void updateFileRecord  (int arg7, String arg8, String arg9, String arg10, String arg11, String arg12, String arg13) {
        if(arg7 != -1) {
            String v2 = "euc_record_id = " + arg7;
            ContentValues v0 = new ContentValues();
            if(!TextUtils.isEmpty(arg8)) {
                v0.put("access_url", arg8);
            }

            if(!TextUtils.isEmpty(arg9)) {
                v0.put("file_name", arg9);
            }

            if(!TextUtils.isEmpty(arg10)) {
                v0.put("file_digest", arg10);
            }

            if(!TextUtils.isEmpty(arg11)) {
                v0.put("data", arg11);
            }

            if(!TextUtils.isEmpty(arg12)) {
                v0.put("access_passwd", arg12);
            }

            if(!TextUtils.isEmpty(arg13)) {
                v0.put("size", arg13);
            }

            this.resolver.update(ExpandedMessageUris.CONTENT_URI, v0, v2, null);
            this.resolver.notifyChange(ExpandedMessageUris.CONTENT_URI, null);
        }
    }
    
    /**
     * Returns the provider's cursor still open, so the caller must close it. Its columns are
     * file_name, file_digest, size and data, in that order.
     */
    public final  Cursor queryFileByAccessUrl  (String arg5) {
        return this.resolver.query(ExpandedMessageUris.CONTENT_URI, new String[]{"file_name", "file_digest", "size", "data"}, "access_url = ?"
                , new String[]{arg5}, null);
    }

    /**
     * Taken once from the constructor's context and shared by every method.
     */
    private  final ContentResolver resolver;
    /**
     * The first caller's context; it supplies string resources, snippet summaries and EmojiManager
     * initialisation.
     */
    private final Context context;

}
