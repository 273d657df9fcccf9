/*
 * Extends TypedResult with an optional HashMap of values. The four constructors cover every
 * combination of message and map, leaving whichever is not given null.
 */
package org.ralvoto.messages.xmpp;

import java.util.HashMap;

public class MapResult extends TypedResult {
    public MapResult(ResultCode code) {
        super(code, null);
        map = null;
    }

    public MapResult(ResultCode code, String msg) {
        super(code, msg);
        map = null;
    }

    public MapResult(ResultCode code, HashMap map) {
        super(code, null);
        this.map = map;
    }

    public MapResult(ResultCode code, String msg, HashMap map) {
        super(code, msg);
        this.map = map;
    }

    public HashMap getMap() {
        return map;
    }

    HashMap map;
}
