/*
 * A package-private result that carries either a message or a list of entries; each constructor
 * sets only one of them.
 */
package org.ralvoto.messages.xmpp;

import java.util.ArrayList;

final class FileListResult extends TypedResult {

    public FileListResult(ResultCode code, String msg) {
        super(code, msg);
    }

    public FileListResult(ResultCode code, ArrayList array) {
        super(code, null);
        list = array;
    }

    ArrayList list;
}
