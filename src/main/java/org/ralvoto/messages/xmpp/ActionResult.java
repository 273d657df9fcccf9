/*
 * Pairs a result code and optional message with a MucListSet; the shorter constructors chain down
 * to the three-argument one with null for the missing parts.
 */
package org.ralvoto.messages.xmpp;

public final class ActionResult extends TypedResult {
    
    public ActionResult(ResultCode code) {
        this(code, null);
    }
    
    public ActionResult(ResultCode code, String msg) {
        this(code, msg, null);
    }
    
    public ActionResult(ResultCode code, String msg, MucListSet act) {
        super(code, msg);
        action = act;
    }
    
    public MucListSet getAction() {
        return action;
    }
    
    MucListSet action;
}
