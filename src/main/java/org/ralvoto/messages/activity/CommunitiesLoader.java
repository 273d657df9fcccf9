package org.ralvoto.messages.activity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Groups chat rooms by category for the activity's language, keeping the most-visited rooms first.
 */
final class CommunitiesLoader implements Runnable {
    CommunitiesLoader(AllCommunitiesActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            // 读取所有聊天室，按访问次数降序
            List<ChatMessage> messages = MessageStore.getInstance(activity)
                    .queryChatRooms(null, "visit_count DESC");

            // Cleared before filling, so repeated runs do not duplicate entries.
            activity.categoryMap.clear();

            // A null result sends no message, and neither does an exception, so no update is sent.
            if (messages != null) {

                for (ChatMessage message : messages) {
                    // 解析字符串，获取此聊天室的分类
                    MucIdInfo mucIdInfo = new MucIdInfo(
                            XmppUtils.getUsername(message.getBody()));
                    // 如果不是指定语言，则过滤掉
                    if (!TextUtils.equals(mucIdInfo.getLanguage(),
                            activity.language))
                        continue;
                    // Rooms keep their visit-count order within each category because they are
                    // appended in query order.
                    ArrayList<ChatMessage> chatMessages = activity.categoryMap
                            .get(mucIdInfo.getCategory());
                    if (chatMessages == null) {
                        chatMessages = new ArrayList<ChatMessage>();
                        chatMessages.add(message);
                        activity.categoryMap.put(mucIdInfo.getCategory(),
                                chatMessages);
                    } else {
                        chatMessages.add(message);
                    }
                }

                activity.handler
                        .sendEmptyMessage(1);
            }
        } catch (Exception e) {
            // Any failure is only printed and the map may be left partly filled.
            e.printStackTrace();
        }
    }

    final AllCommunitiesActivity activity;
}
