/*
 * Single-method contract for objects that can be reset; each implementer defines what reset
 * clears.
 */
package org.ralvoto.messages.ui;

public interface Resettable {
    void reset();
}
