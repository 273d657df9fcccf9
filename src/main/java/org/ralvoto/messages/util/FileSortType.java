package org.ralvoto.messages.util;

/**
 * The key a file list is sorted by.
 */
public enum FileSortType {
	name, type, size, date
}
