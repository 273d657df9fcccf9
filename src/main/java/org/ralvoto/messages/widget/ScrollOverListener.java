package org.ralvoto.messages.widget;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when ScrollOverListView is
 * scrolled above top or below the bottom.
 */
public interface ScrollOverListener {
  /**
   * Called when the ListView is at the bottom and is being pulled up.
   *
   * @param event the motion event currently being processed
   * @param deltaY pixels that the user is pulling up
   * @return {@code true} if the event is consumed, {@code false} if not
   */
  public boolean onListViewBottomAndPullUp(MotionEvent event, int deltaY);

  /**
   * Called when the ListView is at the top and is being pulled down.
   *
   * @param event the motion event currently being processed
   * @param deltaY pixels that the user is pulling down
   * @return {@code true} if the event is consumed, {@code false} if not
   */
  public boolean onListViewTopAndPullDown(MotionEvent event, int deltaY);

  /**
   * Called when the ListView is at the top and is being pulled up.
   *
   * @param event the motion event currently being processed
   * @param deltaY pixels that the user is pulling up
   * @return {@code true} if the event is consumed, {@code false} if not
   */
  public boolean onListViewTopAndPullUp(MotionEvent event, int deltaY);

  /**
   * Called when the user starts touching on the ListView.
   * 
   * @param event the motion event currently being processed.
   * @return {@code true} if the event is consumed, {@code false} if not
   */
  public boolean onMotionDown(MotionEvent event);

  /**
   * Called when the user is touching on the ListView and moving his finger.
   * 
   * @param event the motion event currently being processed.
   * @param deltaY pixels that the user is moving
   * @return {@code true} if the event is consumed, {@code false} if not
   */
  public boolean onMotionMove(MotionEvent event, int deltaY);

  /**
   * Called when the user stops touching on the ListView.
   * 
   * @param event the motion event currently being processed.
   * @return {@code true} if the event is consumed, {@code false} if not
   */
  public boolean onMotionUp(MotionEvent event);
}
