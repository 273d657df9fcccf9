/*
 * Shows the properties of one file or folder named by intent extras, and offers delete, open,
 * rename and encrypt/decrypt actions for it. a() reads the extras, fills the label and value rows,
 * and hides the rows that do not apply to the item's kind. For a folder it starts a
 * FileSizeRunnable on a new thread. getFileSize walks a folder tree, adding into the shared fields
 * fileCount, folderCount, totalSize and largestFile, and sends empty message 0 to
 * FilePropertyHandler so the values can be redrawn. onClick sends each button to a popup menu, a
 * dialog or an intent, and onActivityResult passes a folder-browse result back to the caller.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.io.File;

import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class FilePropertyActivity extends AbsSettingsActivity implements
		View.OnClickListener {

	/**
	 * Receives empty message 0 from getFileSize, which may run on a background thread rather than
	 * the UI thread.
	 */
	FilePropertyHandler handler;
	NewRotationLoadDialog loadDialog;
	int position;
	String path;
	String fileName;
	private int intentFrom;

	private boolean isFolder;
	private LinearLayout fileNumberRow;
	private LinearLayout folderNumberRow;
	private LinearLayout totalSizeRow;
	private LinearLayout modifiedTimeRow;
	private LinearLayout largestFileRow;
	private LinearLayout fileNameRow;
	private LinearLayout filePathRow;
	private LinearLayout btnDelete;
	private LinearLayout btnOpen;
	private LinearLayout btnRename;
	private LinearLayout btnDecEnc;
	private TextView fileNumberLabel;
	TextView fileNumberValue;
	private TextView folderNumberLabel;
	TextView folderNumberValue;
	private TextView totalSizeLabel;
	TextView totalSizeValue;
	private TextView modifiedTimeLabel;
	TextView modifiedTimeValue;
	private TextView largestFileLabel;
	TextView largestFileValue;
	TextView largestFileSizeValue;
	private TextView fileNameLabel;
	TextView fileNameValue;
	private TextView filePathLabel;
	private TextView filePathValue;
	private TextView deleteLabel;
	private TextView openLabel;
	private TextView renameLabel;
	private TextView decEncLabel;
	/**
	 * For a single file, a() hides animLayout and shows bottomLayout at once; for a folder both
	 * keep their layout state until the handler changes them.
	 */
	LinearLayout animLayout = null;
	LinearLayout bottomLayout = null;
	/**
	 * Running totals for the folder walk; they start at zero and only ever grow while getFileSize
	 * recurses.
	 */
	long fileCount = 0, folderCount = 0;
	long totalSize = 0;
	/**
	 * Stays null until the walk meets its first regular file, so it is still null for a folder
	 * that holds no files.
	 */
	AttachmentInfo largestFile = null;
	private IosLikeBottomPopupMenu popupMenu;
	/**
	 * The file and folder menus share their last three entries and differ only in the first.
	 */
	private final long[] fileMenuIds = new long[] { 2131166486L,
			2131166143L, 2131165199L, 2131166142L };
	private final long[] folderMenuIds = new long[] { 2131166465L,
			2131166143L, 2131165199L, 2131166142L };

	/**
	 * Builds the whole screen from the launching intent; every view reference used later is looked
	 * up here.
	 */
	@Override
	protected final void a() {
		View v = LayoutInflater.from(this).inflate(R.layout.file_property_activity, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN;

		addLinearView(v);
		Intent intent = this.getIntent();
		intentFrom = intent.getIntExtra("intentFromKey", 0);
		fileName = intent.getStringExtra("filename");
		path = intent.getStringExtra("path");
		// A missing "isfolder" extra defaults to true, so the item is treated as a folder and a
		// directory walk starts.
		isFolder = intent.getBooleanExtra("isfolder", true);
		position = intent.getIntExtra("position", 0);
		// Both default to 0; size is displayed only for a file, because a folder's size is
		// computed by the walk.
		long size = intent.getLongExtra("size", 0);
		long modifiedtime = intent.getLongExtra("modifiedtime", 0);
		this.setTitle(this.getApplication().getString(R.string.em_property));
		this.enableLeftButton(true, this);
		this.enableRightButton(false, null);

		handler = new FilePropertyHandler(this);

		fileNumberRow = (LinearLayout) findViewById(R.id.file_number);
		folderNumberRow = (LinearLayout) findViewById(R.id.folder_number);
		totalSizeRow = (LinearLayout) findViewById(R.id.total_size);
		modifiedTimeRow = (LinearLayout) findViewById(R.id.last_modifiedt_time);
		largestFileRow = (LinearLayout) findViewById(R.id.largest_file);
		animLayout = (LinearLayout) findViewById(R.id.anmi_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		fileNameRow = (LinearLayout) findViewById(R.id.file_name);
		filePathRow = (LinearLayout) findViewById(R.id.file_path);
		btnDelete = (LinearLayout) findViewById(R.id.btn_delete);
		btnOpen = (LinearLayout) findViewById(R.id.btn_open);
		btnRename = (LinearLayout) findViewById(R.id.btn_rename);
		btnDecEnc = (LinearLayout) findViewById(R.id.btn_dec_enc);
		deleteLabel = (TextView) btnDelete.findViewById(R.id.tv_name);
		openLabel = (TextView) btnOpen.findViewById(R.id.tv_name);
		renameLabel = (TextView) btnRename.findViewById(R.id.tv_name);
		decEncLabel = (TextView) btnDecEnc.findViewById(R.id.tv_name);

		deleteLabel.setText(getApplication().getResources().getString(
				R.string.em_delete));
		openLabel.setText(getApplication().getResources().getString(
				R.string.em_mms_open));
		decEncLabel.setText(getApplication().getResources().getString(
				R.string.em_intent_fileter_encrypt));
		renameLabel.setText(getApplication().getResources().getString(
				R.string.em_rename));

		btnDelete.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		btnRename.setOnClickListener(this);
		btnDecEnc.setOnClickListener(this);

		// Folders lose the encrypt/decrypt row; the next block removes the count and largest-file
		// rows for files, so each kind hides a different set.
		if (isFolder) {
			btnDecEnc.setVisibility(View.GONE);
			findViewById(R.id.dec_enc_line).setVisibility(View.GONE);
		}

		if (!isFolder) {
			fileNumberRow.setVisibility(View.GONE);
			folderNumberRow.setVisibility(View.GONE);
			largestFileRow.setVisibility(View.GONE);
			findViewById(R.id.line_file_number).setVisibility(View.GONE);
			findViewById(R.id.line_folder_number).setVisibility(View.GONE);
			findViewById(R.id.line_modified_time).setVisibility(View.GONE);
		}

		fileNumberLabel = (TextView) fileNumberRow.findViewById(R.id.tv_name);
		folderNumberLabel = (TextView) folderNumberRow
				.findViewById(R.id.tv_name);
		totalSizeLabel = (TextView) totalSizeRow.findViewById(R.id.tv_name);
		modifiedTimeLabel = (TextView) modifiedTimeRow
				.findViewById(R.id.tv_name);
		largestFileLabel = (TextView) largestFileRow.findViewById(R.id.tv_name);
		fileNameLabel = (TextView) fileNameRow.findViewById(R.id.tv_name);
		filePathLabel = (TextView) filePathRow.findViewById(R.id.tv_name);

		fileNumberValue = (TextView) fileNumberRow.findViewById(R.id.tv_value);
		folderNumberValue = (TextView) folderNumberRow
				.findViewById(R.id.tv_value);
		totalSizeValue = (TextView) totalSizeRow.findViewById(R.id.tv_value);
		modifiedTimeValue = (TextView) modifiedTimeRow
				.findViewById(R.id.tv_value);
		fileNameValue = (TextView) fileNameRow.findViewById(R.id.tv_value);
		filePathValue = (TextView) filePathRow.findViewById(R.id.tv_value);
		largestFileValue = (TextView) largestFileRow.findViewById(R.id.tv_value);
		largestFileSizeValue = (TextView) largestFileRow
				.findViewById(R.id.tv_value2);
		// The largest-file row uses a second value view to show that file's size beside its name.
		largestFileSizeValue.setVisibility(View.VISIBLE);

		fileNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		folderNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		totalSizeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		modifiedTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		largestFileLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		fileNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		filePathLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);

		fileNameValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		totalSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		modifiedTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		fileNameValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		filePathValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		largestFileValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		largestFileSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		deleteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		deleteLabel.setTextColor(Color.RED);
		openLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		openLabel.setTextColor(getResources().getColor(R.color.emsg_send));
		renameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		renameLabel.setTextColor(getResources().getColor(R.color.emsg_send));

		decEncLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TEXT_SIZE);
		decEncLabel.setTextColor(getResources().getColor(R.color.emsg_send));

		fileNumberLabel.setText(getApplication().getString(
				R.string.em_prop_numbers));
		// Only the folder-count label gets a ":" appended here; the other labels are used as their
		// strings stand.
		folderNumberLabel.setText(getApplication().getString(
				R.string.em_prop_folder_numbers)
				+ ":");
		totalSizeLabel.setText(getApplication()
				.getString(R.string.em_prop_size));
		modifiedTimeLabel.setText(getApplication().getString(
				R.string.em_prop_modified_time));
		largestFileLabel.setText(getApplication().getString(
				R.string.em_largest_file));
		fileNameLabel.setText(getApplication()
				.getString(R.string.em_file_name));
		filePathLabel.setText(getApplication()
				.getString(R.string.em_file_path));

		modifiedTimeValue.setText(MessageUtils2.formatFullTimestamp(this, modifiedtime));
		fileNameValue.setText(fileName);

		// Shows the parent directory, e.g. "/sdcard/docs/a.txt" gives "/sdcard/docs"; path must
		// contain '/', since substring(0, -1) throws.
		filePathValue.setText(path.substring(0, path.lastIndexOf("/")));

		// A file's size comes straight from the extra; a folder's totals are filled in as the
		// background walk reports through the handler.
		if (!isFolder) {
			totalSizeValue.setText("" + MessageUtils.formatFileSize(size));
			animLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			new Thread(new FileSizeRunnable(FilePropertyActivity.this)).start();
		}
	}

	/**
	 * Depth-first walk: each subdirectory is counted and then walked before the loop moves to the
	 * next entry.
	 */
	public void getFileSize(File inFile) {

		File[] file = inFile.listFiles();

		// listFiles() returns null for unreadable folders
		if (file == null || file.length <= 0) {
			handler.sendEmptyMessage(0);
			return;
		}

		for (int i = 0; i < file.length; i++) {
			// The folder passed in first is not counted; only the subdirectories found under it
			// add to folderCount.
			if (file[i].isDirectory()) {
				folderCount++;
				getFileSize(file[i]);
			} else {
				if (largestFile == null) {
					largestFile = new AttachmentInfo();
					largestFile.setTitle(file[i].getName());
					largestFile.setTimestamp(file[i].lastModified());
					largestFile.setSize(file[i].length());
				} else if (largestFile.getSize() < file[i].length()) {
					largestFile.setTitle(file[i].getName());
					largestFile.setTimestamp(file[i].lastModified());
					largestFile.setSize(file[i].length());
				}

				totalSize += file[i].length();
				fileCount++;
				// One message per file, so a folder of 1000 files posts 1000 messages to the
				// handler.
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Created lazily on the first delete tap and reused afterwards; its type follows isFolder,
	 * which does not change during the activity's life.
	 */
	DialogInterface.OnClickListener deleteListener = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLeft:
			finish();
			break;
		case R.id.btn_delete:
			// Created lazily and kept in a field.
			if (loadDialog == null)
				loadDialog = new NewRotationLoadDialog(this);

			// Folders and files get different menu entries and different click listeners, both
			// with the menu text shown in red.
			if (isFolder) {
				if (deleteListener == null) {
					deleteListener = new FilePropertyDeleteDialogListener(this);
				}
				popupMenu = new IosLikeBottomPopupMenu(this, folderMenuIds,
						deleteListener, Color.RED);
				popupMenu.setTitleColor(Color.GRAY);
				popupMenu.show();
			} else {
				if (deleteListener == null) {
					deleteListener = new FilePropertyDeleteConfirmListener(this);
				}
				popupMenu = new IosLikeBottomPopupMenu(this, fileMenuIds,
						deleteListener, Color.RED);
				popupMenu.setTitleColor(Color.GRAY);
				popupMenu.show();
			}
			break;
		case R.id.btn_open:
			if (isFolder) {
				Intent intent = new Intent();
				intent.putExtra("intentFromKey", intentFrom);
				// Browsing a folder opens MyFilesActivity with request code 110; its result comes
				// back in onActivityResult.
				File file = new File(path);
				intent.setDataAndType(Uri.fromFile(file), "*/*");
				intent.setClass(this, MyFilesActivity.class);
				startActivityForResult(intent, 110);
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(path));
				intent.setDataAndType(uri, 
						MessageUtils2.getMimeTypeFromUrl(uri.toString()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					intent.setDataAndType(uri, "*/*");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e2) {
						// No installed app can open this file; the screen stays as it is.
					}
				}

			}
			break;
		case R.id.btn_rename:
			final IPhoneDialog.BuilderEx renameBuilder = new IPhoneDialog.BuilderEx(
					this);
			renameBuilder.setTitle(getResources().getString(
					R.string.em_rename));

			// The file name is edited without its extension only when isFileEditExtension is
			// false, the item is a file, and the extension is at most 4 characters: "report.docx"
			// shows "report", while "data.backup" is shown whole.
			String filename = fileName;
			String extensionName = getExtensionName(fileName); // apk or txt or
																// NULL

			if (MessageUtils2.isFileEditExtension(this)) {
				// extensionRemoved is a field, so it keeps the choice made for the most recent
				// rename dialog.
				extensionRemoved = false;
			} else if (!isFolder) {
				if (extensionName != null && extensionName.length() <= 4) {
					filename = MessageUtils.removeExtension(filename);
					extensionRemoved = true;
				}
			}
			final EditText text = new EditText(this);
			text.setSingleLine();
			renameBuilder.setView(text);
			text.setText(filename);
			// The dialog height is three times the edit text's font size, cast to int before
			// multiplying.
			renameBuilder.setViewHeight((int) text.getTextSize() * 3);

			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();

			// Places the cursor after the shown name so the user types at its end.
			text.setSelection(filename.length());

			renameBuilder.setPositiveButton(R.string.ok_button,
					new RenameFileClickListener(FilePropertyActivity.this,
							text, extensionName));
			renameBuilder.setNegativeButton(R.string.cancel_button, null)
					.show();
			// Fetches the dialog that show() just opened, so a touch outside it closes it.
			IPhoneDialog.BuilderEx.getCurrentDialog()
					.setCanceledOnTouchOutside(true);
			break;
		case R.id.btn_dec_enc:
			// Only reachable for files, since a() hides this button for folders.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(path));
			intent.setClass(getApplicationContext(), DecryptEncFileActivity.class);
			intent.setData(uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	boolean extensionRemoved = false;

	/**
	 * Files are deleted directly; directories are emptied child by child first, because a
	 * non-empty directory cannot be deleted. The boolean results are ignored, and a path that is
	 * neither a file nor a directory is left alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 110:
			// Only an OK result with data is passed back, marked with "selectedfile", and this
			// screen closes too; any other result leaves it open.
			if (data != null && resultCode == Activity.RESULT_OK) {
				data.putExtra("selectedfile", true);
				this.setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Null or empty input is returned unchanged; no dot or a trailing dot gives null. Examples:
	 * "a.tar.gz" gives "gz", "notes." gives null, ".bashrc" gives "bashrc".
	 */
	public String getExtensionName(String filename) {
		if (filename == null || filename.length() <= 0)
			return filename;
		int dot = filename.lastIndexOf('.');
		if (dot < 0 || dot >= filename.length() - 1)
			return null;
		return filename.substring(dot + 1);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is written to both the title view and titleAlpha, but size and color are
		// applied only to the first.
		TextView tv = (TextView) findViewById(R.id.title);
		TextView tv2 = (TextView) findViewById(R.id.titleAlpha);
		tv.setText(title);
		// The dimension resource is in pixels and the one-argument setTextSize takes sp, so it is
		// converted first.
		tv.setTextSize(MessageUtils.pxToSp(this,
				this.getResources().getDimension(
						R.dimen.ios_activity_title_size)));
		tv.setTextColor(this.getResources().getColor(
				R.color.ios_navigation_bar_title_color));
		tv2.setText(title);
	}
}
