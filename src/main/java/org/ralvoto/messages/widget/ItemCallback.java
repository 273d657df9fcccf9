package org.ralvoto.messages.widget;

import org.ralvoto.messages.contact.SpanInfo;

/**
 * Item Callback.
 */
public interface ItemCallback {

    /**
     * @param contact bind contact info.
     */
    public void onCallBack(SpanInfo contact);

}
