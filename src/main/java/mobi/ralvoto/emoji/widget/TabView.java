package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image tab that knows its owning indicator and its position, which the package sets in index.
 */
final class TabView extends ImageView {

  /**
   * Instantiates a new tab view.
   *
   * @param paletteImageView
   *            the indicator that owns this tab
   * @param contextIn
   *            the context in
   */
  public TabView(final TabPageIndicator paletteImageView, final Context contextIn) {
    super(contextIn, null);
    // The indicator is fixed for the lifetime of the view.
    this.indicator = paletteImageView;
  }

  /** The index. */
  int index;

  /** The indicator. */
  final TabPageIndicator indicator;

  /**
   * Gets the index.
   *
   * @return the index
   */
  public final int getIndex() {
    return index;
  }

}
