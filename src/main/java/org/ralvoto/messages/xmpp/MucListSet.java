/*
 * Holds four raw ArrayLists behind getters only. The fields are package-private, so each getter
 * returns null until same-package code assigns it.
 */
package org.ralvoto.messages.xmpp;

import java.util.ArrayList;

public final class MucListSet {

	ArrayList firstList;
	ArrayList secondList;
	ArrayList thirdList;
	ArrayList fourthList;

	public final ArrayList getFirstList() {
		return firstList;
	}

	public final ArrayList getSecondList() {
		return secondList;
	}

	public final ArrayList getThirdList() {
		return thirdList;
	}

	public final ArrayList getFourthList() {
		return fourthList;
	}
}
