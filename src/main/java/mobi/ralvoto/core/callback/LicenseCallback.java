package mobi.ralvoto.core.callback;

/**
 * Verdict of a LicenseChecker, delivered on the main thread.
 */
public interface LicenseCallback {
    void onGranted();

    /**
     * @param info the product whose licence is missing, for the activation
     */
    void onDenied(String info);
}
