/*
 * A MapResult with no message or map that can also carry a user profile in the package-private
 * notice field.
 */
package org.ralvoto.messages.xmpp;

import java.util.HashMap;

public final class NoticeResult extends MapResult {
    
    public NoticeResult(ResultCode code) {
        this(code, (byte) 0);
    }
    
    public NoticeResult(ResultCode code, byte b) {
        // The cast picks the HashMap constructor; a bare null would match both it and the String
        // one and would not compile.
        super(code, (HashMap) null);
    }
    
    public RalvotoUserProfile getNotice() {
        return notice;
    }
    RalvotoUserProfile notice;
}
