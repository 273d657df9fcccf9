/*
 * Turns messages posted to this handler into UI actions on AccActivity, and only while getObject
 * still returns the activity. Each msg.what code selects one reaction. The codes cover location
 * results, sending a recorded file, stopping voice playback, scrolling the tab strip, refreshing
 * tabs and members, alerts, finishing the activity and drawer control. Cases read activity fields
 * such as pages, currentTab, members and lAdapter directly, so those fields must be set up before
 * matching messages arrive.
 */
package org.ralvoto.messages.account;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import cn.belrotor.ioslikeui.display.WeakHandler;
import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.acc.chat.RevelationFragment;
import org.ralvoto.messages.acc.model.ChatItemHolder;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages7.R;

final class AccActivityHandler extends WeakHandler {

    public AccActivityHandler(AccActivity activity) {
        super(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        // When getObject returns null, the message is dropped without any action.
        AccActivity activity = (AccActivity) getObject();

        if (activity != null) {
            switch (msg.what) {
            // The loading dialog is dismissed first. An empty or null location string shows the
            // no-location toast, and any other value is formatted by
            // MessageUtils.appendUnknownLocation and sent as a local message.
            case 15:
                AccActivity.dismissLoadDialog(activity);

                String location = (String) msg.obj;

                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(activity.context.getApplicationContext(),
                            activity.getResources().getString(R.string.em_no_location),
                            Toast.LENGTH_LONG).show();
                } else {
                    activity.sendLocalMessage(MessageUtils.appendUnknownLocation(activity, location));
                }

                break;

            // Shows the same no-location toast as case 15, but with activity.context rather than
            // the application context.
            case 16:
                AccActivity.dismissLoadDialog(activity);

                Toast.makeText(activity.context, activity.getResources().getString(R.string.em_no_location),
                        Toast.LENGTH_LONG).show();

                break;

            case 17:
                AccActivity.dismissLoadDialog(activity);

                // The set button gets a LocationSettingsClickListener that opens location
                // settings, and the no button gets no listener.
                DialogUtil.showDialog(activity, activity.getResources().getString(R.string.em_alert),
                        activity.getResources().getString(R.string.em_no_location_dec),
                        R.string.em_set, new LocationSettingsClickListener(this, activity),
                        R.string.em_no, null);

                break;

            case 101100:
                // The recorded file path is inserted as a span into messageInput. A
                // RevelationFragment tab then publishes the path, and any other tab sends the
                // input text. The input is cleared in both branches.
                String filePath = activity.messageEditor.getRecorderFilePath();

                MessageUtils.insertFileSpan(activity.context, filePath, activity.messageInput);
                Fragment f = activity.pages.get(activity.currentTab).getFragment();

                if (f instanceof RevelationFragment) {
                    ((RevelationFragment) f).publishText(filePath);
                } else {
                    activity.sendMessage(activity.messageInput.getText());
                }

                activity.messageInput.setText("");

                break;

            case 101101:
                // Creates the player lazily from the application context, then stops it only if it
                // is playing.
                if (activity.voicePlayer == null) {
                    activity.voicePlayer = VoicePlayer.getInstance(activity.context.getApplicationContext());
                }

                if (activity.voicePlayer.isPlaying()) {
                    activity.voicePlayer.stopPlayback();
                }

                break;

            case 109:
                activity.updateTabSelection(msg.arg1);
                // For arg1 greater than 1 the target x is tabWidth times (arg1 - 1), for example
                // arg1 3 with tabWidth 100 gives 200. For arg1 0 or 1 the target is -tabWidth.
                activity.tabScrollView.smoothScrollTo((msg.arg1 > 1 ? activity.tabWidth * msg.arg1 : 0) - activity.tabWidth , 0);

                break;

            case 104:
                activity.doDisable(msg);

                break;

            case 103:
                activity.doPrivate(msg);

                break;

            case 106:
                activity.doDelete(msg);

                break;
            case 107:
                // Sets tab arg1's title only when both the holder and the name are non-null, and
                // refreshes the member list in every case.
                String sName = (String)msg.obj;
                ChatItemHolder holder = activity.pages.get(msg.arg1);

                if (holder != null) {
                    if (sName != null) {
                        holder.getTitleView().setText(sName);
                    }
                }

                activity.lAdapter.notifyDataSetChanged();

                break;

            case 108:
                // String.valueOf turns a null obj into the text "null" before it is shown, and
                // then the activity finishes.
                activity.showErrowMessages(String.valueOf(msg.obj));
                activity.finish();
                break;

            case 110:
                String host = (String) msg.obj;

                // The yes button uses NoOpClickListener, whose onClick does nothing.
                MessageUtils.showDialog(activity, activity.getResources().getString(R.string.em_alert), host,
                        R.string.em_yes, new NoOpClickListener(this), 0, null);

                break;
            case 112:
                activity.drawer.closeDrawers();

                break;
            case 113:
                // Replaces the whole member list with the list in msg.obj and refreshes the
                // adapter while holding this handler's lock.
                synchronized (this) {
                    activity.members.clear();
                    activity.members.addAll((ArrayList) msg.obj);
                    activity.lAdapter.notifyDataSetChanged();
                }

                break;

            case 105:
                // Reads "nickname" from the data bundle. Only a non-empty nickname closes the
                // drawer, switches to page index 1 and passes the name to addAtString.
                String nickname = msg.getData().getString("nickname");

                if (!TextUtils.isEmpty(nickname)) {
                    activity.drawer.closeDrawers();
                    activity.switchFragmentPage(activity.pages.get(1));
                    activity.addAtString(nickname);
                }

                break;

            default:
                break;

            }
        }
    }
}
