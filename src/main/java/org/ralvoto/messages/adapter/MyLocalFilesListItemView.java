/*
 * Shows one local file as a list row (name, size, type icon, modified time and a checked or
 * unchecked image) and lets the user drag the foreground layout left to uncover a property button.
 * onTouchEvent moves leftLayout by hand while the finger drags. On release it opens or closes the
 * row through resetLeftView, whose slideHandler then steps the layout every 10 ms until it lands.
 * Which row is open is tracked in static fields of MyLocalMusicFilesActivity, so every row sees
 * the same state. Each row reports to its owner through the Handler given to bindView: what=2
 * toggles selection and what=4 closes another row. The tag must hold the row's Integer position,
 * and bindView must run before any touch or click.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.FilePropertyActivity;
import org.ralvoto.messages.activity.MePageActivity;
import org.ralvoto.messages.activity.MyLocalMusicFilesActivity;
import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

/**
 * This class represents the different views in a ListView, which represents a file entry.
 */
public class MyLocalFilesListItemView extends RelativeLayout implements View.OnClickListener {
    
	private final int delThreshold = 10;
	
	RelativeLayout leftLayout;
	
	private Button propertyButton;
	
	private TextView nameView;
	private TextView sizeView;
	
    private ImageView iconView;
    
    private View topLine;
    private View bottomLine;
    
    private ImageView editImage;
    
    private TextView timeView;
    
    private float downX;
    private float downY;
    
    /**
     * Pixel width uncovered when a row is open; when open, leftLayout's right edge sits at screen
     * width minus this value.
     */
    int delBtnWidth = 0;
    
    /**
     * Set on ACTION_DOWN when a different row is already open; that gesture only closes the open
     * row, and its later events are not handled.
     */
    private boolean skipTouch = false;
    
    /**
     * Remaining distance from leftLayout's right edge to the target edge; scrollOffset is the
     * damped step taken on each animation tick.
     */
    private int slideOffset = 0;
    int scrollOffset = 0;
    /**
     * Set to 0 on down and 2 once a move passes a threshold; reset to -1 on up, cancel and any
     * other action.
     */
    int touchState = -1;
    
    /**
     * When true at a tap release, onItemLongClick runs instead of the click path. Every up, cancel
     * and unhandled action clears it.
     */
    boolean longPressed = false;

    final Context context;
    
    /**
     * Handler which receives the messages sent by this item.
     */
    private Handler handler;
    
    /**
     * Hold a file information (including name, size, path).
     */
    private AttachmentInfo fileInfo;
    
    public MyLocalFilesListItemView(Context context) {
        super(context);
        this.context = context;
        
        initDelBtnWidth();
    }

