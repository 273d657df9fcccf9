package mobi.ralvoto.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.core.callback.LicenseCallback;

/**
 * Asks the licence server whether this device holds the licence of a product of a package. The
 * query runs on its own thread; the verdict reaches the callback on the main thread.
 */
public final class LicenseChecker {
    private final Context context;
    private final Handler handler;
    private String packageName;
    private String productId;
    private String clientId;
    private LicenseCallback callback;

    public LicenseChecker(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    /** Reads the device id that the server keys its licences to. */
    public final void prepare() {
        this.clientId = AccountHelper.getClientId(context);
    }

    /** Anything but a LICENSED answer, a failed query included, is a denial. */
    public final void check() {
        new Thread(new Runnable() {
            public void run() {
                int verdict;
                try {
                    verdict = LicenseServer.query(packageName, productId, clientId);
                } catch (Exception e) {
                    e.printStackTrace();
                    verdict = LicenseServer.NOT_LICENSED;
                }
                final boolean granted = verdict == LicenseServer.LICENSED;
                handler.post(new Runnable() {
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (granted) {
                            callback.onGranted();
                        } else {
                            callback.onDenied(productId);
                        }
                    }
                });
            }
        }).start();
    }
}
