/*
 * WeakHandler tied to a RootCommentListItem that adds no message handling of its own.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

final class RootCommentHandler extends WeakHandler {

	RootCommentHandler(RootCommentListItem rootCommentListItem1) {
		super(rootCommentListItem1);
	}
}
