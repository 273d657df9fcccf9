package org.ralvoto.messages.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the message models (slideshows, slides, media): keeps observers and tells them of
 * changes.
 */
public class Model {
    private final List observers = new ArrayList();

    public void addObserver(ModelObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    protected void notifyModelChanged(boolean dataChanged) {
        Object[] copy;
        synchronized (observers) {
            copy = observers.toArray();
        }
        for (int i = 0; i < copy.length; i++) {
            ((ModelObserver) copy[i]).onModelChanged(this, dataChanged);
        }
    }
}
