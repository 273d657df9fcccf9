/*
 * Lists the actions on a conversation; toString returns the stored lower-case value, so UNTOP
 * prints as "untop" rather than its enum name.
 */
package org.ralvoto.messages.xmpp;

public enum ConversationAction {
    
    // 屏蔽
    SHIELD("shield"),
    
    // 删除
    DELETE("delete"),
    
    // 置顶
    TOP("top"),
    
    // 取消置顶
    UNTOP("untop"),

    // 锁定
    LOCK("lock"),
    
    // 取消锁定
    UNLOCK("unlock");
    
    ConversationAction(String value) {
        this.value = value;
    }
    
    public String toString() {
        return value;
    }
    
    String value;
}
