/*
 * Handles messages for the service helper while it is still referenced; message 100001, which the
 * service receiver sends, restarts stopped services.
 */
package cn.belrotor.ioslikeui;

import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;

final class ServiceMessageHandler extends WeakHandler {

    ServiceMessageHandler(ServiceHelper serviceHelper) {
        super(serviceHelper);
    }

    @Override
    public final void handleMessage(Message msg) {
        final ServiceHelper helper = (ServiceHelper) getObject();
        if (helper != null) {
            switch (msg.what) {
                case 100001:
                    ServiceHelper.restartStoppedServices(helper);
                    break;
            }
            // The default handling also runs only when the helper is still referenced.
            super.handleMessage(msg);
        }
    }
}
