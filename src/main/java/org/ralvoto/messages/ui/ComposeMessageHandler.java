/*
 * Dispatches what codes posted to the compose screen, acting on the activity returned by
 * getObject() and dropping every message once that is null. Each code selects one job: attaching a
 * shared Uri, rebuilding a draft from loaded PDU bodies, sending, validating or clearing
 * attachments, adding recipients, showing send results, sending a looked-up location, finishing a
 * voice recording or stopping playback. The location flow sets the static sendLocalMessageTag to
 * true around the send and clears it 3000 ms later.
 */
package org.ralvoto.messages.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.Toast;

import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.model.MediaInfo;
import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.model.TextPart;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages7.R;

final class ComposeMessageHandler extends ComposeBaseHelper {
    ComposeMessageHandler(ComposeMessageActivity activity, ComposeMessageActivity target) {
        super(target);
        this.cMA = activity;
    }

    @Override public final void handleMessage(Message msg) {
        ComposeMessageActivity classInstance = ((ComposeMessageActivity)this.getObject());
        if (classInstance != null) {
            switch (msg.what) {
            case 0: {
                Bundle bundle = msg.getData();
                // SendUriMessagesTask sends one of these per Uri; the "uri" entry is parsed and
                // attached, and a message without data is dropped.
                if (bundle != null) {
                    bundle.getString("type");
                    Uri uri = Uri.parse(bundle.getString("uri"));
                    classInstance.attachSharedUri(uri);
                }

                break;
            }
            // Posted by LoadAttachmentsTask once it has refilled pduBodies.
            case 1: { // 从草稿组合消息
                if (classInstance.mWorkingMessage.hasText()) {
                    classInstance.messageEditor.setText(classInstance.mWorkingMessage.getText());
                }
                classInstance.mWorkingMessage.resetState();
                classInstance.draftItems.clear();
                // For each slide of each body, a non-null image bitmap is added to draftItems and
                // as media, then any non-empty decoded text is added as a text item. For example,
                // a slide with both yields the bitmap first, then the string.
                for (int i = 0; i < classInstance.pduBodies.size(); ++i) {
                    PduBody body = (PduBody) classInstance.pduBodies.get(i);
                    for (int j = 0; j < body.size(); ++j) {
                        MediaInfo image = body.getSlide(j).getImage();
                        if (image != null) {
                            Bitmap bitmap = image.getBitmap();
                            if (bitmap != null) {
                                classInstance.draftItems.add(bitmap);
                                classInstance.mWorkingMessage.addMedia(image);
                            }
                        }

                        TextPart text = body.getSlide(j).getText();
                        if (text != null) {
                            String textContent = TextUtil.toText(text.getBytes());
                            if (textContent.length() > 0) {
                                classInstance.draftItems.add(textContent);
                                classInstance.mWorkingMessage.addTextMedia();
                            }
                        }
                    }
                }
                classInstance.restoringDraft = false;
                classInstance.insertForwardContent(classInstance.draftItems);
                break;
            }
            case 2: {
                // A send request is dropped when canSend() is false.
                if (classInstance.canSend()) {
                    classInstance.sendMessage();
                }
                break;
            }
            case 3:
            case 7:
            case 8:
            case 9: {
                // Codes 3, 7, 8 and 9 all re-validate the working message's attachments.
                RecipientValidator.validateAttachments(classInstance, classInstance.mWorkingMessage);
                break;
            }
            case 10: {
                classInstance.mWorkingMessage.setAttachment(0, null, false);
                break;
            }
            case 11: {
                // arg1 gives the shape of obj: 0 and 1 carry one String[] of recipients, and 2
                // carries a String[][] whose first two arrays are added in order. Any other arg1
                // adds nothing.
                switch (msg.arg1) {
                case 0: {
                    classInstance.addRecipients(((String[]) msg.obj));
                    break;
                }
                case 1: {
                    classInstance.addRecipients(((String[]) msg.obj));
                    break;
                }
                case 2: {
                    String[][] results = (String[][]) msg.obj;
                    classInstance.addRecipients(results[0]);
                    classInstance.addRecipients(results[1]);
                    break;
                }
                }
                break;
            }
            case 12: { // 更新发送状态
                SpannableString ss = (SpannableString) msg.obj;
                // arg1 carries the send result; obj is an optional SpannableString to show in the
                // editor.
                classInstance.updateSendResult(msg.arg1);
                if (ss != null) {
                    Editable editable = classInstance.messageEditor.getText();
                    // A newline separates the new text from existing content, so an editor holding
                    // "hi" becomes "hi", a newline, then the span; an empty editor gets the span
                    // alone.
                    if (editable.length() != 0) {
                        editable.append("\n");
                    }
                    editable.insert(editable.length(), ss);
                    classInstance.messageEditor.setSelection(editable.length());
                }
                break;
            }
            case 15: {
                classInstance.dismissLoadDialog();
                String location = (String)msg.obj;
                // Null or empty text means the lookup found nothing, and the only result is a
                // toast.
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(classInstance, classInstance.getResources().getString(R.string.em_no_location), Toast.LENGTH_LONG).show();
                } else {
                    classInstance.mWorkingMessage.setText((CharSequence) MessageUtils.appendUnknownLocation(classInstance, location));
                    // The static tag stays true for the send below and is cleared 3000 ms later by
                    // a ResetLocalMessageTagTask posted on this same handler.
                    ComposeMessageActivity.sendLocalMessageTag = true;
                    classInstance.sendMessage();
                    classInstance.mComposeMessageHandler.postDelayed(new ResetLocalMessageTagTask(this), 3000);
                }
                break;
            }
            case 101100: {
                // When recording finishes, the recorder's file path is inserted as a file span
                // into the editor, then the record image's click handler runs as a tap on it
                // would.
                String saveName = classInstance.recordEditText.getRecorderFilePath();
                MessageUtils.insertFileSpan(this.cMA, saveName, this.cMA.messageEditor);
                classInstance.onClick(classInstance.recordEditText.getImgRecord());
                break;
            }
            case 101101:
                // The player is fetched on first use, and it is stopped only if a clip is playing.
                if (classInstance.voicePlayer == null) {
                    classInstance.voicePlayer = VoicePlayer.getInstance(classInstance);
                }
                if (classInstance.voicePlayer.isPlaying()) {
                    classInstance.voicePlayer.stopPlayback();
                }
                break;
            case 16: {
                /**
                 * @note 定位 获取定位失败
                 */
                classInstance.dismissLoadDialog();
                Toast.makeText(classInstance, classInstance.getResources().getString(R.string.em_no_location), Toast.LENGTH_LONG).show();
                break;
            }
            case 17: {
                /*
                 * 提示定位权限
                 */
                classInstance.dismissLoadDialog();
                // The positive button opens location settings through
                // OpenLocationSettingsClickListener; the negative button is given no listener.
                DialogUtil.showDialog(classInstance, classInstance.getResources().getString(R.string.em_alert), classInstance.getResources().getString(R.string.em_no_location_dec),
                        R.string.em_set, new OpenLocationSettingsClickListener(this, classInstance), R.string.em_no, null);
                break;
            }
            default: {
                break;
            }
            }
        }
    }

    final ComposeMessageActivity cMA;
}
