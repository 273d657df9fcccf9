/*
 * Drives automatic scrolling: each message moves the scroll view's offset by one step toward zero,
 * scrolls the content there and posts the next message 5 ms later. The loop runs only while the
 * view is still referenced, the offset is non-zero and auto scrolling is on.
 */
package cn.belrotor.ioslikeui;

import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;

final class ScrollHandler extends WeakHandler {

    ScrollHandler(IosLikeScrollView obj) {
        super(obj);
    }

    @Override
    public final void handleMessage(Message msg) {
        final IosLikeScrollView obj = (IosLikeScrollView) getObject();
        if (obj != null && obj.scrollOffset != 0 && obj.autoScrolling) {
            obj.scrollOffset -= obj.scrollStep;
            // stop once the offset has passed zero
            if ((obj.scrollStep < 0 && obj.scrollOffset > 0)
                    || (obj.scrollStep > 0 && obj.scrollOffset < 0)) {
                obj.stopAutoScroll();
            }
            // The content still scrolls to the overshot offset and a next message is posted;
            // whether that message moves anything again depends on the guard above.
            obj.content.scrollTo(0, obj.scrollOffset);
            sendEmptyMessageDelayed(0, 5);
        }
    }
}
