/*
 * A one-method callback. LoadingDialog calls onResult(true) when a key press closes it.
 */
package mobi.ralvoto.guide.net;

public interface ResultCallback {
    public void onResult(Boolean success);
}
