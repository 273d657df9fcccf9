/*
 * Browses the file system below a root folder given as the intent's data URI, listing the current
 * folder in a sortable list where files, not folders, can be selected. loadFileList rebuilds
 * fileItems from disk for currentPath and runs again after every navigation, settings change or
 * returning screen. The selection is kept separately in selectedItems, selectedPaths and
 * selectedSize; the toggle, select-all and deselect code keeps these three in step, and
 * updateSelectionUi shows them. Tapping a folder enters it, tapping an .asc file parses it as PGP
 * key rings for import, and other files are opened in another screen. The bottom buttons either
 * return or process the selected paths, or offer properties, rename, delete and locate actions on
 * them.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ralvoto.messages.activity.DecryptEncFileActivity;
import org.ralvoto.messages.activity.FileBrowseringSettingsActivity;
import org.ralvoto.messages.activity.FilePropertyActivity;
import org.ralvoto.messages.activity.MePageActivity;
import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.openpgp.InputData;
import org.ralvoto.messages.openpgp.PositionAwareInputStream;
import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.FileDeleter;
import org.ralvoto.messages.util.FileSortType;
import org.ralvoto.messages.util.FileSorter;
import org.ralvoto.messages.util.MediaScanManager;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ImportKeyringDialog;
import org.ralvoto.messages.widget.UserIdListAdapter;
import org.ralvoto.messages.widget.RotationLoadDialog2;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;
import org.spongycastle.bcpg.ArmoredInputStream;
import org.spongycastle.openpgp.PGPKeyRing;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;

/**
 * Serves as click listener for its own buttons and as item listener for the list, so onClick
 * dispatches on view id and onItemClick on row position.
 */
