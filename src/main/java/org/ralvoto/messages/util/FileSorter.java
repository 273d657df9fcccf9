package org.ralvoto.messages.util;

import java.util.Comparator;

import org.ralvoto.messages.contact.AttachmentInfo;

/**
 * Sorts file entries ascending by name (the title, ignoring case), type (the extension of the
 * path), size or date (the modification time). Equal keys fall back to the name.
 */
public final class FileSorter {

	private FileSortType sortType = FileSortType.name;

	public final void setSortType(FileSortType sortType) {
		this.sortType = sortType;
	}

	public final Comparator getComparator() {
		return new FileComparator(sortType);
	}

	static final class FileComparator implements Comparator {
		private final FileSortType sortType;

		FileComparator(FileSortType sortType) {
			this.sortType = sortType;
		}

		public final int compare(Object a, Object b) {
			AttachmentInfo left = (AttachmentInfo) a;
			AttachmentInfo right = (AttachmentInfo) b;
			int result = 0;
			switch (sortType) {
				case type:
					result = extension(left.getText()).compareToIgnoreCase(extension(right.getText()));
					break;
				case size:
					result = left.getSize() < right.getSize() ? -1 : (left.getSize() == right.getSize() ? 0 : 1);
					break;
				case date:
					result = left.getTimestamp() < right.getTimestamp() ? -1
							: (left.getTimestamp() == right.getTimestamp() ? 0 : 1);
					break;
				default:
					break;
			}
			if (result == 0) {
				result = text(left.getTitle()).compareToIgnoreCase(text(right.getTitle()));
			}
			return result;
		}

		private static String text(String s) {
			return s == null ? "" : s;
		}

		private static String extension(String path) {
			if (path == null) {
				return "";
			}
			int slash = path.lastIndexOf('/');
			int dot = path.lastIndexOf('.');
			return dot > slash ? path.substring(dot + 1) : "";
		}
	}
}
