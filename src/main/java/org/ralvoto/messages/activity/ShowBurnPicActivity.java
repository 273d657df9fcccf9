/*
 * Shows a picture full screen and closes the screen five seconds after opening unless the intent
 * sets "burn_pic" to false. If the intent carries a "path", that file is decoded and fitted to the
 * screen, with a bitmap loaded by message id as the fallback. Otherwise the DavFileInfo in
 * "cloud_key" is read, and its thumbnail or a default picture is shown under a circular progress
 * bar. A file name that does not clash with files already in the target folder is then chosen, and
 * FilesDownloadService is started while a registered receiver listens for progress broadcasts.
 * Touches pan or pinch-zoom the CropImageView, and showLeftTextView counts down the seconds left
 * before the screen closes.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneDialog;

import java.io.File;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.image.drawable.AnimatedDrawable;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.CircleProgressBar;
import org.ralvoto.messages.widget.CropImageView;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * 显示阅后即焚的图片
 */
public class ShowBurnPicActivity extends Activity {
    Context context;
    CircleProgressBar progressBar;
    DavFileInfo cloudMessage;
    private CropImageView cropImageView;
    private Bitmap defaultBitmap;
    private ImageView tempImageView;
    private DownloadProgressReceiver2 downloadReceiver;
    private IntentFilter receiverFilter;
    private long msgId;
    
