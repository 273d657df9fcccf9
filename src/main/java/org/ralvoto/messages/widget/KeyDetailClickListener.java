/*
 * On click, opens MyKeyDetailActivity with a public key ring URI built from the item's endTime as
 * master key id, and with the item's label as the "name" extra.
 */
package org.ralvoto.messages.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.ralvoto.messages.activity.MyKeyDetailActivity;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.provider.KeychainContract;

final class KeyDetailClickListener implements View.OnClickListener {
	final FmContactDetailItemView view;
	final SpanInfo item;

	KeyDetailClickListener(FmContactDetailItemView view, SpanInfo item) {
		this.view = view;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		// The view's context must be an Activity, because the launch uses startActivityForResult
		// with request code 7, which the receiving onActivityResult must match.
		Intent intent = new Intent(this.view.context, MyKeyDetailActivity.class);
		Uri uri = KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(this.item.endTime));
		intent.setData(uri);
		intent.putExtra("name", this.item.label);
		((Activity) this.view.context).startActivityForResult(intent, 7);
	}
}
