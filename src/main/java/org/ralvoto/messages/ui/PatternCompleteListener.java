package org.ralvoto.messages.ui;

/**
 * Told the dots of a finished pattern: their indexes 0 to 8 in drawing order, joined by ",".
 */
public interface PatternCompleteListener {
    void onComplete(String order);
}