    public MyLocalFilesListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        initDelBtnWidth();
    }

    public MyLocalFilesListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        
        initDelBtnWidth();
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set by the adapter; it must be an Integer or the cast fails.
        Integer position = (Integer) getTag();
        switch (v.getId()) {
            case R.id.btn_property:
            	// Slides the row closed before the property screen opens.
            	resetLeftView(false);
            	
            	// The property screen gets the file's name, its path (from getText), size,
            	// modified time and row position. It starts for a result with request code 111
            	// through the host, so context must be a MyLocalMusicFilesActivity.
            	Intent intent = new Intent(context, FilePropertyActivity.class);
            	intent.putExtra("filename", fileInfo.getTitle());
            	intent.putExtra("path", fileInfo.getText());
            	intent.putExtra("isfolder", false);
            	intent.putExtra("position", position);
            	intent.putExtra("size", fileInfo.getSize());
            	intent.putExtra("modifiedtime", fileInfo.getTimestamp());
            	((MyLocalMusicFilesActivity)context).startActivityForResult(intent, 111);
            	break;
            case R.id.edit_image:
            	sendEditMessage();
            	break;
            default:
                break;
        }
    }
    
    /**
     * Sends what=2 with the row position to the handler from bindView, which must already be set.
     */
    private void sendEditMessage()
    {
    	Integer position = (Integer) getTag();
    	Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        msg.what = 2;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // leftLayout is the sliding foreground; its right edge is compared with the screen width
        // to decide whether the row is open.
        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        
        propertyButton = (Button) findViewById(R.id.btn_property);
        
        // Get a reference to a TextView which is responsible to display folder/file name.
        nameView = (TextView) findViewById(R.id.name);
        
        // Get a reference to a TextView which is responsible to display folder file count and
        // file size.
        sizeView = (TextView) findViewById(R.id.size);
        
        iconView = (ImageView) findViewById(R.id.img);
        
        timeView = (TextView) findViewById(R.id.lastmodifiedtime);
        
        // Only the edit image gets a listener here; the property button gets one only when
        // setDelButVisible(true) shows it.
        editImage = (ImageView) findViewById(R.id.edit_image);
        editImage.setOnClickListener(this);
        
        topLine = (View) findViewById(R.id.iteam_top_line);
        bottomLine = (View) findViewById(R.id.iteam_bottom_line);
    }
    
    /**
     * Runs from every constructor, before inflation. Example: a dimension of 70 px plus 1 dp at
     * density 2 gives 72.
     */
    private void initDelBtnWidth() {
        delBtnWidth = getResources().getDimensionPixelSize(
                R.dimen.conversation_item_del_btn_width)
                + MessageUtils2.dpToPx(context, 1);
    }
    
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }
    
    /**
     * Visibility and listener change together, so a hidden button never holds this view as its
     * click listener.
     */
    void setDelButVisible(boolean visible) {
        if (visible) {
        	propertyButton.setVisibility(View.VISIBLE);
        	propertyButton.setOnClickListener(this);
        } else {
        	propertyButton.setVisibility(View.GONE);
        	propertyButton.setOnClickListener(null);
        }
    }
    
    /**
     * Binds data with the View.
     * 
     * @param handler
     *            Handler object which are responsible to handle UI event which comes from
     *            current item view.
     * @param info AttachmentInfo object.
     */
    public void bindView(Handler handler, AttachmentInfo info, int itemposition) {
        this.handler = handler;
        fileInfo = info;
        
        // Make sure attachmentInfo is not null.
        if (fileInfo != null) {
            nameView.setText(fileInfo.getTitle());
            
            // Show file size.
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText("" + org.ralvoto.messages.util.MessageUtils.formatFileSize(fileInfo.getSize()));
            
            iconView.setImageResource(MessageUtils2.getFileIcon(fileInfo.getTitle()));
            
            // The check image mirrors the selection flag, which the owner flips after a what=2
            // message.
            int imageId = R.drawable.unchecked;
            if (fileInfo.getSelected()) {
                imageId = R.drawable.checked;
            }
            
            editImage.setBackgroundResource(imageId);
            
            timeView.setText(MessageUtils2.formatTimeOfDay(context, fileInfo.getTimestamp()));
            
            // Divider layout by position: row 0 keeps the top line and indents the bottom line,
            // row 1 hides the top line and runs the bottom line full width, later rows hide the
            // top line and indent. The indent is 95 px, or 105 px on screens wider than 480.
            LayoutParams params = (LayoutParams)bottomLine.getLayoutParams();
            int screenwidth = MessageUtils2.getScreenWidth(context);
            int baseleft = 95;
            if (screenwidth > 480)
            	baseleft = 105;
            
            if (itemposition == 0) {
            	params.setMargins(baseleft, 0, 0, 0);
            	bottomLine.setLayoutParams(params);
            } else if (itemposition == 1) {
            	topLine.setVisibility(View.GONE);
            	params.setMargins(0, 0, 0, 0);
            	bottomLine.setLayoutParams(params);
            }
            else {
            	topLine.setVisibility(View.GONE);
            	params.setMargins(baseleft, 0, 0, 0);
            	bottomLine.setLayoutParams(params);
            }
        }
    }
    
    /**
     * Rounds to the nearest dip: 151 px at density 2.0 gives 75.5 + 0.5 = 76.
     */
    public int px2dip(float px, float density) {
        return  (int) (px / density + 0.5f);
    }
    
    /**
     * Becomes true after the first horizontal move past 20 px; from then on, 1 px of movement
     * counts.
     */
    private boolean moved = false;
    private Runnable tapTask, longPressTask;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down arms the delayed task and checks open-row state. Move drags leftLayout. Up and
        // cancel snap the row open or closed, or, for a tap, close the open row, toggle selection
        // or schedule a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	touchState = 0;
            	if (null == tapTask) {
            		tapTask = new LocalFilesLongPressRunnable(this);
            	}
            	
            	// The posted task waits at least 180 ms, even when the system tap timeout is
            	// shorter.
            	int longPressTimeout = ViewConfiguration.getTapTimeout() < 180 ? 180 : ViewConfiguration.getTapTimeout();
            	postDelayed(tapTask, longPressTimeout);
            	
                // The gesture goes ahead when no row is open or this row is the open one;
                // otherwise the down closes every open row and the rest of the gesture is skipped.
                if (MyLocalMusicFilesActivity.mPositionOfViewDelBut == (Integer) getTag()
                        || !MyLocalMusicFilesActivity.mHasDelButShow) {
                    skipTouch = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                
                // needUpdate=true makes hideOtherDelButtons close this row too if it is marked
                // open.
                hideOtherDelButtons(true);
                MyLocalMusicFilesActivity.mHasDelButShow = false;
                skipTouch = true;
                return true;
            case MotionEvent.ACTION_CANCEL:
	            {
	                setPressed(false);
	                this.longPressed = false;
	                touchState = -1;
	                
	                if (skipTouch) {
	                    moved = false;
	                    return false;
	                }
	                
	                // The row counts as open once its right edge moved more than a third of the
	                // button width left of the screen edge. Example: screen 720, button 72 gives a
	                // limit of 696; an edge at 700 stays closed, one at 690 opens.
	                boolean currViewDelBtnShow = false;
	                if (leftLayout.getRight() > (MessageUtils2.getScreenWidth(context)
	                		- getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width)/3)) {
	                	currViewDelBtnShow = false;
	                } else {
	                	currViewDelBtnShow = true;
	                }
		                
		            // Four outcomes after a drag: open and still open slides back fully open; open
		            // but now closed, or another row open, closes all; closed and now open shows
		            // this row alone; closed and still closed slides back shut.
		            if (moved) {
		                if (MyLocalMusicFilesActivity.mHasDelButShow) {
		                    if (MyLocalMusicFilesActivity.mPositionOfViewDelBut == (Integer) getTag()
		                            && currViewDelBtnShow) {
		                        // show->show
		                        resetLeftView(true);
		                    } else {
		                        hideOtherDelButtons(true);
		                        MyLocalMusicFilesActivity.mHasDelButShow = false;
		                    }
		                } else {
		                    if (currViewDelBtnShow) {
		                        // hide->show
		                    	showOnlyDelDetailBtn();
		                    	MyLocalMusicFilesActivity.mHasDelButShow = true;
		                    	MyLocalMusicFilesActivity.mPositionOfViewDelBut = (Integer) getTag();
		                    } else {
		                        // hide->hide
		                        resetLeftView(false);
		                    }
		                }
		                moved = false;
		            } else {
		                resetLeftView(false);
		            }
		            // Clears the shared flag that was raised while this row was dragged sideways.
		            ScrollOverListView.mHasItemMoveX = false;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (!skipTouch) {
	                float curX = event.getX();
	                float curY = event.getY();
	                
	                // downX is reset after every horizontal step, so deltaX is the movement since
	                // the last event, with sign (negative means leftward).
	                int deltaX = (int) (curX - downX);
	                int deltaAX = (int) Math.abs(curX - downX);
	                int deltaAY = (int) Math.abs(curY - downY);
	                
	                // Once the item is moving, any further movement counts.
	                boolean horizontalMove;
		            // A drag must pass 20 px before it starts; once moving, 1 px is enough, so
		            // slow drags keep following the finger.
		            if (moved) {
		            	horizontalMove = deltaAX > 1;
		            } else {
		            	horizontalMove = deltaAX > 20;
		            }
		            
		            boolean verticalMove;
		            if (moved) {
		            	verticalMove = deltaAY > 1;
		            } else {
		            	verticalMove = deltaAY > 20;
		            }
		            
	                if (horizontalMove) {
	                	touchState = 2;
	        			setPressed(false);
	        			
	                    // The layout moves only if its right edge stays left of the screen edge
	                    // and no other row is open. Example: edge 720, deltaX -30 gives 690 < 720,
	                    // so it moves; a rightward drag from fully closed does not.
	                    if (leftLayout.getRight() + deltaX < MessageUtils2.getScreenWidth(context)
	                            && (!MyLocalMusicFilesActivity.mHasDelButShow
	                            || MyLocalMusicFilesActivity.mPositionOfViewDelBut == (Integer) getTag())) {
	                        setDelButVisible(true);
	                        leftLayout.layout(leftLayout.getLeft() + deltaX,
	                        		leftLayout.getTop(),
	                        		deltaX + leftLayout.getRight(),
	                        		leftLayout.getBottom());
	                    }
	                    // Resetting the origin makes the next delta incremental, not measured from
	                    // the first down.
	                    downX = curX;
	                    downY = curY;
	                    if (!moved) {
	                        moved = true;
	                    }
	                    ScrollOverListView.mHasItemMoveX = true;
	                }
	                else if(verticalMove && !moved) {
	                	touchState = 2;
	                	setPressed(false);
	                	ScrollOverListView.mHasItemMoveX = false;
	                }
	                break;
	            }
	            // Move events in a skipped gesture are not consumed.
	            return false;
	        case MotionEvent.ACTION_UP:
	        	setPressed(false);
        	
                touchState = -1;
                if (skipTouch) {
                    moved = false;
                    return false;
                }
                
                boolean currViewDelBtnShow = false;
                if (leftLayout.getRight() > (MessageUtils2.getScreenWidth(context)
                		- getResources().getDimensionPixelSize(
                        R.dimen.conversation_item_del_btn_width)/3)) {
                	currViewDelBtnShow = false;
                } else {
                	currViewDelBtnShow = true;
                }
	                
	            if (moved) {
	                if (MyLocalMusicFilesActivity.mHasDelButShow) {
	                    if (MyLocalMusicFilesActivity.mPositionOfViewDelBut == (Integer) getTag()
	                            && currViewDelBtnShow) {
	                        // show->show
	                        resetLeftView(true);
	                    } else {
	                        hideOtherDelButtons(true);
	                        MyLocalMusicFilesActivity.mHasDelButShow = false;
	                    }
	                } else {
	                    if (currViewDelBtnShow) {
	                        // hide->show
	                    	showOnlyDelDetailBtn();
	                    	MyLocalMusicFilesActivity.mHasDelButShow = true;
	                    	MyLocalMusicFilesActivity.mPositionOfViewDelBut = (Integer) getTag();
	                    } else {
	                        // hide->hide
	                        resetLeftView(false);
	                    }
	                }
	                moved = false;
	                ScrollOverListView.mHasItemMoveX = false;
	                this.longPressed = false;
	                break;
	            } else {
	                // A release without a drag first closes any open row. Otherwise it toggles
	                // selection or schedules a click, unless the long-press flag is set.
	                if (MyLocalMusicFilesActivity.mHasDelButShow) {
	                    // Touch to hide the exist delete button.
	                    hideOtherDelButtons(true);
	                    MyLocalMusicFilesActivity.mHasDelButShow = false;
	                } else if (!this.longPressed) {
	                	// A tap within the first 30 dp from the left, while the edit image shows,
	                	// toggles selection instead of opening the file.
	                	if (editImage.getVisibility() == View.VISIBLE
	                			&& downX < MessageUtils2.dpToPx(context, 30)) {
	                		sendEditMessage();
	                	} else {
	                		setPressed(true);
	                		
	                		// Drops any pending click so only one is queued per row.
	                		if (null != longPressTask) {
	                			removeCallbacks(longPressTask);
	                		}
	                		longPressTask = new LocalFilesItemClickRunnable(this);
	                		
	                		// The click runs after at least 85 ms, so the pressed state is visible
	                		// first.
	                		int pressedDuration = ViewConfiguration.getPressedStateDuration() < 85 ? 85 : ViewConfiguration.getPressedStateDuration();
	                		postDelayed(longPressTask, pressedDuration);
	                	}
	                } else {
	                	onItemLongClick();
	                }
	            }
            
            	// Tap releases return false, unlike drag releases, which fall through to return
            	// true.
            	ScrollOverListView.mHasItemMoveX = false;
            	this.longPressed = false;
                return false;
            default:
                // Any other action closes this row unless the gesture is skipped.
                this.longPressed = false;
                touchState = -1;
                if (skipTouch) {
                    moved = false;
                    return false;
                }
                resetLeftView(false);
                ScrollOverListView.mHasItemMoveX = false;
                break;
        }
        return true;
    }

    /**
     * Aims the right edge at screen width minus delBtnWidth when showing, or at the screen width
     * when hiding. Removing the opposite message keeps only one slide running.
     * RalvotoMessage.hasDelButShow is set only on show.
     */
    public void resetLeftView(boolean show) {
        if (show) {
            RalvotoMessage.hasDelButShow = true;
            slideOffset = MessageUtils2.getScreenWidth(context) - delBtnWidth - leftLayout.getRight();
            scrollOffset = dampOffset(slideOffset);
            slideHandler.removeMessages(0);
            slideHandler.sendEmptyMessage(1);
            
        } else {
            slideOffset = MessageUtils2.getScreenWidth(context) - leftLayout.getRight();
            scrollOffset = dampOffset(slideOffset);
            slideHandler.removeMessages(1);
            slideHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Steps are a fifth of the distance when far, ±10 within 40 px, and the exact distance within
     * ±10, so the last tick lands exactly. Examples: 200→40, 25→10, 5→5, -25→-10, -200→-40.
     */
    private static int dampOffset(int offset) {
        int result = 0;
        if (offset > 40) {
            result = offset / 5;
        } else if (offset > 10) {
            result = 10;
        } else if (offset > -10) {
            result = offset;
        } else if (offset > -40) {
            result = -10;
        } else {
            result = offset / 5;
        }
        return result;
    }
    
    /**
     * what=0 slides toward closed and what=1 toward open. Each tick moves by scrollOffset,
     * recomputes the remaining distance and reposts itself 10 ms later until the edge reaches its
     * target. Ticks are skipped once the weakly held target is gone.
     */
    private final TargetViewHandler slideHandler = new TargetViewHandler(this){
        @Override
        public void handleMessage(Message msg) {
            View view;
            if (msg.what == 0) {
                view = (View) mTarget.get();
                if (view != null) {
                	leftLayout.layout(
                			leftLayout.getLeft() + scrollOffset,
                			leftLayout.getTop(),
                			scrollOffset + leftLayout.getRight(), 
                			leftLayout.getBottom());
                    slideOffset = MessageUtils2.getScreenWidth(context) - leftLayout.getRight();
                    scrollOffset = dampOffset(slideOffset);
                    
                    if (leftLayout.getRight() == MessageUtils2.getScreenWidth(context)) {
                    	// stop
                    	removeMessages(0);
                    } else {
                        sendEmptyMessageDelayed(msg.what, 10);
                    }
                }
            } else if (msg.what == 1) {
                view = (View) mTarget.get();
                if (view != null) {
                	leftLayout.layout(leftLayout.getLeft() + scrollOffset,
                    		leftLayout.getTop(),
            				scrollOffset + leftLayout.getRight(),
            				leftLayout.getBottom());
                    slideOffset = MessageUtils2.getScreenWidth(context)
                            - delBtnWidth - leftLayout.getRight();
                    scrollOffset = dampOffset(slideOffset);
                    if (slideOffset == 0) {
                    	// stop
                    	removeMessages(1);
                    } else {
                        sendEmptyMessageDelayed(msg.what, 10);
                    }
                }
            }
        }
    };
    
    /**
     * Every row marked true in mStatusMap is set false, and what=4 with its position goes to the
     * handler. With needUpdate false, this row's own entry is left alone.
     */
    private void hideOtherDelButtons(boolean needUpdate) {
        Integer curPosition = (Integer) getTag();
        
        for (int i = 0; i < MyLocalMusicFilesActivity.mStatusMap.size(); i++) {
            Integer setPosition = MyLocalMusicFilesActivity.mStatusMap.keyAt(i);
            if (MyLocalMusicFilesActivity.mStatusMap.valueAt(i) == true
                    && (setPosition.intValue() != curPosition.intValue() || needUpdate)) {
            	Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("position", setPosition);
                msg.setData(bundle);
                MyLocalMusicFilesActivity.mStatusMap.put(setPosition, false);
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Slides this row open and marks it in mStatusMap before closing the rest; passing false keeps
     * the just-set entry.
     */
    public void showOnlyDelDetailBtn()
    {
    	Integer curPosition = (Integer) getTag();
    	resetLeftView(true);
    	MyLocalMusicFilesActivity.mStatusMap.put(curPosition, true);
    	
        // Hide all other delete buttons.
        hideOtherDelButtons(false);
    }
    
    /**
     * Opens the file at the getText path: vCard types go to MePageActivity, everything else to an
     * ACTION_VIEW chooser. NEW_TASK is added for starts from a non-activity context.
     */
    public void onItemClick()
    {
    	Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri url = Uri.fromFile(new File(fileInfo.getText()));
        // Get MimeType.
        String mimeType = MessageUtils2.getMimeTypeFromUrl(url.toString());
        boolean isVcard = "text/x-vcard".equals(mimeType);
        if (isVcard)
            intent.setClass(context, MePageActivity.class);
        else
            intent.setAction(Intent.ACTION_VIEW);
        
        intent.setDataAndType(url, mimeType);
        
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If no activity accepts the detected type, it retries with any type; a second failure
            // is ignored.
            intent.setDataAndType(url, "*/*");
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                // No installed activity can open this file.
            }
        }
    }
    
    public void onItemLongClick()
    {
    	
    }
    
    /**
     * Get String suffix from a given file path.
     * @param fileName Full file path.
     * @return String which represents suffix.
     */
    public String getExtensionName(String fileName) {
        // Returns the text after the last dot: "a/b.mp3" gives "mp3", while "name." or no dot
        // gives null. Null or empty input comes back unchanged.
        if ((fileName != null) && (fileName.length() > 0)) {
            int i = fileName.lastIndexOf('.');

            if ((i >= 0) && (i < (fileName.length() - 1))) {
                return fileName.substring(i + 1);
            }
            return null;
        }
        return fileName;
    }
}
