package org.ralvoto.messages.widget;

/**
 * Marker interface; declares no methods.
 */
public interface ScrollStateMarker {
}
