package mobi.ralvoto.guide.notification;

/**
 * Outcome of a notification fetch: new notifications, an error, or notifications already shown.
 */
public enum ResultType {
    TYPE_OK, TYPE_ERROR, TYPE_SHOWN
}
