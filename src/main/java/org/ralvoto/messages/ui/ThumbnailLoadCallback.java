package org.ralvoto.messages.ui;

import org.ralvoto.messages.util.LoadCallback;
import org.ralvoto.messages.util.ThumbnailResult;

/**
 * Thumbnail of the first slide, loaded for MmsThumbnailPresenter: it goes to the caller's
 * callback, or straight to the presenter's view when there is none. Failures are dropped.
 */
final class ThumbnailLoadCallback implements LoadCallback {
    final MmsThumbnailPresenter presenter;

    ThumbnailLoadCallback(MmsThumbnailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        if (error != null || result == null) {
            return;
        }
        if (this.presenter.model2 != null) {
            this.presenter.model2.onResult(result, null);
            return;
        }
        ThumbnailResult thumbnail = (ThumbnailResult) result;
        SlideDisplay view = (SlideDisplay) this.presenter.getView();
        if (thumbnail.isVideo) {
            view.setVideoThumbnail(null, thumbnail.drawable);
        } else {
            view.setImage(null, thumbnail.drawable);
        }
    }
}
