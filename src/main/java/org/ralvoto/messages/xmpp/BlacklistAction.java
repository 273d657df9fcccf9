/*
 * Lists the blacklist operations, each carrying a lower-case string that toString returns in place
 * of the constant name, e.g. BLOCK gives "block".
 */
package org.ralvoto.messages.xmpp;

public enum BlacklistAction {
    
    /** 加入黑名单. */
    BLOCK("block"),
    
    /** 从黑名单中移除. */
    UNBLOCK("unblock"),
    
    /** 删除自己. */
    DELETEME("deleteme"),
    
    /** 取消. */
    CANCEL("cancel");
    
    String value;
    
    BlacklistAction(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }
}
