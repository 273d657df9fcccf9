/*
 * Routes clicks on the settings-screen rows, by view ID, to the held MePageSettingActivity. Some
 * rows call its instance or static helpers, and others start activities directly. The head layout
 * and the private safe box start activities for a result, with request codes 1 and 110, so their
 * replies return to that activity's onActivityResult. Clicks on unknown IDs do nothing.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class MePageSettingClickListener implements
        android.view.View.OnClickListener {

    final MePageSettingActivity ctx;

    MePageSettingClickListener(MePageSettingActivity activity) {
        ctx = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_item_coins:
            ctx.doMyCoins();
            break;
        case R.id.setting_item_cloudfiles:
            MePageSettingActivity.openCloudFiles(ctx);
            break;
        case R.id.setting_item_localfiles:
            MePageSettingActivity.openLocalFiles(ctx);
            break;
        case R.id.settings_head_layout:
            Intent intent = new Intent(ctx, MePageActivity.class);
            ctx.startActivityForResult(intent, 1);
            break;
        case R.id.setting_item:
            Intent newIntent = new Intent(ctx, SettingActivity.class);
            ctx.startActivity(newIntent);
            break;
        case R.id.setting_item_notes:
            // The notes, diaries, cashes and help rows all go through doAction, each with its own
            // number from MessageUtils2.
            ctx.doAction(MessageUtils2.notesNumber);
            break;
        case R.id.setting_item_diaries:
            ctx.doAction(MessageUtils2.diaryNumber);
            break;
        case R.id.setting_item_cashes:
            ctx.doAction(MessageUtils2.cashesNumber);
            break;
        case R.id.setting_item_keyring:
            MePageSettingActivity.openKeyring(ctx);
            break;
        case R.id.setting_item_private_safe_box:
            // The safe box opens only when getEncryptedDir returns a directory; otherwise a long
            // toast shows the encrypt-failed text and nothing starts.
            File encryptedDir = MessageUtils2.getEncryptedDir();
            if(encryptedDir != null) {
            	Intent localIntent = new Intent();
                // The directory is passed as a file URI with a wildcard MIME type, plus extras
                // keyed intentFromKey and title_id that carry the caller constant and the title
                // string resource ID.
                localIntent.setDataAndType(Uri.fromFile(encryptedDir), "*/*");
                localIntent.putExtra("intentFromKey",MyLocalFilesActivity.INTENT_FROM_MEPAGESETTINGS_ACTIVITY);
                localIntent.putExtra("title_id",R.string.em_my_private_safe_box);
                localIntent.setClass(ctx, MyFilesActivity.class);
                ctx.startActivityForResult(localIntent,110);
            } else {
            	Toast.makeText(ctx.getApplicationContext(), ctx.getApplicationContext().getResources().getString(R.string.em_toast_pgp_encrypt_failed), Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.setting_item_help:
            ctx.doAction(MessageUtils2.robotNumber);
            break;
        default:
            break;
        }
    }

}
