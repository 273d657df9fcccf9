/*
 * Drives picking a square image for the owning activity, either from the camera or from the app's
 * local image browser, then cropping it with the platform crop intent or with FmCropActivity. Each
 * step starts an activity for result with its own request code: 100 for the camera, 102 for local
 * images, 103 for the custom crop and 104 for the system crop. onActivityResult takes a returned
 * intent plus a flag saying whether it came from the camera. The source image is usually copied to
 * cropOutputPath first, and cropUri, pendingPhoto and cropSize carry state between calls. The
 * activity is held weakly, so every method does nothing once it is gone.
 */
package org.ralvoto.messages.acc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ralvoto.messages.activity.FmCropActivity;
import org.ralvoto.messages.activity.MyLocalFilesActivity;
import org.ralvoto.messages.activity.MyLocalImageGroupFilesActivity;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class ImagePicker {

    // External sdcard location
    private static final File cameraDir = new File(
            Environment.getExternalStorageDirectory() + "/ralvoto/Camera");
    /**
     * Static, so the path of the last photo requested by openCamera is shared by all instances and
     * outlives any single picker. openCropper reads it.
     */
    private static File pendingPhoto;
    // Weak reference to the owner activity
    private final WeakReference activityRef;
    /**
     * False by default, which selects FmCropActivity. When true, the platform crop intent is used
     * instead.
     */
    private boolean systemCrop;
    public String cropOutputPath;
    /**
     * Side length in pixels requested from the system crop. It stays 0 until setCropSize sets it
     * to 120.
     */
    private int cropSize;
    /**
     * Image the system crop reads. Below API 19, getResultBitmap decodes this URI's path.
     */
    private Uri cropUri;

    public ImagePicker(Activity activity) {
        this.activityRef = new WeakReference(activity);
        cropOutputPath = MessageUtils.getRalvotoDirectory("image")
                + "/CropTempPic.jpg";
    }

    public void setCropSize() {
        cropSize = 120;
    }

    public void useCustomCrop() {
        systemCrop = false;
    }

    /**
     * Names the capture IMG_ followed by the current time formatted as yyyyMMdd_HHmmss, so two
     * captures within the same second share one file name.
     */
    public void openCamera() {

        Activity activity = (Activity) this.activityRef.get();
        if (activity == null)
            return;

        try {
            cameraDir.mkdirs();
            File file = new File(cameraDir, new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
                    Locale.US).format(new Date(System
                    .currentTimeMillis())) + ".jpg");
            // Stored before the camera starts because the camera only writes into the given file,
            // and openCropper needs the path afterwards.
            pendingPhoto = file;

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    public void openCropper() {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null)
            return;

        Intent intent = new Intent(activity, FmCropActivity.class);

        // Nothing happens until openCamera has set pendingPhoto.
        if (pendingPhoto != null) {
            if (systemCrop) {
                cropUri = Uri.fromFile(pendingPhoto);
                startSystemCrop(cropUri, null);
            } else {
                intent.putExtra("bitmap_path", pendingPhoto.getPath());
                intent.putExtra("crop_shape", 1);
                intent.putExtra("croped_save_path", cropOutputPath);
                activity.startActivityForResult(intent, 103);
            }
        }
    }

    public Bitmap getCroppedBitmap() {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null)
            return null;

        // Decodes whatever the crop step saved at cropOutputPath.
        return MessageUtils2.decodeThumbnail(activity, cropOutputPath);

    }

    public void openLocalImages() {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null)
            return;

        try {
            Intent intent = new Intent(activity,
                    MyLocalImageGroupFilesActivity.class);
            intent.putExtra("intentFromKey",
                    MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
            activity.startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * fromCamera selects how data is read. The camera branch uses data.getData(). The other branch
     * reads the "pathes" and "uri_pathes" string lists returned by the local image browser.
     */
    public void onActivityResult(Intent data, boolean fromCamera) {
        Activity activity = (Activity) activityRef.get();
        if (activity == null)
            return;

        if (fromCamera) {
            if (systemCrop) {
                // From API 19 the returned URI goes straight to the crop, with cropOutputPath as
                // the output. Older versions resolve the URI to a file path, copy that file to
                // cropOutputPath and crop the copy in place.
                if (Build.VERSION.SDK_INT >= 19) {
                    cropUri = Uri.parse(data.getData().toString());
                    startSystemCrop(cropUri, Uri.parse(cropOutputPath));
                } else {
                    String path = getPathFromIntent(data);
                    copyFile(path, cropOutputPath);
                    cropUri = Uri.fromFile(new File(cropOutputPath));
                    startSystemCrop(cropUri, null);
                }
            } else {
                Intent intent = new Intent(activity, FmCropActivity.class);
                intent.putExtra("bitmap_path", getPathFromIntent(data));
                intent.putExtra("crop_shape", 1);
                intent.putExtra("croped_save_path", cropOutputPath);
                activity.startActivityForResult(intent, 103);
            }
        } else {
            ArrayList<String> pathes = data.getStringArrayListExtra("pathes");
            ArrayList<String> uri_pathes = data
                    .getStringArrayListExtra("uri_pathes");
            String select_photo_path = "";

            // The URI list takes precedence over the plain path list, and only the first selection
            // is used. pathes must be non-empty when no URIs are given.
            if (uri_pathes != null && uri_pathes.size() != 0) {
                select_photo_path = resolveUriPath(activity,
                        Uri.parse(uri_pathes.get(0)));
            } else {
                select_photo_path = pathes.get(0);
            }

            // The selection is copied into cropOutputPath so the crop works on a copy. If the
            // source file does not exist, copyFile leaves cropOutputPath as it was.
            copyFile(select_photo_path, cropOutputPath);
            cropUri = Uri.fromFile(new File(cropOutputPath));

            if (systemCrop) {
                if (Build.VERSION.SDK_INT >= 19) {
                    startSystemCrop(cropUri, Uri.parse(cropOutputPath));
                } else {
                    startSystemCrop(cropUri, null);
                }
            } else {
                Intent intent = new Intent(activity, FmCropActivity.class);
                intent.putExtra("bitmap_path", select_photo_path);
                intent.putExtra("crop_shape", 1);
                intent.putExtra("croped_save_path", cropOutputPath);
                activity.startActivityForResult(intent, 103);
            }
        }
    }

    /**
     * From API 19 this returns the URI string rather than a filesystem path. Below that it returns
     * the first row of the MediaStore DATA column, or null if the cursor has no row.
     */
    private String getPathFromIntent(Intent data) {
        Activity activity = (Activity) activityRef.get();
        if (activity == null)
            return null;

        String path = null;
        Uri uri = data.getData();

        if (Build.VERSION.SDK_INT >= 19) {
            path = uri.toString();
        } else {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.managedQuery(uri, proj, null, null,
                    null);

            if (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
            }
        }
        return path;
    }

    /**
     * A null desti makes the crop overwrite its source. The 1:1 aspect and equal outputX/outputY
     * request a cropSize square. return-data false makes the crop app write to the output URI
     * instead of returning a bitmap in the intent.
     */
    private void startSystemCrop(Uri source, Uri desti) {
        Activity activity = (Activity) activityRef.get();
        if (activity == null)
            return;

        if (desti == null) {
            desti = source;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("scale", true);
        intent.putExtra("output", desti);
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, 104);
    }

    /**
     * Reads the system crop result from where it was written: cropOutputPath from API 19,
     * otherwise the path of cropUri, which openCropper or onActivityResult must have set.
     */
    public Bitmap getResultBitmap() {
        Activity activity = (Activity) activityRef.get();
        if (activity == null)
            return null;

        Bitmap bitmap = null;

        if (Build.VERSION.SDK_INT >= 19) {
            bitmap = MessageUtils2.decodeThumbnail(activity, cropOutputPath);
        } else {
            bitmap = MessageUtils2.decodeThumbnail(activity, cropUri.getPath());
        }
        return bitmap;
    }

    /**
     * Returns a path only when the query yields exactly one row. For a content URI it is that
     * row's MediaStore DATA column, and for any other scheme it is the URI's own path. Otherwise
     * it returns null.
     */
    private static String resolveUriPath(Context activity, Uri photo) {
        String src = null;
        Cursor cursor = SqliteWrapper.query(activity, activity.getContentResolver(),
                photo, null, null, null, null);
        if (cursor != null) {
            try {
                if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                    if (photo.toString().startsWith("content")) {
                        src = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    } else {
                        src = photo.getPath();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return src;
    }

    /**
     * Copies in 1024-byte chunks. A missing source is skipped and any exception is only printed,
     * so callers get no indication of failure.
     */
    private static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);

                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];

                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
