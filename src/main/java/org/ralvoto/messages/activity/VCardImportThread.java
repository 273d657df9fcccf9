package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.ralvoto.messages.VCardImporter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Background task for caching the target vCard to the application's local directory
 * and preparing the import request for it.
 */
final class VCardImportThread extends Thread {

	private com.android.a.af vCardParser;
	private final Uri mSourceUri;
	final MePageActivity activity;
	/**
	 * Set by cancel(); run() checks it between steps and cacheVCard() checks it after each read.
	 */
	private boolean mCanceled;

	public VCardImportThread(MePageActivity mepageactivity, Uri sourceUri) {
		super();
		activity = mepageactivity;
		mSourceUri = sourceUri;
	}

	/**
	 * Copies the source into a private temp file, parses it as vCard 2.1 and then 3.0, and passes
	 * the result to the activity for import.
	 */
	public final void run() {

		try {
			Uri localDataUri;
			Context context;
			com.android.a.ap builder;

			if (mCanceled) {
				return;
			}

			context = activity;
			int count = 0;
			ContentResolver resolver = activity.getContentResolver();
			// Uses the first import_tmp_N.vcf not already on disk, so earlier cached files are
			// never overwritten.
			while (true) {
				String tmp_file = "import_tmp_" + count + ".vcf";
				if (!context.getFileStreamPath(tmp_file).exists()) {
					localDataUri = cacheVCard(mSourceUri, tmp_file);
					builder = null;
					// cacheVCard returns null only when canceled mid-copy; in either case nothing
					// is parsed.
					if (!mCanceled && localDataUri != null) {
						break;
					}
					return;
				}
				// Stops before count would pass Integer.MAX_VALUE.
				if (count == 0x7fffffff) {
					throw new RuntimeException("Exceeded cache limit");
				}
				count++;
			}

			String displayName = null;
			Cursor cursor = null;

			try {
				cursor = resolver.query(mSourceUri, new String[] { "_display_name" }, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					if (cursor.getCount() > 1) {
						Log.w("VCard", "Unexpected multiple rows: " + cursor.getCount());
					}
					int columnIndex = cursor.getColumnIndex("_display_name");
					if (columnIndex >= 0) {
						displayName = cursor.getString(columnIndex);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Falls back to the URI's last path segment when the provider gives no name.
			if (TextUtils.isEmpty(displayName)) {
				displayName = mSourceUri.getLastPathSegment();
			}

			try {
				ContentResolver resolver2 = activity.getContentResolver();
				boolean isV30 = false;
				int vcardType;
				InputStream inputstream = null;

				try {
					inputstream = resolver2.openInputStream(localDataUri);
					vCardParser = new com.android.a.ak();
					try {
						com.android.a.ac mEntryHandler = new com.android.a.ac();
						builder = new com.android.a.ap();
						vCardParser.a(mEntryHandler);
						vCardParser.a(builder);

						vCardParser.a(inputstream);
					} catch (com.android.a.a.g e) {
						// Not readable as vCard 2.1; retry with the vCard 3.0 parser.
						try {
							inputstream.close();
						} catch (IOException e1) {
							// do nothing
						}
						isV30 = true;
						// The first stream was read and closed, so the retry reopens the cached
						// copy from the start.
						inputstream = resolver2.openInputStream(localDataUri);
						vCardParser = new com.android.a.al();
						try {
							com.android.a.ac mEntryHandler = new com.android.a.ac();

							builder = new com.android.a.ap();
							vCardParser.a(mEntryHandler);
							vCardParser.a(builder);

							vCardParser.a(inputstream);
						} catch (com.android.a.a.g e1) {
							throw new com.android.a.a.b("vCard with unspported version.");
						}
					} finally {
						if (inputstream != null) {
							try {
								inputstream.close();
							} catch (IOException e) {
								// do nothing
							}
						}
					}
					// Type 2 marks a file read by the 3.0 parser, 1 a file read by the 2.1 parser.
					vcardType = isV30 ? 2 : 1;
				} catch (com.android.a.a.e e) {
					Log.e("VCard", "Nested Exception is found (it may be false-positive).");
					// The nested-exception case is treated as a 2.1 file and the import continues.
					vcardType = 1;
				}

				activity.cacheTaskCallback = new CacheTaskCallback(this);
				activity.vcardImporter = new VCardImporter(activity.context, activity.cacheTaskCallback,
						vcardType, localDataUri, builder.c(), builder.f());
			} catch (com.android.a.a.b e) {
				Log.e("VCard", "Maybe the file is in wrong format", e);
				return;
			} catch (IOException e) {
				Log.e("VCard", "Unexpected IOException", e);
				return;
			}

			// A cancel that arrives during parsing drops the request.
			if (!mCanceled) {
				if (vCardParser == null || activity.vcardImporter == null) {
					Log.w("VCard", "Empty import requests. Ignore it.");
					return;
				}
				activity.importVCard(activity.vcardImporter);
			}
		} catch (OutOfMemoryError e) {
			Log.e("VCard", "OutOfMemoryError occured during caching vCard");
			System.gc();
		} catch (IOException e) {
			Log.e("VCard", "IOException during caching vCard", e);
		}
	}

	private Uri cacheVCard(Uri sourceUri, String tmp_file) throws IOException {

		Context context = activity;
		ContentResolver resolver = context.getContentResolver();
		ReadableByteChannel src = null;
		WritableByteChannel dest = null;
		try {
			src = Channels.newChannel(resolver.openInputStream(sourceUri));
			Uri dataUri = Uri.parse(context.getFileStreamPath(tmp_file).toURI().toString());

			dest = context.openFileOutput(tmp_file, android.content.Context.MODE_PRIVATE).getChannel();
			ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
			while (src.read(buffer) != -1) {
				if (mCanceled) {
					Log.d("VCard", "Canceled during caching " + sourceUri);
					return null;
				}
				buffer.flip();
				dest.write(buffer);
				// compact() keeps any bytes a partial write left behind for the next round.
				buffer.compact();
			}
			// Writes out bytes still buffered after the end of the stream.
			buffer.flip();
			while (buffer.hasRemaining()) {
				dest.write(buffer);
			}

			return dataUri;
		} finally {

			if (src != null) {
				try {
					src.close();
				} catch (IOException e) {
					Log.w("VCard", "Failed to close inputChannel.");
				}
			}
			if (dest != null) {

				try {
					dest.close();
				} catch (IOException e) {
					Log.w("VCard", "Failed to close outputChannel");
				}
			}
		}

	}

	/**
	 * Sets the flag that run() and cacheVCard() poll, and calls a() on the current parser if one
	 * exists.
	 */
	public final void cancel() {
		mCanceled = true;
		if (vCardParser != null) {
			vCardParser.a();
		}
	}
}
