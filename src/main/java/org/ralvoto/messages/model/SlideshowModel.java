package org.ralvoto.messages.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of a multimedia message in order.
 */
public class SlideshowModel extends Model {
    private final List slides = new ArrayList();

    public int size() {
        return slides.size();
    }

    public SlideModel getSlide(int index) {
        if (index < 0 || index >= slides.size()) {
            return null;
        }
        return (SlideModel) slides.get(index);
    }

    public void add(SlideModel slide) {
        slides.add(slide);
        notifyModelChanged(true);
    }
}
