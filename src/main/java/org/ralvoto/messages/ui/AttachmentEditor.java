/*
 * Shows the attachment area of a message being composed, choosing a layout from the attachment's
 * content and the screen orientation. update hides the previous layout, then inflates or finds
 * either a slideshow layout or a single image, video or audio layout. It wires the layout's
 * buttons to AttachmentClickListener with numeric action codes and hands the layout to a thumbnail
 * presenter. canSend and sendButton together keep the slideshow send button enabled only when
 * sending is allowed.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages7.R;

public class AttachmentEditor extends LinearLayout {
    
    /**
     * Kept across update calls so a presenter for the same slideshow can be reused rather than
     * recreated.
     */
    private BasePresenter thumbnailPresenter;
    /**
     * The layout currently shown. hideView relies on it to hide the old layout before update picks
     * a new one.
     */
    private SlideDisplay attachmentView;
    private Button sendButton;
    private final Context context;
    private org.ralvoto.messages.model.PduBody slideshow;
    /**
     * Starts false, so the send button is disabled until setCanSend(true) is called.
     */
    private boolean canSend;
    Handler handler;

    public AttachmentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public void update(org.ralvoto.messages.voice.TextUtil textUtil) {
        // Hiding first means that switching, say, from an image to a video leaves only the new
        // layout visible.
        hideView();
        attachmentView = null;
        
        // Without a slideshow, every layout stays hidden and the presenter is left untouched.
        if (textUtil.hasSlideshow()) {
            
            slideshow = textUtil.getSlideshow();
            
            int orientation = context.getResources().getConfiguration().orientation;
            // Each orientation has its own stub and view ids, so the same attachment uses separate
            // layouts in portrait and landscape.
            boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;

            // More than one slide uses the slideshow layout; exactly one slide uses a layout
            // chosen by its media type.
            if (slideshow.size() > 1) {
                int stub_id, view_id;

                stub_id = isPortrait ? R.id.slideshow_attachment_view_portrait_stub
                        : R.id.slideshow_attachment_view_landscape_stub;
                view_id = isPortrait ? R.id.slideshow_attachment_view_portrait
                        : R.id.slideshow_attachment_view_landscape;

                View view;
                view = findOrInflateView(stub_id, view_id);

                LinearLayout slideshowView = (LinearLayout) view;
                slideshowView.setVisibility(VISIBLE);

                Button editButton = (Button) slideshowView.findViewById(R.id.edit_slideshow_button);
                sendButton = (Button) slideshowView.findViewById(R.id.send_slideshow_button);
                // Applies the current canSend to the button just found, so a value set earlier
                // takes effect now.
                updateSendButton();
                TextView viewButton = (TextView) slideshowView.findViewById(R.id.play_slideshow_button);
                // Action codes passed to the listener: 1 edit, 2 send, 3 play.
                editButton.setOnClickListener(new AttachmentClickListener(this, 1));
                sendButton.setOnClickListener(new AttachmentClickListener(this, 2));
                viewButton.setOnClickListener(new AttachmentClickListener(this, 3));

                attachmentView = (SlideDisplay) slideshowView;
            }
            else {

                org.ralvoto.messages.model.SlideModel slide = slideshow.getSlide(0);

                int stub_id, view_id, more_id, replace_id;

                // Image is checked before video and audio, so a slide with both image and audio
                // shows the image layout.
                if (slide.hasImage()) {
                    stub_id = isPortrait ? R.id.image_attachment_view_portrait_stub
                            : R.id.image_attachment_view_landscape_stub;
                    view_id = isPortrait ? R.id.image_attachment_view_portrait
                            : R.id.image_attachment_view_landscape;
                    more_id = R.id.view_image_button;
                    replace_id = R.id.replace_image_button;
                    // Image uses view code 9 and replace code 4. The remove button gets code 10
                    // for every media type.
                    attachmentView = inflateAttachmentLayout(stub_id, view_id, more_id, replace_id, R.id.remove_image_button,
                            9, 4);
                }
                else if (slide.hasVideo()) {
                    stub_id = isPortrait ? R.id.video_attachment_view_portrait_stub 
                            : R.id.video_attachment_view_landscape_stub;
                    view_id = isPortrait ? R.id.video_attachment_view_portrait
                            : R.id.video_attachment_view_landscape;
                    more_id = R.id.view_video_button;
                    replace_id = R.id.replace_video_button;
                    attachmentView = inflateAttachmentLayout(stub_id, view_id, R.id.view_video_button, replace_id, R.id.remove_video_button,
                            7, 5);
                }
                else if (slide.hasAudio()) {
                    stub_id = isPortrait ? R.id.audio_attachment_view_portrait_stub
                            : R.id.audio_attachment_view_landscape_stub;
                    view_id = isPortrait ? R.id.audio_attachment_view_portrait
                            : R.id.audio_attachment_view_landscape;
                    more_id = R.id.play_audio_button;
                    replace_id = R.id.replace_audio_button;

                    attachmentView = inflateAttachmentLayout(stub_id, view_id, more_id, replace_id, R.id.remove_audio_button,
                            8, 6);
                }
                else {
                    // A single slide with no image, video or audio is rejected with an exception.
                    throw new IllegalArgumentException();
                }
            }

            // A presenter for the same model is reused with the new view
            if (thumbnailPresenter == null || !slideshow.equals(thumbnailPresenter.getModel())) {
                thumbnailPresenter = ThumbnailPresenterFactory.createPresenter("MmsThumbnailPresenter", context, attachmentView, slideshow);
            }
            else {
                thumbnailPresenter.setView(attachmentView);
            }
            // present runs on both paths, so the current view always shows the current slideshow.
            thumbnailPresenter.present(null);
        }
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public void setCanSend(boolean canSend) {
        // Only a change triggers a button update. The value is stored even before any button
        // exists, and update applies it later.
        if(this.canSend != canSend) {
            this.canSend = canSend;
            updateSendButton();
        }
    }
    
    private void updateSendButton(){
        // sendButton stays null until a slideshow layout has been shown.
        if(sendButton != null){
            sendButton.setEnabled(canSend);
            sendButton.setFocusable(canSend);
        }
    }
    
    public void hideView(){
        if(attachmentView != null){
            ((View) attachmentView).setVisibility(View.GONE);
        }
    }
    
    private View findOrInflateView(int stub_id, int view_id) {
        View view;
        // A ViewStub inflates only once and is replaced by its layout. On later calls the inflated
        // view is found directly by view_id, and the stub lookup is skipped.
        view = findViewById(view_id);
        if (view == null) {
            ViewStub stub = (ViewStub) findViewById(stub_id);
            view = stub.inflate();
        }
        return view;
    }

    /**
     * view_button and replace_button are the action codes for the view and replace buttons; the
     * remove button always uses code 10.
     */
    private SlideDisplay inflateAttachmentLayout(int stubId,  int viewId,
            int view_button_id,int replace_button_id,int remove_button_id,
            int view_button, int replace_button) {
        View view = findOrInflateView(stubId, viewId);
        LinearLayout layout = (LinearLayout) view;
        layout.setVisibility(View.VISIBLE);

        Button viewButton = (Button) layout.findViewById(view_button_id);
        Button replaceButton = (Button) layout.findViewById(replace_button_id);
        Button removeButton = (Button) layout.findViewById(remove_button_id);
        viewButton.setOnClickListener(new AttachmentClickListener(this, view_button));
        replaceButton.setOnClickListener(new AttachmentClickListener(this, replace_button));
        removeButton.setOnClickListener(new AttachmentClickListener(this, 10));
        return (SlideDisplay) layout;
    }
    
}
