/*
 * Parses a JSON notification string into a message object. The type is chosen from
 * NotificationType by matching the "type" text. The object also holds a display flag, the account,
 * occupant and ralvoto ids, a post script, and an ordered map from action name to URI. parse is
 * the only shown way to fill the fields, and it returns null when any JSON step throws
 * JSONException, so callers must check for null.
 */
package org.ralvoto.messages.xmpp;

import android.util.Log;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.belrotor.ioslikeui.display.Logger2;

public final class AccNoticerMessage {
    
    /**
     * Every listed key is read with a getter that throws when the key is missing or has the wrong
     * type, so one absent field makes the whole result null rather than partly filled.
     */
    public static AccNoticerMessage parse(String s) {
        
        AccNoticerMessage n;
        
        try {
            JSONObject json = new JSONObject(s);
            n = new AccNoticerMessage();
            String type = json.getString("type");
            // Compares against each constant's toString with case-sensitive equals; any text
            // matching none of the four compared constants becomes GENERIC.
            if (NotificationType.FRIEND_REQUEST.toString().equals(type)) {
                n.type = NotificationType.FRIEND_REQUEST;
            } else if (NotificationType.FRIEND_REQUEST_ALLOWED.toString().equals(type)) {
                n.type = NotificationType.FRIEND_REQUEST_ALLOWED;
            } else if (NotificationType.FRIEND_REQUEST_REJECTED.toString().equals(type)) {
                n.type = NotificationType.FRIEND_REQUEST_REJECTED;
            } else if (NotificationType.GOT_NEW_GIFT.toString().equals(type)) {
                n.type = NotificationType.GOT_NEW_GIFT;
            } else {
                n.type = NotificationType.GENERIC;
            }
            n.display = json.getBoolean("display");
            n.accName = json.getString("acc_name");
            n.occupantId = json.getString("occupant_id");
            n.ralvotoId = json.getString("ralvoto_id");
            n.script = json.getString("post_script");

            // Actions are put in array order and LinkedHashMap keeps that order; a repeated name
            // keeps its first position but takes the later uri.
            JSONArray actions = json.getJSONArray("response_actions");
            if (actions != null) {
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject action = (JSONObject) actions.get(i);
                    n.actionMap.put(action.getString("name"), action.getString("uri"));                    
                }
            }

        } catch (JSONException e) {
            Logger2.log(Log.ERROR, "accNoticer", "json exception "+ e);
            n = null;
        }
        return n;
    }

    @Override
    public String toString() {
        return "RalvotoAccNoticerMessage [mType=" + type
                + ", bDisplay=" + display
                + ", mAccId=" + accName + ", md5OccupantId="
                + occupantId + ", mRalvotoId=" + ralvotoId + ", mScript="
                + script + ", mActionMap=" + actionMap + "]";
    }

    /**
     * Returns the internal map itself, so changes made by the caller show up in this message.
     */
    public LinkedHashMap getActionMap() {
        return actionMap;
    }

    public String getScript() {
        return script;
    }

    public String getOccupantId() {
        return occupantId;
    }

    public String getAccName() {
        return accName;
    }

    public NotificationType getType() {
        return type;
    }

    // 消息类型
    NotificationType type;
    
    // 是否需要显示消息内容
    boolean display;
    
    // 频道名字
    String accName;
    
    /**
     * Filled from the "occupant_id" key; toString labels it md5OccupantId.
     */
    String occupantId;
    
    // ralvotoId
    String ralvotoId;
    
    // 执行的操作脚本
    String script;
    
    // 按钮名字和uri映射表
    LinkedHashMap actionMap = new LinkedHashMap();
}
