/*
 * Shows a thumbnail for the first slide of a slideshow model. present resets the display and then
 * takes the first match in the order image, video, audio: images and videos load asynchronously
 * through a ThumbnailLoadCallback bound to this presenter, with the returned Cancelable kept in
 * loadTask, while audio is handed straight to the display.
 */
package org.ralvoto.messages.ui;

import android.content.Context;

import org.ralvoto.messages.model.AudioModel;
import org.ralvoto.messages.model.Model;
import org.ralvoto.messages.model.SlideModel;
import org.ralvoto.messages.model.SlideshowModel;
import org.ralvoto.messages.util.LoadCallback;
import org.ralvoto.messages.util.Cancelable;

public class MmsThumbnailPresenter extends BasePresenter {
    /**
     * Observer passed to the most recent present call.
     */
    LoadCallback model2;
    Cancelable loadTask;

    private final LoadCallback modelListener = new ThumbnailLoadCallback(this);

    public MmsThumbnailPresenter(Context context, Resettable view, Model model) {
        super(context, view, model);
    }

    @Override
    public void present(LoadCallback modelChangedObserver2) {
        model2 = modelChangedObserver2;

        SlideshowModel pbModel = (SlideshowModel) model;
        // Only slide 0 is used; a missing slide leaves the display untouched, without even a
        // reset.
        SlideModel part = pbModel.getSlide(0);

        if (part != null) {
            SlideDisplay display = (SlideDisplay) view;
            display.reset();
            if (part.hasImage()) {
                // if the slide has an image
                loadTask = part.getImage().load(modelListener);
            } else if (part.hasVideo()) {
                // if the slide has a video
                loadTask = part.getVideo().load(modelListener);
            } else if (part.hasAudio()) {
                // if the slide has audio
                AudioModel audio = part.getAudio();
                display.setAudio(audio.getUri(), audio.getName(), audio.getExtras());
            }
        }
    }

    @Override
    public void onModelChanged(Model model2, boolean dataChanged) {
    }

    @Override
    public void cancelBackgroundLoading() {
    }

}
