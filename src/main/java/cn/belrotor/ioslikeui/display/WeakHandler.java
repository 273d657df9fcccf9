package cn.belrotor.ioslikeui.display;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Keeps only a weak reference to its owner, so pending messages do not keep it alive.
 */
public class WeakHandler extends Handler {

    private WeakReference mContext;

    public WeakHandler(Object context) {
        mContext = new WeakReference(context);
    }

    public WeakHandler(Object context, Callback callback) {
        super(callback);
        mContext = new WeakReference(context);
    }

    /**
     * Returns null once the referent has been collected; callers must check.
     */
    protected Object getObject() {
        return mContext != null ? (Object) mContext.get() : null;
    }
}
