package mobi.ralvoto.guide;

import mobi.ralvoto.res.R;

/**
 * Colours of the guide screen.
 */
final class GuideColors {
    static final int percentTextColor = R.color.guide_percent_text;
}
