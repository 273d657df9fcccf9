/*
 * Declares an empty public interface with no methods or constants.
 */
package mobi.ralvoto.emoji.widget;

public interface ColorResources {
}
