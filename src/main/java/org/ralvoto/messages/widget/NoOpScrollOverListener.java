/*
 * Answers each of the six ScrollOverListener callbacks with false, reporting every pull at the top
 * or bottom and every touch down, move and up as not consumed. It holds the ScrollOverListView
 * given at construction and keeps no other state, so it returns the same answer for any sequence
 * of events.
 */
package org.ralvoto.messages.widget;

import android.view.MotionEvent;

/**
 * A {@link ScrollOverListener} that does nothing.
 */
final class NoOpScrollOverListener implements ScrollOverListener {
  final ScrollOverListView scrollOverListView;

  NoOpScrollOverListener(final ScrollOverListView listView) {
    scrollOverListView = listView;
  }

  @Override public final boolean onListViewBottomAndPullUp(final MotionEvent event,
                                                           final int deltaY) {
    return false;
  }

  @Override public final boolean onListViewTopAndPullDown(final MotionEvent event,
                                                          final int deltaY) {
    return false;
  }

  @Override public final boolean onListViewTopAndPullUp(final MotionEvent event,
                                                         final int deltaY) {
    return false;
  }

  @Override public final boolean onMotionDown(final MotionEvent event) {
    return false;
  }

  @Override public final boolean onMotionMove(final MotionEvent event,
                                              final int delta) {
    return false;
  }

  @Override public final boolean onMotionUp(final MotionEvent event) {
    return false;
  }
}
