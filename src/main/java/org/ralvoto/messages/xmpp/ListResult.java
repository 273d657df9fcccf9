/*
 * Wraps a result code with an optional list and a boolean flag. Unlike the other result classes it
 * does not extend TypedResult and has no message. The shorter constructors default flag to false
 * and list to null.
 */
package org.ralvoto.messages.xmpp;

import java.util.ArrayList;

public final class ListResult {
    public ListResult(ResultCode code, boolean flag, ArrayList array) {
        this.code = code;
        list = array;
        this.flag = flag;
    }
    
    public ListResult(ResultCode code) {
        this(code, false, null);
    }

    public ListResult(ResultCode code, ArrayList array) {
        this(code, false, array);
    }
    
    public boolean getFlag() {
        return flag;
    }

    public ResultCode getCode() {
        return code;
    }

    public ArrayList getList() {
        return list;
    }
    
    ResultCode code;
    ArrayList list;
    boolean flag = false;

}
