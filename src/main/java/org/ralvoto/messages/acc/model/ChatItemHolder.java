/*
 * Mutable holder for one chat list row: it keeps the row's container and two text views next to
 * its text, fragment, name, size, timestamp, state and selection flag. It has no logic beyond
 * reading and writing those fields.
 */
package org.ralvoto.messages.acc.model;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ChatItemHolder {

	private LinearLayout container;
	private TextView titleView;
	private TextView detailView;
	private String text;
	private Fragment fragment;
	private String name;
	private long size;
	private long timestamp;
	private int state;
	/**
	 * selected is a boxed Boolean that starts at false; setSelected accepts null, and a caller
	 * unboxing getSelected's result would then get a NullPointerException.
	 */
	private Boolean selected = false;
	
	public final void setSelected(Boolean selected) {
		this.selected = selected;
	}
	public final Boolean getSelected() {
		return this.selected;
	}
	public final long getSize() {
		return size;
	}

	/**
	 * size and timestamp are plain longs with no range check, so both read 0 until set.
	 */
	public final void setSize(long size) {
		this.size = size;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final Fragment getFragment() {
		return fragment;
	}

	public final void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final TextView getTitleView() {
		return titleView;
	}

	public final void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public final TextView getDetailView() {
		return detailView;
	}

	public final void setDetailView(TextView detailView) {
		this.detailView = detailView;
	}

	public final void setContainer(LinearLayout container2) {
		this.container = container2;
	}
	

}
