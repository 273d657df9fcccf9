/*
 * A Handler subclass that reaches its owner only through a weak reference, so queued messages do
 * not keep that owner from being garbage-collected.
 */
package cn.belrotor.ioslikeui.display;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

    private WeakReference<T> mContext;

    public WeakHandler(T context) {
        mContext = new WeakReference<T>(context);
    }

    public WeakHandler(T context, Callback callback) {
        super(callback);
        mContext = new WeakReference<T>(context);
    }

    /**
     * Returns null once the owner has been collected, so callers must check the result before
     * using it.
     */
    protected T getObject() {
        return mContext != null ? mContext.get() : null;
    }
}
