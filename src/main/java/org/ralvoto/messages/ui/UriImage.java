package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image given by its uri: its size is read without decoding the pixels.
 */
public final class UriImage {
    private final Context context;
    private final Uri uri;
    private int width;
    private int height;

    public UriImage(Context context, Uri uri) throws FileNotFoundException {
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;
        this.uri = uri;
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            this.width = options.outWidth;
            this.height = options.outHeight;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * JPEG bytes of the image scaled down to fit widthLimit x heightLimit and byteLimit, or null
     * when it cannot be decoded or made small enough.
     */
    byte[] getResizedImageData(int widthLimit, int heightLimit, int byteLimit) {
        int sampleSize = 1;
        while (this.width / sampleSize > widthLimit || this.height / sampleSize > heightLimit) {
            sampleSize *= 2;
        }
        InputStream input = null;
        try {
            for (int attempt = 0; attempt < 4; attempt++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                input = this.context.getContentResolver().openInputStream(this.uri);
                Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                input.close();
                input = null;
                if (bitmap == null) {
                    return null;
                }
                // Lower the quality first, then halve the size again.
                for (int quality = 80; quality >= 40; quality -= 20) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    if (out.size() <= byteLimit) {
                        bitmap.recycle();
                        return out.toByteArray();
                    }
                }
                bitmap.recycle();
                sampleSize *= 2;
            }
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            RecipientValidator.onOutOfMemory();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
