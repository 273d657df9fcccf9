/*
 * Holds a slide view with a mutable index and rank, the keys that SlideOrderComparator sorts on.
 */
package org.ralvoto.messages.ui;

final class SlideItem {
	public int rank;
	public int index;
	final SlideView slideView;
	
	public SlideItem(SlideView slideView, int index, int rank) {
		this.slideView = slideView;
		this.rank = rank;
		this.index = index;
	}
	
}
