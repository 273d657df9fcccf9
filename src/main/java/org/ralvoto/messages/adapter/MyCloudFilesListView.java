/*
 * A swipeable row of the cloud file list: bindView fills in the file name, divider style and
 * thumbnail, and dragging the inner left layout sideways reveals delete and share buttons.
 * onTouchEvent moves that layout with the finger, then on release calls resetLeftView, which picks
 * a dampened step and queues message 0 (slide closed) or 1 (slide open) on closeHandler;
 * doHandlerOneAction re-queues 0 and doHandlerTwoAction re-queues 1 every 10 ms until the end
 * position is reached. Which row is open is shared through static fields of MyCloudFilesActivity
 * and MyCloudFilesAdapter.checkedPositions, so opening one row closes the others with what-3
 * messages to the handler passed to bindView. Views are looked up in onFinishInflate, so bindView
 * must come after inflation.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.IconDrawables;

import mobi.ralvoto.guide.net.RalvotoApi;

import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.ECloudFilesActivity;
import org.ralvoto.messages.activity.MyCloudFileGroupActivity;
import org.ralvoto.messages.activity.MyCloudFilesActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class MyCloudFilesListView extends RelativeLayout implements View.OnClickListener{
	
	final Context context;
	private final boolean enabled = true;
	private final String TAG = "MyCloudFilesListView";	
	DavFileInfo cloudFile;
	private final int maxScrollStep = 10;
	/**
	 * Width the row slides left to uncover both the delete and share buttons; set once by
	 * initDelButWidth in every constructor.
	 */
	private int delButWidth = 0;
	/**
	 * True when the ACTION_DOWN of the current gesture only closed another row's buttons; later
	 * MOVE, UP and CANCEL events of that gesture are then ignored.
	 */
	private boolean intercepted = false;
	private int distance = 0;
	/**
	 * Pixels per animation tick, signed: negative slides left toward the open position, positive
	 * slides right toward closed. Computed by resetLeftView and read unchanged by every tick.
	 */
	private int step = 0;
	private float downX;
	private float downY;
	/**
	 * Set on the first horizontal drag of a gesture and cleared on release; it lowers the move
	 * threshold from 20 px to 1 px and decides whether a release counts as a swipe or a tap.
	 */
	private boolean hasMoved;
	private RelativeLayout leftLayout;
	private ImageView leftRowImage;
	private ImageView fileTypeImage;
	
	private View bottomLine;
	private View topLine;
	private TextView fileNameView;
	private Button delButton;
	private Button shareButton;
	
	private Runnable tapRunnable;//长按事件	
	private Runnable pressedRunnable;//短按、点击事件
	boolean longPressed = false;//长按事件标志
	int touchState = -1;// 触摸状态：0为点击,1为长按，2为滑动
	Handler messageHandler;
	private int position = -1;
	final CloudWeakHandler openHandler = new CloudThumbnailHandler(this, this);
	/**
	 * Receives the what 0 and what 1 slide messages queued by resetLeftView and the two doHandler
	 * methods.
	 */
	private final CloudWeakHandler closeHandler = new CloudActionHandler(this, this);
	
	public MyCloudFilesListView(Context context) {
		super(context);
		this.context = context;
		initDelButWidth();
	}
	
	public MyCloudFilesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDelButWidth();
	}
	
	public MyCloudFilesListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDelButWidth();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,IosLikeConstant.ITEM_TEXT_SIZE);
		
		leftLayout = (RelativeLayout)findViewById(R.id.layout_left);
		delButton = (Button)findViewById(R.id.btn_del);
		shareButton = (Button)findViewById(R.id.btn_share);
		bottomLine = (View)findViewById(R.id.iteam_bottom_line);
		topLine = (View)findViewById(R.id.iteam_top_line);
		leftRowImage = (ImageView)findViewById(R.id.iv_left_row);
		fileTypeImage = (ImageView)findViewById(R.id.iv_file_type);
		leftRowImage.setImageDrawable(IconDrawables.createTitleArrowDrawable(context));
	}
	
	/**
	 * itemStyle picks the dividers: 0 shows the top line with an indented bottom line, 1 hides the
	 * top line with a full-width bottom line, 2 hides the top line with an indented bottom line, 3
	 * shows the top line with a full-width bottom line. Any other value leaves the recycled row's
	 * previous layout as it was.
	 */
	public void bindView(final DavFileInfo cloudFile, Handler handler,  int itemStyle, int position){
		this.cloudFile = cloudFile;
		String fileName = this.cloudFile.fileName;
		fileNameView.setText(fileName);		
		this.position = position;
		messageHandler = handler;		
		fileNameView.setTag(this.cloudFile);
		// Maps the file id to this row's icon view. Recycled rows re-register here, and a later
		// thumbnail load fills the view only while it still shows that id.
		fileTypeImage.setTag(cloudFile.digest);
		MyCloudFilesAdapter.fileCache.put(cloudFile.digest,fileTypeImage);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomLine.getLayoutParams();
		int screenWidth = MessageUtils2.getScreenWidth(context);
		// Indent of the bottom divider in pixels, 100 instead of 120 on screens at most 480 px
		// wide.
		int margin = 120;
		if(screenWidth <=480){
			margin = 100;
		}
		if(itemStyle == 0){
			topLine.setVisibility(0);
			lp.setMargins(margin, 0, 0, 0);		
			bottomLine.setLayoutParams(lp);
		}else if(itemStyle ==1){
			topLine.setVisibility(8);
			lp.setMargins(0, 0, 0, 0);
			bottomLine.setLayoutParams(lp);
		}else if(itemStyle ==2){
			topLine.setVisibility(8);
			lp.setMargins(margin, 0, 0, 0);
			bottomLine.setLayoutParams(lp);
		}else if(itemStyle ==3){
			topLine.setVisibility(0);
			lp.setMargins(0, 0, 0, 0);
			bottomLine.setLayoutParams(lp);
		}
		
	    //查缓存---加载thumbNail 
		Bitmap bitmap = (Bitmap) MyCloudFilesAdapter.thumbCache.get(cloudFile.digest);
		// Uses the view just registered for this digest in fileCache, which is fileTypeImage here.
		if (bitmap != null) {//缓存中有，直接load
			((ImageView)MyCloudFilesAdapter.fileCache.get(cloudFile.digest)).setImageBitmap(bitmap); 
		} else {//缓存中没有，另起线程加载
			syncloadImage(cloudFile);
		}
	}
	/**
	 *获取本地文件缩略图
	 * 
	 * @param msg 
	 */
	public void doLocalFileThumbnail(Message msg) {
		// Only applied if the icon registered for this digest still carries the digest as its tag;
		// a recycled row now showing another file is left alone.
		DavFileInfo cloudFile = (DavFileInfo) msg.obj;
		Object boundDigest = ((ImageView)MyCloudFilesAdapter.fileCache.get(cloudFile.digest)).getTag();
		if (boundDigest == null || !boundDigest.equals(cloudFile.digest)) {
			return;
		}
		Bitmap bitmap = XmppUtils.decodeBase64Bitmap(cloudFile.thumbnail);

		// A thumbnail that does not decode falls back to the icon MessageUtils2 picks from the
		// file name; a failed rounding falls back to a generic icon, and neither result goes into
		// thumbCache.
		if (bitmap == null) {
			((ImageView)MyCloudFilesAdapter.fileCache.get(cloudFile.digest)).setBackgroundResource(MessageUtils2.getFileIcon(cloudFile.fileName));
		} else {
			Bitmap thumbVale = MessageUtils.toRoundedBitmap(bitmap, 10);
			if (thumbVale != null) {
				((ImageView)MyCloudFilesAdapter.fileCache.get(cloudFile.digest)).setImageBitmap(thumbVale); 
				MyCloudFilesAdapter.thumbCache.put(cloudFile.digest, thumbVale); 
			} else {
				((ImageView)MyCloudFilesAdapter.fileCache.get(cloudFile.digest)).setBackgroundResource(R.drawable.unknown_blue);
			}
		}
	}
	
	/**
	 * Loads the thumbnail off the UI thread on a new thread running CloudFileSendRunnable, one
	 * thread per uncached bind.
	 */
	public void syncloadImage(DavFileInfo cloudFile){
		Thread loadFileThread = new Thread(new CloudFileSendRunnable(this,cloudFile));
		loadFileThread.start();
	}
	
	
	private void initDelButWidth(){
		// Twice the button dimension plus 1 dp, so the left layout clears both buttons; e.g. a 120
		// px button at density 2 gives 2*120+2 = 242 px.
		delButWidth = getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width) * 2 +
				MessageUtils2.dpToPx(context, 1.0F);
	}
	
	/**
	 * Returns the default display's width in pixels through the WindowManager service.
	 */
	public int getScreenWidth(Context context){
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		return screenWidth;
	}
	
	/**
	 * Listeners are attached only while the buttons are visible, so hidden buttons never receive
	 * clicks.
	 */
	private void setDelButtonsVisible(boolean isVisible) {
		if (isVisible) {
			delButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(this);
			delButton.setOnClickListener(this);
		} else {
			delButton.setVisibility(View.GONE);
			delButton.setOnClickListener(null);
			shareButton.setVisibility(View.GONE);
			shareButton.setOnClickListener(null);
		}
	}
	/**
	 * First tells the list's handler (what 2, arg1 = position) whether the file is permanent ("0")
	 * or not ("1"), then opens ECloudFilesActivity with the position, that mode, the group
	 * activity's static cloudType and the file itself.
	 */
	public void onItemClick(){
		Message msg = new Message();
		msg.arg1= position;
		if (cloudFile.permanent) {
			msg.obj = "0";// 在线
		} else {
			msg.obj = "1";// 离线
		}
		msg.what = 2;
		messageHandler.sendMessage(msg);
		/* 跳转到 ECloudFilesActivity */
		Intent intent = new Intent(context, ECloudFilesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currCloudPos", position);// 点击的条目的position
		bundle.putString("cloudType", msg.obj.toString());// 离线还是在线模式
		bundle.putString("cloudTag", MyCloudFileGroupActivity.cloudType);// 新老离线模式
		bundle.putSerializable("cloud_key", cloudFile);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	public void onItemLongClick(){
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del: {
			// Deleting needs the network; without it only a toast is shown and no thread starts.
			if (!RalvotoApi.isNetworkAvailable(context)) {
				String notifyContent = this.context.getResources().getString(R.string.em_guide_network_Error);
				Toast.makeText(context, notifyContent, Toast.LENGTH_SHORT).show();
				return;
			}
			if(MyCloudFilesActivity.mDialogDelete != null){
				MyCloudFilesActivity.mDialogDelete.show();
			}
			Thread deleleFileThread = new Thread(new DavLoadRunnable(this));
			deleleFileThread.start();
		}
			break;
		case R.id.btn_share: {
			String filename = cloudFile.fileName;
			// Keeps the part after the last slash: "docs/a/report.pdf" becomes "report.pdf"; with
			// no slash lastIndexOf gives -1, so the whole name is kept.
			filename = filename.substring(filename.lastIndexOf("/")+1, filename.length());
			Intent it = new Intent(Intent.ACTION_SEND);
			// The shared text is a formatted string resource holding the short name, the
			// human-readable size and the file's access URL; after the chooser opens, what 1 goes
			// to the list's handler.
			String fileUrl =this.context.getApplicationContext().getString(R.string.em_offline_file_notification_sms,
					filename,
					 MessageUtils.formatFileSize(cloudFile.fileSize),cloudFile.accessUrl); 
			it.setType("text/plain");//在这里把要分享的内容格式定为“text/plain”，纯文本格式
			it.putExtra(Intent.EXTRA_SUBJECT, "");//如果选择发送到邮箱要显示的标题
			it.putExtra(Intent.EXTRA_TEXT, fileUrl); 
			context.startActivity(Intent.createChooser(it, this.context.getResources().getString(R.string.em_cloud_share)));//点击之后跳出的小窗口标题
			Message msg = new Message();
			msg.what = 1;
			messageHandler.sendMessage(msg);
		}
			break;
		}

	}
	/**
	 * One tick of sliding closed: while the right edge plus step stays left of the screen edge it
	 * shifts by step and queues another what 0 in 10 ms; otherwise it snaps to span 0 to the
	 * screen width and hides the buttons.
	 */
	public void doHandlerOneAction(){
		if (leftLayout.getRight() + step < MessageUtils2.getScreenWidth(context)) {
			leftLayout.layout(leftLayout.getLeft() + step, leftLayout.getTop(),
					leftLayout.getRight() + step, leftLayout.getBottom());
			closeHandler.sendEmptyMessageDelayed(0, 10);
		} else {// 全部展开
			leftLayout.layout(0, leftLayout.getTop(),
					MessageUtils2.getScreenWidth(context),
					leftLayout.getBottom());
			setDelButtonsVisible(false);
		}
	
	}
	/**
	 * One tick of sliding open. A step above 1 moves right, stopping short of the open position;
	 * any other step moves left until the right edge would pass screen width minus delButWidth.
	 * Either way the last tick snaps to span -delButWidth to screen width minus delButWidth and
	 * shows the buttons. E.g. screen 720, delButWidth 242, right edge 720: step -48 moves the edge
	 * to 672, 624, ..., 528, then snaps to 478.
	 */
	public void doHandlerTwoAction(){
		if (step > 1) {// 显示
			if (leftLayout.getRight() + step < MessageUtils2
					.getScreenWidth(context) - delButWidth) {
				leftLayout.layout(leftLayout.getLeft() + step,
						leftLayout.getTop(),
						leftLayout.getRight() + step,
						leftLayout.getBottom());
				closeHandler.sendEmptyMessageDelayed(1, 10);
			} else {
				setDelButtonsVisible(true);
				leftLayout.layout(-delButWidth, leftLayout.getTop(),
						MessageUtils2.getScreenWidth(context)
								- delButWidth, leftLayout.getBottom());
			}
		} else {// 隐藏
			if (leftLayout.getRight() + step > MessageUtils2
					.getScreenWidth(context) - delButWidth) {
				leftLayout.layout(leftLayout.getLeft() + step,
						leftLayout.getTop(),
						leftLayout.getRight() + step,
						leftLayout.getBottom());
				closeHandler.sendEmptyMessageDelayed(1, 10);
			} else {
				setDelButtonsVisible(true);
				leftLayout.layout(-delButWidth, leftLayout.getTop(),
						MessageUtils2.getScreenWidth(context)
								- delButWidth, leftLayout.getBottom());
			}
		}
	
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int dis = 20;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchState = 0;
			// The long-press runnable is created once per row and posted after the tap timeout,
			// but never less than 180 ms.
			if (tapRunnable == null) {
				tapRunnable = new CloudLongPressRunnable(this);
			}
			final int longPressTimeout = ViewConfiguration.getTapTimeout() < 180 ?
					180 : ViewConfiguration.getTapTimeout();
			postDelayed(tapRunnable, longPressTimeout);
			
			// The row's tag must hold its Integer position; a null tag would fail on unboxing. If
			// another row shows its buttons, this press only closes them and the rest of the
			// gesture is swallowed.
			if (MyCloudFilesActivity.positionOfViewDelBut != (Integer)this.getTag() && MyCloudFilesActivity.hasDelButShow) {
				hideOtherDelButtons(true);
				MyCloudFilesActivity.hasDelButShow=false;
				Log.i(TAG, "--------------reset interceptevetn");
				intercepted = true;
				return true;
			} else {
				intercepted = false;
			}
			
			Log.i(TAG, "-------item down");
			downX = event.getX();
			downY = event.getY();
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (intercepted)
				return false;
			Log.i(TAG, "-------item moving");
			float currX = event.getX();
			float currY = event.getY();
			int dx = (int) (currX - downX);
			int dxAbs = (int) Math.abs(currX - downX);
			int dyAbs = (int) Math.abs(currY - downY);
			boolean isHorizontal = false;
			boolean isVertical = false;
			// Before the first horizontal move either axis needs more than 20 px; afterwards any
			// change above 1 px counts. Horizontal wins when both pass.
			if(hasMoved){
				dis=1;
			}
			isHorizontal = dxAbs > dis ? true : false;
			if(!hasMoved){
				isVertical = dyAbs > dis ? true : false;
				}
			else {
				isVertical = dyAbs > 1 ? true : false;
				}
			if (isHorizontal) {
				touchState = 2;
				setPressed(false);
				// The layout follows the finger only while its right edge stays left of the screen
				// edge and no other row is open; downX is reset each time, so dx is the change
				// since the previous event.
				if (leftLayout.getRight() + dx < MessageUtils2
						.getScreenWidth(context)
						&&(!MyCloudFilesActivity.hasDelButShow || MyCloudFilesActivity.positionOfViewDelBut == (Integer)this.getTag())) {
					setDelButtonsVisible(true);
					leftLayout.layout(leftLayout.getLeft() + dx,
							leftLayout.getTop(),
							leftLayout.getRight() + dx,
							leftLayout.getBottom());
				}
				downX = currX;
				downY = currY;
				if (!hasMoved) {
					hasMoved = true;
				}
				ScrollOverListView.mHasItemMoveX = true;
			}else if(isVertical && !hasMoved){
				touchState = 2;
				setPressed(false);
				ScrollOverListView.mHasItemMoveX = false;
			}
		}// end ACTION_MOVE
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			longPressed = false;
			touchState = -1;
			if (intercepted) {
				hasMoved = false;
				return false;
			}
			boolean  needShow = false;
			// True when the right edge is within a third of one button width of the screen edge,
			// meaning the row is still nearly closed; e.g. screen 720 and a 120 px button give a
			// 680 px limit.
			if(leftLayout.getRight() > 
			MessageUtils2.getScreenWidth(context)-getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width)/3){
				needShow = true;
			}
			// After a drag: if this row was already the open one and was dragged past the limit it
			// springs back open, otherwise every open row is closed; if no row was open, a nearly
			// closed row slides shut and any wider drag opens this row and records it as the open
			// one.
			if (hasMoved) {
				if (MyCloudFilesActivity.hasDelButShow) {
					if(MyCloudFilesActivity.positionOfViewDelBut == (Integer)this.getTag()&& !needShow){
						resetLeftView(true);
					}else{
						hideOtherDelButtons(true);
						MyCloudFilesActivity.hasDelButShow = false;
					}
				} else {
					if (needShow) {
						resetLeftView(false);
					} else {
						showOnlyDelDetailBtn();
						MyCloudFilesActivity.hasDelButShow = true;	
						MyCloudFilesActivity.positionOfViewDelBut = (Integer)this.getTag();
					}
				}
				hasMoved = false;
			}else{
			resetLeftView(false);		
			}
			ScrollOverListView.mHasItemMoveX = false;
			Log.i(TAG, "-------item cancel");
			break;
		case MotionEvent.ACTION_UP:
		{
			touchState = -1;
			setPressed(false);
			
			if(intercepted) {
				hasMoved = false;
				return false;
			}
			
			Log.i(TAG, "-------item up");
			needShow = false;
			if(leftLayout.getRight() > 
			MessageUtils2.getScreenWidth(context)-getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width)/3){
				needShow = true;
			}
			if (hasMoved) {
				if (MyCloudFilesActivity.hasDelButShow) {
					if(MyCloudFilesActivity.positionOfViewDelBut == (Integer)this.getTag()&& !needShow){
						resetLeftView(true);
					}else{
						hideOtherDelButtons(true);
						MyCloudFilesActivity.hasDelButShow = false;
					}
				} else {
					if (needShow) {
						resetLeftView(false);
					} else {
						showOnlyDelDetailBtn();
						MyCloudFilesActivity.hasDelButShow = true;	
						MyCloudFilesActivity.positionOfViewDelBut = (Integer)this.getTag();
					}
				}
				hasMoved = false;
			}else{
				// A tap with no drag first closes any open row; otherwise, without a long press,
				// the click runs after at least 85 ms, and a pending click is removed first so
				// only one fires.
				if (MyCloudFilesActivity.hasDelButShow) {
					hideOtherDelButtons(true);
					MyCloudFilesActivity.hasDelButShow = false;	
				
				} else {
					if (!longPressed) {
						// 作为点击事件
						setPressed(true);
						if (pressedRunnable != null) {
							removeCallbacks(pressedRunnable);
						}
						pressedRunnable = new CloudItemClickRunnable(this);
						final int pressedTimeout = ViewConfiguration.getPressedStateDuration() < 85 ?
								85 : ViewConfiguration.getPressedStateDuration();
						// 作为点击事件去执行run方法
						this.postDelayed(pressedRunnable, pressedTimeout);
					}else{						
						onItemLongClick();
					}
				}
				ScrollOverListView.mHasItemMoveX = false;
				longPressed = false;
				return false;
			}
			ScrollOverListView.mHasItemMoveX = false;
			longPressed = false;
		}
			break;
		// Any other action clears the gesture and slides this row closed.
		default:
			longPressed = false;
			touchState = -1;
			if (intercepted) {
				hasMoved = false;
				return false;
			}
			resetLeftView(false);
			ScrollOverListView.mHasItemMoveX = false;
		}
		return true;
	}
	
	/**
	 * left true aims the right edge at screen width minus delButWidth (open) and sets
	 * RalvotoMessage.hasDelButShow; false aims it at the screen width (closed). Each removes the
	 * other direction's pending message before queueing its own, so two slides never run at once.
	 */
	public void resetLeftView(boolean left) {
		Log.i(TAG, "-------leftview.getright:" + leftLayout.getRight());
		if (left) {
			RalvotoMessage.hasDelButShow = true;
			distance = MessageUtils2.getScreenWidth(context) - delButWidth - leftLayout.getRight();
			step = dampenStep(distance);
			closeHandler.removeMessages(0);
			closeHandler.sendEmptyMessage(1);
		} else {
			distance =  MessageUtils2.getScreenWidth(context) - leftLayout.getRight();
			step = dampenStep(distance);
			closeHandler.removeMessages(1);
			closeHandler.sendEmptyMessage(0);
		}
		Log.i(TAG, "----------------step:" + step);
	}
	
    /** let animation dampen when reached maxed distance */
	private static int dampenStep(int distance) {
		if(distance > 40) {
			distance = distance / 5;
		} else if(distance > 10) {
			distance = 10;
		} else if(distance <= -10) {
			if(distance > -40) {
				distance = -10;
			} else {
				distance = distance / 5;
			}
		}
		return distance;
	}
	
	/**
	 * Walks checkedPositions and clears every open position, sending what 3 with that position in
	 * the bundle; this row's own position is skipped unless forceHide is true. Putting false on an
	 * existing key keeps the size, so the loop index stays valid.
	 */
	private void hideOtherDelButtons(boolean forceHide) {
		Integer currPosition = (Integer) this.getTag();
		int res_id = 0;
		for (int i = 0; i < MyCloudFilesAdapter.checkedPositions.size(); i++) {
			res_id = MyCloudFilesAdapter.checkedPositions.keyAt(i);
			if (MyCloudFilesAdapter.checkedPositions.valueAt(i)) {
				if ((res_id != currPosition || forceHide)) {
					Message msg = new Message();
					Bundle bundle = new Bundle();// 要传递的数据
					bundle.putInt("position", res_id);
					msg.setData(bundle);
					MyCloudFilesAdapter.checkedPositions
					.put(res_id, false);
					msg.what = 3;
					messageHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Starts this row's open animation, marks its position open, then closes every other open row.
	 */
	public void showOnlyDelDetailBtn() {
		Integer currPosition = (Integer) this.getTag();
		this.resetLeftView(true);
		MyCloudFilesAdapter.checkedPositions.put(currPosition, true);
		hideOtherDelButtons(false);
	}
	
}
