package org.ralvoto.messages.model;

/**
 * Told when a model it observes changes.
 */
public interface ModelObserver {
    void onModelChanged(Model model, boolean dataChanged);
}
