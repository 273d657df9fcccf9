/*
 * Applies results to CommentListActivity on the handler's thread: a message's what value selects
 * one UI update, and the handler reads the activity's fields to carry it out. The activity is held
 * weakly through WeakHandler and fetched again for each message. Several codes only show a toast
 * and close the loading window or dialog. Code 0 refreshes the list and schedules a scroll to the
 * selected row, and code 100 rewrites one comment in the shared static comments list.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class CommentListHandler extends WeakHandler {
    public CommentListHandler(final CommentListActivity activity) {
        super(activity);
    }

    @Override
    public final void handleMessage(final Message msg) {
        // As in the other handlers in this package, the result is null-checked, so a message
        // delivered after the activity is collected is dropped.
        final CommentListActivity context = (CommentListActivity) this.getObject();
        if (context == null) {
            return;
        }

        switch (msg.what) {
        // The bundle's position is shifted by one before onItemClick, so a bundle position of 0
        // arrives as position 1.
        case 100101:
            DebugLog.log("tkm", "-----comment------onitem click");
            if (msg.getData() != null) {
                context.onItemClick(null, null, msg.getData().getInt("position") + 1, 0);
                DebugLog.log("tkm", "-------position" + (msg.getData().getInt("position") + 1));
            }
            break;
        case 1:
            context.headAvatarView.setImageBitmap(context.placeholderBitmap);
            context.headAvatarView.setOnClickListener(context);
            break;

        case 2:
            context.nicknameView.setText(context.nickname);
            context.editText.setHint(context.defaultReplyHint);
            break;

        case 3:
            // Both icon sizes share these params: only width and height change below, and the 10dp
            // right margin holds in both cases.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, MessageUtils2.dpToPx(context, 10), 0);

            // When fileExists, the label reads the file name with its formatted size in brackets;
            // otherwise a deleted-file text takes its place.
            if (context.fileExists) {
                context.locationView.setText(context.fileName + " (" + MessageUtils.formatFileSize(context.fileSize) + ")");
            } else {
                context.locationView.setText(context.getApplicationContext().getString(R.string.em_file_has_deleted));
            }

            // With no thumbnail the icon is 40dp and shows a drawable chosen by revelationType;
            // with one it is 80dp and shows the bitmap itself.
            if (context.thumbnailBitmap == null) {
                lp.width = MessageUtils2.dpToPx(context, 40);
                lp.height = MessageUtils2.dpToPx(context, 40);
                context.locationIcon.setLayoutParams(lp);
                context.locationIcon.setImageResource(MessageUtils2.getFileTypeDrawable(context.revelationType));
            } else {
                lp.width = MessageUtils2.dpToPx(context, 80);
                lp.height = MessageUtils2.dpToPx(context, 80);
                context.locationIcon.setLayoutParams(lp);
                context.locationIcon.setImageBitmap(context.thumbnailBitmap);
            }
            context.locationIcon.setOnClickListener(context);

            break;

        case 5:
            // Resets the reply box: the text is cleared, the hint becomes replyHint, and a
            // LengthFilter caps input at 140 characters, replacing any filters set before.
            context.editText.setText("");
            context.editText.setHint(context.replyHint);
            context.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
            context.actionButton.setImageResource(R.drawable.action_agree);
            break;

        case 6:
            Toast.makeText(context.context, R.string.em_pub_revelation_error, Toast.LENGTH_SHORT).show();
            context.dismissLoadingWindow();
            break;

        case 7:
            Toast.makeText(context.context, R.string.em_toast_low_version, Toast.LENGTH_SHORT).show();
            context.dismissLoadingWindow();
            context.finish();
            break;

        case 0:
            // Counts are refreshed before notifyDataSetChanged, so the redraw uses them. The
            // scroll to selectedPosition is posted as a task through the static commentHandler
            // rather than run inline.
            CommentListActivity.refreshActionCounts(context);
            context.adapter.notifyDataSetChanged();
            context.dismissLoadingWindow();
            CommentListActivity.commentHandler.postAtTime(new ScrollToSelectionRunnable(this, context), 50);
            break;

        case 4:
            context.bindRevelationContent();
            break;

        case 101100:
            // Inserts the recorder's file path from recordEditText into editText as a span.
            String recordFilePath = context.recordEditText.getRecorderFilePath();
            MessageUtils.insertFileSpan(context.context, recordFilePath, context.editText);
            break;

        case 100:
            if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                context.loadingDialog.dismiss();
            }
            // selectedIndex must be a valid index into CommentListActivity.comments; the comment
            // at that index takes newbody as its text, is marked shielded, and the list redraws.
            String newbody = msg.getData().getString("newbody");
            Comment c = (Comment) CommentListActivity.comments.get(context.selectedIndex);
            c.commentBody = newbody;
            c.setShielded(true);
            context.adapter.notifyDataSetChanged();
            break;
        // Codes 101 and 104 give the same toast and dismissal, as do codes 102 and 105.
        case 101:
            Toast.makeText(context.context, R.string.em_modify_revelation_error, Toast.LENGTH_SHORT).show();

            if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                context.loadingDialog.dismiss();
            }
            break;
        case 102:
            Toast.makeText(context.context, R.string.em_toast_low_version, Toast.LENGTH_SHORT).show();

            if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                context.loadingDialog.dismiss();
            }
            break;
        case 103:
            if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                context.loadingDialog.dismiss();
            }
            // The revelation body becomes newbody and is bound again; locationView then shows the
            // body, overwriting any file label that code 3 set.
            context.revelationBody = msg.getData().getString("newbody");
            context.bindRevelationContent();
            context.locationView.setText(context.revelationBody);
            break;
        case 104:
            Toast.makeText(context.context, R.string.em_modify_revelation_error, Toast.LENGTH_SHORT).show();

            if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                context.loadingDialog.dismiss();
            }
            break;
        case 105:
            Toast.makeText(context.context, R.string.em_toast_low_version, Toast.LENGTH_SHORT).show();

            if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                context.loadingDialog.dismiss();
            }
            break;
        // Unknown codes are ignored.
        default:
            break;
        }
    }
}