    /**
     * Set by countDuplicates and read by updateFileName; all three are reset at the start of every
     * count.
     */
    private int duplicateCount = 0;
    private int tmpFileCount = 0;
    Boolean hasTmpFile = false;
    /**
     * Screen size in pixels, filled in onCreate; decodeSampledBitmap and scaleBitmap use these as
     * bounds.
     */
    private int maxWidth;
    private int maxHeight;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn_pic);
        context = this;
        
        // Must be read before any showImage call, because decoding and scaling use these bounds.
        maxHeight = MessageUtils2.getScreenHeight(this);
        maxWidth = MessageUtils2.getScreenWidth(this);
        
        cropImageView = (CropImageView)this.findViewById(R.id.iv_burn_detail);
        tempImageView = (ImageView)this.findViewById(R.id.iv_temp);
        final Intent intent = getIntent();
        final String path = intent.getStringExtra("path");
        // -1 means no message id was passed; the database fallback below runs only for a real id.
        msgId = intent.getLongExtra("mMsgId", -1);
        if (path != null) {
            // showImage already toggles the two views, but the next two lines force the crop view
            // visible so that the fallback bitmap set below lands in a shown view.
            Bitmap bmp = showImage(path);
            cropImageView.setVisibility(View.VISIBLE);
            tempImageView.setVisibility(View.GONE);
            if(bmp ==null && msgId != -1) {
                bmp = MessageUtils.loadImageBitmap(context, msgId);
                if(bmp !=null) {
                    cropImageView.setImageBitmap(scaleBitmap(bmp,maxWidth,maxHeight));
                }else {
                    cropImageView.setImageBitmap(defaultBitmap);
                }
            }
            
        }
        // The extra defaults to true, so burning is on unless the caller turns it off. The finish
        // timer and burnEndTime use the same 5000 ms, which keeps the countdown in step with the
        // close.
        if (intent.getBooleanExtra("burn_pic", true)) {
            new ShowBurnPicHandler(this).postDelayed(new FinishRunnable(this), 5000);
            // Handler.postDelayed counts in uptime, so measuring the deadline on the same clock
            // makes showLeftTextView reach zero when FinishRunnable fires.
            burnEndTime = SystemClock.uptimeMillis() + 5000;
        }
        if (path == null) {
            progressBar = (CircleProgressBar)findViewById(R.id.circleProgressbar);
            progressBar.setProgress(0);
            progressBar.setMaxProgress(100);
            final Bundle localBundle = intent.getExtras();

            // Registered before the download is started so that no progress broadcast is missed;
            // onDestroy unregisters it.
            downloadReceiver = new DownloadProgressReceiver2(this);
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("org.ralvoto.messages.cloud_down_loader_ACTION");
            this.registerReceiver(downloadReceiver, receiverFilter);

            cloudMessage = (DavFileInfo)localBundle.getSerializable("cloud_key");
            if (null != cloudMessage) {
                if(!TextUtils.isEmpty(cloudMessage.thumbnail)) {
                    // The message's base64 thumbnail becomes the placeholder shown while the full
                    // picture downloads.
                    defaultBitmap = XmppUtils.decodeBase64Bitmap(cloudMessage.thumbnail);
                }
            } else {
                finish();
            }
            // Used when there is no thumbnail or it did not decode.
            if(defaultBitmap == null) {
                defaultBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.down_defaul_pic)).getBitmap();;
            }
            
            
            if (null != cloudMessage && !TextUtils.isEmpty(cloudMessage.accessUrl)) {

                DebugLog.log("ShowBurnPicActivity", "url-->" + cloudMessage.accessUrl);
                String path2 = MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(cloudMessage.fileName));
                DebugLog.log("ShowBurnPicActivity", "path-->" + path2 + ";"+ defaultBitmap);

                if (null != path2) {
                    // Looks up a local path stored for this URL; "unKnown" is the sentinel for no
                    // stored path.
                    String key = HomeSettings.getString2(context, cloudMessage.accessUrl, "unKnown");

                    // A stored file that still exists is shown directly, with no download.
                    if (!"unKnown".equals(key) && new File(key).exists()) {
                        showImage(key);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // A null path decodes to nothing, so this shows the placeholder in
                        // tempImageView and sizes the progress bar over it.
                        showImage((String)null);
                        //第一次 默认是xxx.jpg
                        //第二次 xxx(1).jpg
                        //第三次 xxx(2).jpg
                        //断点续传之后，如果文件名重命名了，加相应的index，
                        //第一次： xxx(tmp).jpg
                        //第二次： xxx(1).jpg 
                        //断点续传后：xxx(2).jpg,如果没有断点续传，就是xxx(1).jpg
                        String pathname = MessageUtils.getRalvotoDirectory(
                                MessageUtils.getMimeType(cloudMessage.fileName)) + "/";
                        // Counts must be taken before updateFileName, which builds the new name
                        // from them.
                        countDuplicates(new File(pathname));
                        if(HomeSettings.contains2(context, cloudMessage.accessUrl)) {    //断点续传之后，如果文件名重命名了，加相应的index
                            if(!"unKnown".equals(key)) {
                                // Reuses the stored file's name, the text after the last slash, so
                                // that the download continues into the same file; for example,
                                // ".../pic(1).jpg" gives "pic(1).jpg".
                                cloudMessage.fileName = key.substring(key.lastIndexOf("/") + 1, key.length());
                            }else {
                                updateFileName();
                            }
                        }else {
                            updateFileName();
                        }
                        // The service receives cloudMessage with the file name chosen above.
                        startDownloadService();
                    }

                } else {
                    // No directory was found for this file's MIME type, so nothing can be saved;
                    // the screen shows an error and closes.
                    Toast.makeText(context,
                        context.getResources().getString(R.string.promot_download_error_msg), Toast.LENGTH_LONG)
                        .show();
                    finish();
                }
            }
        }
    }

    /**
     * Decodes the file at most at screen size. A GIF path is shown through AnimatedDrawable, and
     * the decoded bitmap only proves that the file is readable. Other images are scaled to fit the
     * screen. Returns the unscaled decoded bitmap, or null after showing the placeholder instead.
     */
    Bitmap showImage(String path) {
        Bitmap bmp = decodeSampledBitmap(path, maxWidth, maxHeight);
        if(bmp !=null) {
            if(path != null && path.endsWith(".gif")) {
                AnimatedDrawable anim = new AnimatedDrawable(this,path);
                cropImageView.setImageDrawable(anim);
                anim.start();
            }else {
                Bitmap scaled = scaleBitmap(bmp,maxWidth,maxHeight);
                cropImageView.setImageBitmap(scaled);
            }
            cropImageView.setVisibility(View.VISIBLE);
            tempImageView.setVisibility(View.GONE);
        }else {
            cropImageView.setVisibility(View.GONE);
            tempImageView.setVisibility(View.VISIBLE);
            tempImageView.setImageBitmap(defaultBitmap);
        }
        
        if (null != progressBar) {
            // Zero-size UNSPECIFIED specs let the view report its unconstrained size, so that the
            // progress ring can be sized to the placeholder picture.
            tempImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            progressBar.setViewOriginalRect(tempImageView.getMeasuredWidth(), tempImageView.getMeasuredHeight());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempImageView.getMeasuredWidth(),
                    tempImageView.getMeasuredHeight());
            layoutParams.gravity = Gravity.CENTER;

            progressBar.setLayoutParams(layoutParams);
        }
        return bmp;
    }

    /**
     * Inserts "(n)" before the extension. For example, "pic.jpg" with two matching files and one
     * .tmp file becomes "pic(3).jpg"; with only one .tmp file it becomes "pic(1).jpg". With both
     * counts at zero the name is left unchanged.
     */
    private void updateFileName() {
        
        if (duplicateCount != 0) {

            // hasTmpFile is true exactly when tmpFileCount is above zero, so this adds both
            // counts.
            if (hasTmpFile) {
                cloudMessage.fileName = MessageUtils.removeExtension(cloudMessage.fileName) + "("
                        + (duplicateCount + tmpFileCount) + ")" + "." + MessageUtils.getFileExtension(cloudMessage.fileName);
            } else {
                cloudMessage.fileName = MessageUtils.removeExtension(cloudMessage.fileName) + "("
                        + duplicateCount + ")" + "." + MessageUtils.getFileExtension(cloudMessage.fileName);
            }
        } else if (tmpFileCount != 0) {
            cloudMessage.fileName = MessageUtils.removeExtension(cloudMessage.fileName) + "("
                    + tmpFileCount + ")" + "." + MessageUtils.getFileExtension(cloudMessage.fileName);
        }
    }

    /**
     * Scans the folder once. Files that start with the base name and end with the same extension
     * add to duplicateCount, and those ending in ".tmp" add to tmpFileCount. For example,
     * "pic.jpg" and "pic(1).jpg" give a duplicateCount of 2.
     */
    private void countDuplicates(File folder) {
        duplicateCount = 0;
        tmpFileCount = 0;
        hasTmpFile = false;
        File[] files = folder.listFiles(); // 读取

        // listFiles returns null for a missing or unreadable folder, and the counts then stay at
        // zero.
        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                if (files[i].getName().startsWith(MessageUtils.removeExtension(cloudMessage.fileName))
                        && files[i].getName().endsWith(MessageUtils.getFileExtension(cloudMessage.fileName))) {
                    duplicateCount = duplicateCount + 1; // 符合的文件个数
                }
                if (files[i].getName().startsWith(MessageUtils.removeExtension(cloudMessage.fileName))
                        && files[i].getName().endsWith(".tmp")) {
                    hasTmpFile = true;
                    tmpFileCount = tmpFileCount + 1; // tmp文件的个数
                }
            }
        }
    }
    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        
        // The receiver exists only on the download path. It is nulled after unregistering so it is
        // never unregistered twice.
        if(downloadReceiver!=null)  
        {  
            unregisterReceiver(downloadReceiver);  
            downloadReceiver = null;
        }  
    }  

    /**
     * Uses the smaller of the two ratios so the whole image fits, enlarging small images as well.
     * For example, 400x300 into 1080x1920 gives ratios 2.7 and 6.4, so the scale is 2.7 and the
     * result is 1080x810.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int outerWidth, int outerHeight) {
        int origWidth = origin.getWidth();
        int origHeight = origin.getHeight();
        float scaleWidth = ((float) outerWidth) / origWidth;
        float scaleHeight = ((float) outerHeight) / origHeight;
        float scale = (scaleWidth > scaleHeight) ? scaleHeight : scaleWidth;

        Matrix m = new Matrix();
        m.postScale(scale, scale);

        return Bitmap.createBitmap(origin, 0, 0, origWidth, origHeight, m, true);
    }

    /**
     * Two passes: the first reads only the dimensions, and the second decodes with a sample size
     * derived from them. An empty path, an unreadable file or an OutOfMemoryError all yield null.
     */
    private static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

        Bitmap bmp = null;
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);

            // Calculate inSampleSize
            if (reqWidth == 0 || reqHeight == 0) {
                options.inSampleSize = 1;
            } else {
                int origHeight = options.outHeight;
                int origWidth = options.outWidth;
                int inSampleSize = 1;

                if (origHeight > reqHeight || origWidth > reqWidth) {
                    // Example: 4000x3000 against 1080x1920 gives heightRatio round(1.56)=2 and
                    // widthRatio round(3.70)=4, so the larger value, 4, is used and the image
                    // decodes near 1000x750.
                    int heightRatio = Math.round((float)origHeight / (float)reqHeight);
                    int widthRatio = Math.round((float)origWidth / (float)reqWidth);
                    inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
                }
                options.inSampleSize = inSampleSize > 1 ? inSampleSize : 1;
            }

            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(pathName, options);

        } catch (OutOfMemoryError e) {
            //oom
           return null;
        }

        return bmp;
    }

    /**
     * Hands the file description to the service under the same "cloud_key" extra that this screen
     * reads, with notifications turned off.
     */
    final void startDownloadService() {
        final Intent intent = new Intent(context, FilesDownloadService.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_key", cloudMessage);

        bundle.putInt("tag", 0);
        bundle.putBoolean("isShowNotification", false);
        intent.putExtras(bundle);
        startService(intent);
    }

    void stopDownloadService() {
        stopService(new Intent(context, FilesDownloadService.class));
    }

    /** 提示向发送者索取密码，并弹出下载密码输入框 */
    void showPasswordDialog() {
        // The toast asks the user to get the password from the sender. The dialog then collects
        // it, and the entered text goes to PasswordConfirmListener.
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.em_get_password_from_sender), Toast.LENGTH_LONG).show();
        IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this);
        builder.setTitle(getResources().getString(R.string.em_download_password));
        EditText passwordEdit = new EditText(this);
        passwordEdit.setSingleLine();
        builder.setView(passwordEdit);
        // Gives the input area room for about three lines of text.
        builder.setViewHeight((int) passwordEdit.getTextSize() * 3);
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        passwordEdit.setInputType(130);
        builder.setPositiveButton(R.string.ok_button, new PasswordConfirmListener(this, passwordEdit));
        builder.setNegativeButton(R.string.cancel_button, new PasswordCancelListener(this));
        builder.show();
        // Tapping outside cancels the dialog, while the back key is ignored.
        IPhoneDialog.BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(true);
        ((IPhoneDialog) IPhoneDialog.BuilderEx.getCurrentDialog()).setIgnoreBackKey(true);
    }
    
    private int lastTouchX;
    private int lastTouchY;

    /**
     * Consumes every touch. One finger pans the picture; two fingers zoom it relative to the scale
     * at touch-down.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int)event.getRawX();
                lastTouchY = (int)event.getRawY();
                // Zeroing the start distance makes the first two-finger move record a fresh
                // baseline instead of zooming.
                pinchStartDistance = 0.0F;
                pinchScale = cropImageView.getScale();
                break;
            case MotionEvent.ACTION_UP:
                // zooming stays set until all fingers lift, so that lifting one finger of a pinch
                // does not turn into a jumpy pan.
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    final float dx = event.getX(0) - event.getX(1);
                    final float dy = event.getY(0) - event.getY(1);
                    final float distance = (float) Math.sqrt(dx * dx + dy * dy);

                    if (pinchStartDistance == 0.0f) {
                        pinchStartDistance = distance;
                    } else {
                        // Example: fingers 200 px apart at the baseline and 300 px now, with a
                        // start scale of 1.0, zoom to 1.5. The focus, dx plus the second finger's
                        // position, equals the first finger's position.
                        final float scale = distance / pinchStartDistance;
                        cropImageView.zoomTo(pinchScale * scale, dx + event.getX(1), dy + event.getY(1));
                        zooming = true;
                    }
                } else {
                    if (!zooming) {
                        final int curTouchX = (int)event.getRawX();
                        final int curTouchY = (int)event.getRawY();
                        // Scrolls by the opposite of the finger's movement, so the picture follows
                        // the finger; a 10 px move right scrolls by -10.
                        cropImageView.scrollBy(lastTouchX - curTouchX, lastTouchY - curTouchY);
                        lastTouchX = curTouchX;
                        lastTouchY = curTouchY;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Uptime at which the burn timer closes the screen; 0 when the picture does not burn. */
    private long burnEndTime;
    private TextView leftTextView;

    /**
     * Shown when the download ends: the seconds left before a burn picture closes, counted down
     * once a second under the picture.
     */
    void showLeftTextView() {
        // Stops when burning is off or the screen is already closing, which also ends the
        // once-a-second chain.
        if (burnEndTime == 0 || isFinishing()) {
            return;
        }
        if (leftTextView == null) {
            leftTextView = new TextView(this);
            leftTextView.setGravity(Gravity.CENTER);
            ((ViewGroup) progressBar.getParent()).addView(leftTextView);
        }
        // Rounds up to whole seconds, so 4200 ms left shows 5. A time already past shows 0, and
        // the chain then stops.
        long left = (burnEndTime - SystemClock.uptimeMillis() + 999) / 1000;
        leftTextView.setText(String.valueOf(left > 0 ? left : 0));
        leftTextView.setVisibility(View.VISIBLE);
        if (left > 0) {
            leftTextView.postDelayed(new Runnable() {
                public void run() {
                    showLeftTextView();
                }
            }, 1000);
        }
    }

    /**
     * Pinch baseline finger distance and the view scale at touch-down; both are reset on
     * ACTION_DOWN.
     */
    float pinchStartDistance;
    float pinchScale;
    private boolean zooming = false;
}
