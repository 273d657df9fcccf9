/*
 * Declares an empty final class with no fields or methods.
 */
package org.ralvoto.about;

public final class PlaceholderStub {
	
}
