/*
 * Maps list positions to sections and back, using per-section item counts.
 */
package org.ralvoto.messages.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

public final class SectionIndexerImpl implements SectionIndexer {
	private final String[] sections;
	private final int[] sectionPositions;
	private final int totalCount;

	public SectionIndexerImpl(String[] sectionNames, int[] counts) {
		super();
		int index = 0;
		if((sectionNames == null || counts == null)) {
			throw new NullPointerException();
		}

		if(sectionNames.length != counts.length) {
			throw new IllegalArgumentException("The sections and counts arrays must have the same length");
		}

		// The caller's array is kept and its names are trimmed in place, with null becoming an
		// empty string.
		this.sections = sectionNames;
		this.sectionPositions = new int[counts.length];
		int position = 0;
		for(; index < counts.length; ++index) {
			if(this.sections[index] == null) {
				this.sections[index] = "";
			}
			else {
				this.sections[index] = this.sections[index].trim();
			}

			this.sectionPositions[index] = position;
			// Start positions are prefix sums: counts {3, 0, 2} give starts {0, 3, 3} and
			// totalCount 5.
			position += counts[index];
		}

		this.totalCount = position;
	}

	@Override
	public Object[] getSections() {
		return this.sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if((section >= 0 && section < this.sections.length)) {
			return this.sectionPositions[section];
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if((position >= 0 && position < this.totalCount)) {
			int section = Arrays.binarySearch(this.sectionPositions, position);
			if(section < 0) {
				// When the position is not found, binarySearch returns -(insertion point) - 1, so
				// this gives the section starting before it; position 4 in {0, 3, 3} yields 2.
				section = -section - 2;
			}

			// Equal starts mark empty sections; moving to the last of them maps position 3 to
			// section 2, not to the empty section 1.
			while(section + 1 < this.sectionPositions.length && this.sectionPositions[section + 1] == position) {
				++section;
			}

			return section;
		}

		return -1;
	}
}
