/*
 * Shows short toasts for the XMPP service, choosing the text by message code. It reaches the
 * service through a WeakHandler and drops a message when getObject returns null.
 */
package org.ralvoto.messages.xmpp;

import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages7.R;

final class ToastHandler extends WeakHandler {
    
    public ToastHandler(RalvotoXMPPService owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        // When getObject returns null the service is not available, so the message is ignored.
        final RalvotoXMPPService service = (RalvotoXMPPService) getObject();
        if (service == null)
            return;
        // Only codes 1 to 3 show a toast, each with its own string resource; any other what value
        // is ignored.
        switch (msg.what) {
            
        case 1:
            Toast.makeText(service.getApplicationContext(),
                    service.getResources()
                            .getString(R.string.em_local_storage_isfull),
                    Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(service.getApplicationContext(),
                    service.getResources()
                            .getString(R.string.em_guide_network_Error),
                    Toast.LENGTH_SHORT).show();
            break;
        case 3:
            Toast.makeText(service.getApplicationContext(),
                    service.getResources()
                            .getString(R.string.em_file_accept_file_toast),
                    Toast.LENGTH_SHORT).show();
            break;
        }
    }

};
