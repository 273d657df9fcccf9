/*
 * Sorts SlideItem objects so that lower ranks come first and, within a rank, lower indices come
 * first.
 */
package org.ralvoto.messages.ui;

import java.util.Comparator;

final class SlideOrderComparator implements Comparator {
	final SlideView slideView;
	SlideOrderComparator(SlideView slideView) { this.slideView = slideView; }

	// Orders by rank, then by index; equal items never compare as 0.
	@Override
	public final int compare(Object object, Object object2) {
		SlideItem first = (SlideItem) object;
		SlideItem second = (SlideItem) object2;
		int firstIndex = first.index;
		int firstRank = first.rank;
		int secondIndex = second.index;
		// Example: rank 2 index 5 against rank 2 index 3. The ranks tie and the index difference
		// is 2, so the second item sorts first.
		int result = firstRank - second.rank;
		if (result == 0) {
			result = firstIndex - secondIndex;
		}
		if (result == 0) {
			return -1;
		}
		return result;
	}
}
