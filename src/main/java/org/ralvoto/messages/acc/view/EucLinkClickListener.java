/*
 * Click handler that holds a list item, a VoicePlayer and a string given at construction; each
 * click hands the same player and string back to that item, so every view needs its own instance
 * for its own text.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

import org.ralvoto.messages.voice.VoicePlayer;

/**
 * Passes the stored VoicePlayer and text on to toggleVoicePlayback.
 */
final class EucLinkClickListener implements View.OnClickListener {
	final EucMessageListItem item;

    EucLinkClickListener(
    		EucMessageListItem eucmessagelistitem, 
    		VoicePlayer voiceplayer, 
    		String s
    )
    {
        item = eucmessagelistitem;
        user = voiceplayer;
        text = s;
    }

    @Override
	public final void onClick(View view)
    {
        item.toggleVoicePlayback(user, text);
    }

    final VoicePlayer user;
    final String text;
}
