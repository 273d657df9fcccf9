/*
 * Receives OccupantLoader2's start, loaded, finished and failed fetch events.
 */
package org.ralvoto.messages.acc.util;

    public interface OccupantCallback {

        void onStart();

        void onLoaded(OccupantLoader2 loader);

        void onFinished();

        void onFailed();

    }
