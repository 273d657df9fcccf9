/*
 * Binds a voice player and a string at construction. On each tap it passes both unchanged to the
 * owning item's playVoice, so every tap on this listener uses the same pair.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

import org.ralvoto.messages.voice.VoicePlayer;

final class PrivateItemClickListener implements View.OnClickListener
{

    PrivateItemClickListener(AccPrivateMessageListItem item, VoicePlayer player, String s)
    {
        owner = item;
        voicePlayer = player;
        value = s;
    }

    public final void onClick(View view)
    {
        owner.playVoice(voicePlayer, value);
    }

    final AccPrivateMessageListItem owner;
    final String value;
    final VoicePlayer voicePlayer;
}
