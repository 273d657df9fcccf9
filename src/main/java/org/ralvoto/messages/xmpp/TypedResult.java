/*
 * Base result pairing a ResultCode with an optional message; subclasses add a map, list or action
 * payload.
 */
package org.ralvoto.messages.xmpp;

public class TypedResult {

    public TypedResult(ResultCode code) {
        this(code, null);
    }

    public TypedResult(ResultCode code, String msg) {
        resultCode = code;
        message = msg;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    ResultCode resultCode;
    String message;
}