public class MyFilesActivity extends AbsSettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for the properties screen; its result can close this screen and pass the result
	 * on (see onActivityResult).
	 */
	public static final int REQUEST_DELETE_FILE_IN_PROPERTY_ACTIVITY = 111;
	/**
	 * Upper limit for the reply button: with 11 selected paths an alert is shown and nothing is
	 * returned or processed.
	 */
	public static final int SENT_FILE_MAX_COUNT = 10;
	private IosLikeBottomPopupMenu mPopupMenu;
	List<AttachmentInfo> fileItems;
	private TextView pathView;
	private TextView selectInfoView;
	private ImageView deleteButton;
	private ImageView replyButton;
	private FileSorter sorter;


	/**
	 * Labels for the delete button's popup; the popup reports the index of the chosen entry, so
	 * MenuItemClickListener relies on this order: 0 properties, 1 rename, 2 delete, 3 where.
	 */
	private final long[] menuItemIds = { 
			R.string.em_menu_properties,
			R.string.em_menu_rename,
			R.string.em_btn_delete,
			R.string.em_menu_where };


	/**
	 * rootPath is the lowest level navigateUp reaches; parentPath is refreshed by loadFileList
	 * only when currentPath differs from rootPath, so at the root it keeps its previous value.
	 */
	private String rootPath = "/", currentPath = "/", parentPath = "/";

	/**
	 * Selection across folders: entries are matched by title and path when a folder is listed
	 * again, because loadFileList builds fresh AttachmentInfo objects each time.
	 */
	List<AttachmentInfo> selectedItems;
	/**
	 * Every folder listed is appended, duplicates included; only membership is ever checked.
	 */
	private List<String> visitedPaths;
	ToggleButton selectAllToggle = null;
	private ImageView browseSettingButton = null;
	/**
	 * Sum in bytes of the sizes of the selected files, shown next to the selection count.
	 */
	long selectedSize = 0;
	/**
	 * -1 when the intent gives no contact; only positive values are forwarded to the import
	 * service.
	 */
	long contactId;
	/**
	 * 0 makes the reply button return the selected paths as this screen's result; any other value
	 * hands them to FileDeleter.processFiles instead.
	 */
	private int fromIntent;
	Context context = null;
	/**
	 * 刷新ListView的序号
	 */
	public static int positionOfViewDelBut = -1;
	/**
	 * 用来判断是否点击了删除btn，点击了就要显示出来。
	 */
	public static boolean hasDelButShow = false;

	@Override
	protected void onResume() {
		super.onResume();
	}

	ScrollOverListView listView;
	FileBrowseHelper fileHelper;
	FileListAdapter adapter;
	private LinearLayout selectAllLayout,browseSettingLayout;

	public static final int DELETE_FILE_COMPLETE = 4;
	public static final int LISTVIEW_ITEAM_CLICKED = 1;
	public static final int LIST_ITEM_VIEW_SELECT_IMG_CLICKED = 2;
	public static final int REFRESH_BUTTON_SELECTED_STATUS = 3;

	NewRotationLoadDialog loadDialog;
	/**
	 * Builds the screen. The starting intent must carry a data URI, whose path becomes both
	 * rootPath and currentPath before the first listing. visitedPaths and selectedItems are
	 * created before loadFileList runs because it reads and appends to them, and the toggle and
	 * path views it writes to are looked up earlier for the same reason.
	 */
	@Override
	protected final void a() {	
		context = this;
		sorter = new FileSorter();

		View view = LayoutInflater.from(this).inflate(R.layout.my_files_activity, null);
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;

		addLinearView(view);

		// An optional title_id string resource replaces the default title.
		int titleId = getIntent().getIntExtra("title_id", 0);
		if(titleId != 0){
			setTitle(getResources().getString(titleId));
		} else {
			setTitle(getResources().getString(R.string.em_my_files));
		}
		enableLeftButton(true, this);
		enableRightButton(true, getApplication().getString(R.string.cancel_button), this);
		fromIntent = getIntent().getIntExtra("intentFromKey", 0);


		listView = (ScrollOverListView)findViewById(R.id.my_files_listview);
		fileHelper = new FileBrowseHelper(this);

		pathView = (TextView)findViewById(R.id.tv_path);
		pathView.setTextSize(TypedValue.COMPLEX_UNIT_PX,IosLikeConstant.ITEM_TEXT_SIZE);
		selectInfoView = (TextView)findViewById(R.id.tv_read_to_send);
		selectInfoView.setVisibility(View.VISIBLE);
		deleteButton = (ImageView)findViewById(R.id.files_delete);
		replyButton = (ImageView)findViewById(R.id.files_reply);
		selectAllToggle = (ToggleButton)findViewById(R.id.select_all);
		deleteButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		selectAllLayout = (LinearLayout)findViewById(R.id.select_all_layout);
		browseSettingLayout = (LinearLayout)findViewById(R.id.files_browse_setting_layout);
		selectAllLayout.setOnClickListener(this);
		browseSettingLayout.setOnClickListener(this);
		Intent intent = getIntent();

		contactId = intent.getLongExtra("CONTACT_ID", -1);
		Uri uri = intent.getData();

		rootPath = uri.getPath();
		currentPath = uri.getPath();


		selectedItems = new ArrayList<AttachmentInfo>();
		visitedPaths = new ArrayList<String>();
		fileItems = loadFileList();
		adapter = new FileListAdapter(this, this);

		listView.setAdapter(adapter);

		// Starts with zero selected and 0B; updateSelectionUi below also disables the reply and
		// delete buttons.
		selectInfoView.setText(getString(R.string.em_num_size, selectedPaths.size(), "0B"));
		selectAllToggle.setOnClickListener(this);

		browseSettingButton = (ImageView)findViewById(R.id.files_browse_setting);
		browseSettingButton.setOnClickListener(this);

		updateSelectionUi();
		importDialog = new RotationLoadDialog2(context);
	}
	/**
	 * Lists currentPath and returns the new rows; callers assign the result to fileItems and
	 * notify the adapter. Hidden entries are skipped unless the hidden-files setting is on, and
	 * files of size 0 unless the empty-files setting is on. Folders get the folder icon and
	 * markDirty, and the rest of the code treats isDirty() as marking a folder. With sort type 3
	 * folders and files share one list; otherwise they are kept apart and joined after sorting.
	 */
	List<AttachmentInfo> loadFileList() {
		List<AttachmentInfo> fList = new ArrayList<AttachmentInfo>();
		List<AttachmentInfo> fs = new ArrayList<AttachmentInfo>();
		List<AttachmentInfo> ds = new ArrayList<AttachmentInfo>();
		// Empties the previous list object in place before the new one is built.
		if (fileItems != null) {
			fileItems.clear();
		}
		selectAllToggle.setChecked(false);
		pathView.setText(currentPath);
		File fsPath = new File(currentPath);
		// listFiles returns null for a missing or unreadable folder, which leaves the list empty.
		File[] fa = fsPath.listFiles();
		if (!currentPath.equals(rootPath)) {
			parentPath = fsPath.getParent();
		}
		int sortType = MessageUtils2.getOrderType(this);
		int sortDir = MessageUtils2.getOrderDirection(this); 
		if (fa != null) {
			boolean isShowHiddenFiles = MessageUtils2.isShowHiddenFiles(this);
			for (int i = 0; i < fa.length; i++) {
				if (!fa[i].isHidden() || isShowHiddenFiles) {
					AttachmentInfo pItem = new AttachmentInfo();
					pItem.setTitle(fa[i].getName());
					pItem.setText(fa[i].getPath());
					pItem.setTimestamp(fa[i].lastModified());
					if (fa[i].isDirectory()) {
						pItem.setPosition(R.drawable.folder);
						if (sortType == 3) {
							fList.add(pItem);
						} else {
							ds.add(pItem);
						}
						pItem.markDirty();
					} else {
						long fileSize = getFileSize(fa[i]);
						boolean showEmptyFiles = MessageUtils2.isShowEmptyFiles(this);

						if (fileSize > 0 || showEmptyFiles) {
							// For files the position field carries the icon resource chosen from
							// the file name.
							pItem.setPosition(MessageUtils2.getFileIcon(fa[i].getName()));
							pItem.setSelected(false);
							pItem.setSize(fileSize);
							if (sortType == 3) {
								fList.add(pItem);
							} else {
								fs.add(pItem);
							}
						}
					}
				}
			}
		}
		// set sort order
		switch (sortType) {
		// Types outside 0..3 leave the sorter's comparator as it was.
		case 0:
			sorter.setSortType(FileSortType.name);
			break;
		case 1:
			sorter.setSortType(FileSortType.type);
			break;
		case 2:
			sorter.setSortType(FileSortType.size);
			break;
		case 3:
			sorter.setSortType(FileSortType.date);
			break;

		default:
			break;
		}

		// need to mark selected items. first see if we have visited before.
		// visitedPaths will not be null throughout the life of this activity.
		if (visitedPaths != null && selectedItems != null && visitedPaths.contains(currentPath)) {
			// see if we have any stored selections
			if (selectedItems.size() > 0) {
				// Restores checks on entries found in selectedItems, only for folders listed
				// before. With sort type 3 fList also holds folders; otherwise only files are
				// checked.
				markSelected(sortType == 3 ? fList : fs);
			}
		}
		// Example with direction 1 and name sorting: folders a, b and files x, y become [b, a] and
		// [y, x] after reversing, joined as b, a, y, x; with size sorting (type 2) files come
		// before folders instead.
		if (sortType == 3) {
			Collections.sort(fList, sorter.getComparator());

			if (sortDir == 1) {
				Collections.reverse(fList);
			}
		} else if(sortType == 2){
			Collections.sort(fs, sorter.getComparator());
			Collections.sort(ds, sorter.getComparator());
			if (sortDir == 1) {
				Collections.reverse(fs);
				Collections.reverse(ds);
			}
			fList.addAll(fs);
			fList.addAll(ds);
		}else {
			Collections.sort(fs, sorter.getComparator());
			Collections.sort(ds, sorter.getComparator());
			if (sortDir == 1) {
				Collections.reverse(fs);
				Collections.reverse(ds);
			}
			fList.addAll(ds);
			fList.addAll(fs);
		}
		visitedPaths.add(currentPath);
		return fList;
	}

	/**
	 * Marks each entry whose title and path both equal those of some stored selection; the nested
	 * loop costs list size times selection size.
	 */
	private void markSelected(List<AttachmentInfo> fs) {
		for (AttachmentInfo info : fs) {
			for (AttachmentInfo selected : selectedItems) {
				if (TextUtils.equals(info.getTitle(), selected.getTitle()) &&
						TextUtils.equals(info.getText(), selected.getText())) {
					info.setSelected(true);
				}
			}
		}
	}

	/**
	 * Takes the size from FileInputStream.available(); a missing file or any exception while
	 * opening yields 0, so such files count as empty.
	 */
	private static long getFileSize(File file) {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return size;
	}

	/**
	 * Drops the selection state when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {	
		selectedItems.clear();
		visitedPaths.clear();
		selectedSize = 0;
		super.onDestroy();

	}
	/**
	 * Paths of selected files, kept in step with selectedItems; this list is what reply returns or
	 * processes and what delete removes.
	 */
	final ArrayList<String> selectedPaths = new ArrayList<String>();
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Log.d("MyListView4-click", fileItems.get(position).getText());
		AttachmentInfo pItem = fileItems.get(position);
		if (pItem.isDirty()) {
			currentPath = pItem.getText();
			fileItems = loadFileList();
			adapter.notifyDataSetChanged();
		} else {
			// .asc files are read through the content resolver and parsed by importKeyRings, which
			// fills importKeys; the stream size comes from available().
			if(pItem.getTitle().endsWith(".asc")) {
				importKeys.clear();

				Uri dataUri = Uri.parse("file://" + pItem.getText());

				try {
					InputStream importInputStream;
					importInputStream = getContentResolver().openInputStream(dataUri);
					int size = importInputStream.available();
					InputData inData = new InputData(importInputStream, size);
					importKeyRings(inData);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			
				// An empty file, a parse error or a file without key rings ends with a toast.
				if (importKeys.size() == 0) {
					Toast.makeText(this, R.string.em_toast_pgp_import_key_invalid, Toast.LENGTH_SHORT).show();
					return;
				}


				// Only the first parsed key ring's user ids are shown in the dialog.
				ImportKeyringDialog importKeyringDialog = new ImportKeyringDialog(context);
				importKeyringDialog.showKeys(
						new UserIdListAdapter(this, importKeys.get(0)),
						new ImportCancelListener(this, importKeyringDialog),
						new ImportDismissListener(this, importKeyringDialog));
				
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(pItem.getText()));
				// Encrypted files go to the decrypt screen with just the file URI; vCards go to
				// MePageActivity with the vCard MIME type; anything else becomes an ACTION_VIEW
				// intent typed by the MIME type derived from the URL.
				if(isEnc(pItem.getText())){
					intent.setClass(context, DecryptEncFileActivity.class);
					intent.setData(uri);
				} else {
					String contentType = MessageUtils2.getMimeTypeFromUrl(uri.toString());
					if("text/x-vcard".equals(contentType)){
						intent.setClass(this, MePageActivity.class);
					} else {
						intent.setAction(android.content.Intent.ACTION_VIEW);
					}
					intent.setDataAndType(uri,contentType);
				}
				try{
					startActivity(intent);
				}catch(Exception e){
					// When no activity can handle the intent, the failure is logged and the list stays
					// open.
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		// No break here: tapping the row around the toggle flips the toggle and then runs the
		// select-all code below with the new state.
		case R.id.select_all_layout:
			selectAllToggle.setChecked(!selectAllToggle.isChecked());

		case R.id.select_all:
			// Selecting all adds only files not yet selected, so paths and sizes are not counted
			// twice; folders are never selected.
			if ( selectAllToggle.isChecked() ) {
				for (AttachmentInfo pItem:fileItems) {
					if(!pItem.getSelected() && !pItem.isDirty()){
						selectedPaths.add(pItem.getText());
						selectedItems.add(pItem);
						selectedSize += pItem.getSize();
						pItem.setSelected(true);
					}
				}
				selectAllToggle.setChecked(true);
			} else {
				for (AttachmentInfo pItem:fileItems) {
					if (!pItem.isDirty()){
						selectedPaths.remove(pItem.getText());
						deselectItem(pItem);
						// Sizes are subtracted only for files that were selected, so
						// selectedSize stays correct when some files here were never selected.
						selectedSize -= pItem.getSelected() ? pItem.getSize() : 0;
						pItem.setSelected(false);
					}
				}
				selectAllToggle.setChecked(false);
			}
			updateSelectionUi();
			adapter.notifyDataSetChanged();
			break;
		// Request code 110 makes onActivityResult reload the list so that changed sort and
		// visibility settings apply.
		case R.id.files_browse_setting_layout:
		case R.id.files_browse_setting:
			Intent intent = new Intent(this, FileBrowseringSettingsActivity.class);
			startActivityForResult(intent, 110);
			break;

		case R.id.files_delete:

			// The load dialog and menu listener are created once and reused; the popup itself is
			// rebuilt on each tap.
			if (loadDialog == null) {
				loadDialog = new NewRotationLoadDialog(MyFilesActivity.this);
			}
			if (menuClickListener == null) {
				menuClickListener = new MenuItemClickListener(MyFilesActivity.this);
			}
			mPopupMenu = new IosLikeBottomPopupMenu(MyFilesActivity.this,menuItemIds,menuClickListener,Color.RED);
			mPopupMenu.setTitleColor(Color.GRAY);
			mPopupMenu.show();
			break;

		case R.id.files_reply:
			// Nothing happens with no selection; updateSelectionUi also disables the button then.
			if(selectedPaths.size()>0){
				if(selectedPaths.size()>SENT_FILE_MAX_COUNT){
					IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this);
					builder.setTitle(getApplication().getResources().getString(R.string.em_alert));
					builder.setMessage(getApplication().getResources().getString(R.string.em_prompt_select_files_too_more));
					builder.setNegativeButton(R.string.ok_button,null).show();
					break;
				}
				if(fromIntent ==0){
					Bundle bun = new Bundle();                                      
					bun.putStringArrayList("pathes",selectedPaths);
					Intent retIntent = new Intent();
					retIntent.putExtras(bun);                
					setResult(RESULT_OK, retIntent);
					finish();
				} else {

					FileDeleter.processFiles(selectedPaths, this);
				}
			}
			break;

		// The left button goes up a folder and closes the screen only at the root.
		case R.id.buttonLeft:
			if (!navigateUp()) {
				finish();
			}
			break;

		case R.id.buttonRight:
			MediaScanManager.getInstance().finishActivities();
			finish();
			break;
		}
	}


	/**
	 * Collects every matching index first, then removes them from the last to the first. Removing
	 * an index shifts the later ones down by one, so removing in ascending order would hit the
	 * wrong items.
	 */
	private void deselectItem(AttachmentInfo pItem) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i=0;i<selectedItems.size();i++) {
			if (TextUtils.equals(selectedItems.get(i).getTitle(), pItem.getTitle()) &&
					TextUtils.equals(selectedItems.get(i).getText(), pItem.getText())) {
				indexes.add(i);
			}
		}
		for (int i=indexes.size()-1;i>=0;i--) {
			selectedItems.remove((int) indexes.get(i));
		}
		indexes.clear();
	}

	/**
	 * Moves to parentPath and relists; returns false without change at the root, letting callers
	 * fall back to closing. Example: with root /sdcard and current /sdcard/a/b, parentPath is
	 * /sdcard/a.
	 */
	private boolean navigateUp() {
		boolean status = false;
		if (!currentPath.equals(rootPath)) {
			currentPath = parentPath;
			fileItems = loadFileList();
			adapter.notifyDataSetChanged();
			status = true;
		}

		return status;
	}

	/**
	 * Matches paths ending in enc, or in enc plus any two characters; each dot in the patterns
	 * stands for any single character. Example: /sdcard/x.enc and /sdcard/x.enc01 both match,
	 * /sdcard/x.txt does not.
	 */
	private boolean isEnc(String path){
		if(!TextUtils.isEmpty(path) && (path.matches(".*.enc..")||path.matches(".*.enc"))){
			return true;
		}
		return false;
	}

	/**
	 * Flips one row's selection and adjusts selectedPaths, selectedItems and selectedSize
	 * together, then refreshes the counts and the list. Example: selecting a 2048-byte file with
	 * 1024 bytes already counted gives 3072.
	 */
	static void toggleItemSelection(MyFilesActivity activity, int position) {
		boolean selected = activity.fileItems.get(position).getSelected();
		activity.fileItems.get(position).setSelected(!selected);
		if (!selected) {
			activity.selectedPaths.add(activity.fileItems.get(position).getText());
			activity.selectedItems.add(activity.fileItems.get(position));
			activity.selectedSize += activity.fileItems.get(position).getSize();
		} else {
			activity.selectedPaths.remove(activity.fileItems.get(position).getText());
			activity.selectedItems.remove(activity.fileItems.get(position));
			activity.selectedSize -= activity.fileItems.get(position).getSize();
		}
		activity.updateSelectionUi();
		activity.adapter.notifyDataSetChanged();
	}

	// true only when the list holds at least one file and every file in it is selected
	static boolean isAllFilesSelected(MyFilesActivity activity) {
		boolean allSelected = false;
		if (activity.fileItems != null && activity.fileItems.size() > 0) {
			boolean noFileFound = true;
			for (AttachmentInfo pItem : activity.fileItems) {
				if (!pItem.isDirty()) {
					if (pItem.getSelected()) {
						noFileFound = false;
						continue;
					}
					// The first unselected file ends the check with false; folders are skipped, so
					// a list holding only folders returns false.
					return allSelected;
				}
			}
			if (!noFileFound) {
				allSelected = true;
			}
			return allSelected;
		}
		return allSelected;
	}

	/**
	 * Sends the parsed key rings to PgpIntentService with the enhanced-password flag found in the
	 * armor headers; the Messenger lets the service report back to importHandler. The progress
	 * dialog is shown before the service starts.
	 */
	static void startImportService(MyFilesActivity activity) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("import_key_list", activity.importKeys);
		bundle.putBoolean("extra_use_enhanced_password", activity.useEnhancedPassword);
		Intent intent = new Intent(activity, PgpIntentService.class);
		intent.setAction("org.ralvoto.messages.openpgp.intent.IMPORT_KEYRING");
		intent.putExtra("data", bundle);
		if (activity.contactId > 0) {
			intent.putExtra("CONTACT_ID", activity.contactId);
		}
		intent.putExtra("messenger", new Messenger(activity.importHandler));
		activity.showImportDialog(intent);
		activity.startService(intent);
	}

	/**
	 * Zeroes the running size total and returns the new value, 0.
	 */
	static long resetSelectedSize(MyFilesActivity activity) {
		activity.selectedSize = 0;
		return 0;
	}

	/**
	 * Enables reply and delete only while at least one path is selected; disabled buttons are
	 * drawn at alpha 85 of 255.
	 */
	final void updateSelectionUi(){

		if (selectedPaths.size() > 0) {

			selectInfoView.setText(getString(R.string.em_num_size, selectedPaths.size(), MessageUtils.formatFileSize(selectedSize)));
			replyButton.setEnabled(true);
			deleteButton.setEnabled(true);
			replyButton.getBackground().setAlpha(255);
			deleteButton.getBackground().setAlpha(255);
		} 
		else {
			selectInfoView.setText(getString(R.string.em_num_size, selectedPaths.size(), "0B"));
			replyButton.setEnabled(false);
			deleteButton.setEnabled(false);
			replyButton.getBackground().setAlpha(85);
			deleteButton.getBackground().setAlpha(85);
		}
	}

	/**
	 * Back goes up one folder, and only at the root does the default back handling run; other keys
	 * go straight to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!navigateUp()) {
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}
	/**
	 * Code 110 comes from the settings and rename screens and reloads the list whatever the result
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 110:
			fileItems = loadFileList();
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_DELETE_FILE_IN_PROPERTY_ACTIVITY:
			// A missing intent counts as false; when the properties screen reports selectedfile
			// true, its result becomes this screen's result and the screen closes.
			boolean isDeletePathes = data == null?false:data.getBooleanExtra("selectedfile", false);
			if (isDeletePathes) {
				setResult(resultCode, data);
				finish();
			} else {
				fileItems = loadFileList();
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	public int getFromIntent() {
		return fromIntent;
	}
	/**
	 * Down, move and up events on the screen are also fed to the select-all toggle and its row,
	 * then to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectAllToggle.onTouchEvent(event);
			selectAllLayout.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			selectAllToggle.onTouchEvent(event);
			selectAllLayout.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			selectAllToggle.onTouchEvent(event);
			selectAllLayout.onTouchEvent(event);
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Created on the first delete-button tap and reused after that.
	 */
	private DialogInterface.OnClickListener menuClickListener = null;

	/**
	 * Handles the popup choices; rename, properties and where act only when exactly one item is
	 * selected and return quietly otherwise.
	 */
	private class MenuItemClickListener implements DialogInterface.OnClickListener{
		Context mContext = null;
		public MenuItemClickListener(Context context){
			mContext = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if(which == 2){//删除按钮被选中
				IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.em_prompt));
				builder.setMessage(mContext.getResources().getString(R.string.em_prompt_delete));
				builder.setNegativeButton(R.string.cancel_button, null);
				builder.setPositiveButton(R.string.ok_button, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes a new list holding the selected paths, so the deleter does not
						// receive selectedPaths itself; fileHelper goes along with it.
						List<String> pathes = new ArrayList<String>();
						pathes.addAll(selectedPaths);
						FileDeleter.deleteFiles(pathes, fileHelper);
					}
				}).show();
			} else if(which == 1){
				// rename
				if(selectedItems.size()!=1){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(MyFilesActivity.this,RenameActivity.class);
				intent.setData(Uri.fromFile(new File(selectedItems.get(0).getText())));
				// Request code 110 reloads the list on return.
				startActivityForResult(intent, 110);
			} else if(which == 0){
				//properties
				if(selectedItems.size() != 1){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(MyFilesActivity.this,FilePropertyActivity.class);
				Uri uri = Uri.fromFile(new File(selectedItems.get(0).getText()));
				intent.setData(uri);
				// The properties screen reads the file from the same extras as a row's property button gives.
				intent.putExtra("intentFromKey", fromIntent);
				intent.putExtra("filename", selectedItems.get(0).getTitle());
				intent.putExtra("path", selectedItems.get(0).getText());
				intent.putExtra("isfolder", selectedItems.get(0).isDirty());
				intent.putExtra("size", selectedItems.get(0).getSize());
				intent.putExtra("modifiedtime", selectedItems.get(0).getTimestamp());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, REQUEST_DELETE_FILE_IN_PROPERTY_ACTIVITY);
			} else if(which == 3){
				//where
				if(selectedItems.size()!=1){
					return;
				}
				// Example: /sdcard/docs/a.txt gives /sdcard/docs, which is then listed as the
				// current folder.
				String fullPath = selectedItems.get(0).getText();
				String targetDirName = fullPath.substring(0,fullPath.lastIndexOf('/'));
				fileItems.clear();
				currentPath = targetDirName;
				fileItems = loadFileList();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the importing message on the rotation dialog created in setup.
	 */
	public void showImportDialog(Intent intent) {
		importDialog.showMessage(context.getString(R.string.em_importing_keyring));
	}

	RotationLoadDialog2 importDialog = null;
	/**
	 * Receives the import service's replies through the Messenger built in startImportService.
	 */
	final FileBrowseHelper importHandler = new ImportResultHandler(this, this);
	/**
	 * Filled by importKeyRings, cleared before each .asc import and sent whole to the service.
	 */
	final ArrayList<ImportKeysListEntry> importKeys = new ArrayList<ImportKeysListEntry>();
	boolean useEnhancedPassword = false;

	/**
	 * Reads one or more PGP blocks, armored or binary, adding each key ring to importKeys and
	 * logging any other object. An exception stops parsing but keeps the key rings already added.
	 * useEnhancedPassword is reset first and set when any armor header passes PgpHelper's check.
	 */
	private void importKeyRings(InputData data) {
		useEnhancedPassword = false;

		boolean uselessFile = true;
		try {

			PositionAwareInputStream progressIn = new PositionAwareInputStream(data.getInputStream());
			BufferedInputStream bufferedIn = new BufferedInputStream(progressIn);

			// Loops while bytes remain, so several blocks in one file are read in turn; an empty
			// stream leaves uselessFile true.
			while (bufferedIn.available() > 0) {
				uselessFile = false;
				// getDecoderStream looks at the start of the stream to choose between armored and
				// binary decoding.
				InputStream in = PGPUtil.getDecoderStream(bufferedIn);

				if(in instanceof ArmoredInputStream) {
					ArmoredInputStream aIn = (ArmoredInputStream) in;
					if(aIn.getArmorHeaders() != null) {
						for(String aHeader : aIn.getArmorHeaders()) {
							if(PgpHelper.isUseEnhacedPassword(getApplicationContext(), aHeader)) {
								useEnhancedPassword = true;
								break;
							}
						}
					}
				}
				PGPObjectFactory objectFactory = new JcaPGPObjectFactory(in);

				Object obj;
				while ((obj = objectFactory.nextObject()) != null) {

					Log.d("RalvotoPgp", "Found class: " + obj.getClass());
					if (obj instanceof PGPKeyRing) {
						PGPKeyRing key = (PGPKeyRing) obj;
						ImportKeysListEntry listEntry = new ImportKeysListEntry(key);

						importKeys.add(listEntry);
					} else {
						Log.e("RalvotoPgp", "Object not recognized as PGPKeyRing!", new Exception());
					}
				}
			}
		} catch (Exception e) {
			Log.e("RalvotoPgp", "Exception on parsing key file!", e);
		}

		if (uselessFile) {
			Log.e("RalvotoPgp", "File has no content!");				
		}
	}
	/**
	 * Sets the title text with size and color from resources, and copies the text into the
	 * titleAlpha view too.
	 */
	@Override
	public void setTitle(CharSequence title){
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(title);
		tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
		tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

		((TextView)findViewById(R.id.titleAlpha)).setText(title);
	}
}
