package mobi.ralvoto.core;

/**
 * Told of every event that EventBus delivers.
 */
public interface EventCallback {
    void onEvent();
}
