package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.xmpp.MucItemAction;
import org.ralvoto.messages7.R;

/**
 * Adds the new gift with the chosen icon and the typed price.
 */
final class GiftAddClickListener implements View.OnClickListener {
    final RalvotoShopManageActivity activity;

    GiftAddClickListener(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String priceText = activity.priceInput.getText().toString().trim();
        if (TextUtils.isEmpty(priceText)) {
            return;
        }
        int price;
        try {
            price = Integer.parseInt(priceText);
        } catch (NumberFormatException e) {
            Toast.makeText(activity, R.string.em_price, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle data = new Bundle();
        data.putString("tip", activity.getResources().getString(R.string.em_loading_wait));
        Message msg = new Message();
        msg.what = RalvotoShopManageActivity.START_LOADING_PROGRESS;
        msg.setData(data);
        activity.handler.sendMessage(msg);
        MessageTasks.sendCommand(activity.handler, activity.context, MucItemAction.ADD,
                activity.iconText.getText().toString(), price);
        activity.priceInput.setText("");
    }
}
