package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.KeychainContract.KeyRings;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.openpgp.service.PassphraseCacheService;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.ComposeSendTest;
import org.ralvoto.messages.ui.MessageListItem;
import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ImportKeyringDialog;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.spongycastle.bcpg.ArmoredOutputStream;
import org.spongycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.spongycastle.openpgp.PGPEncryptedDataGenerator;
import org.spongycastle.openpgp.PGPLiteralData;
import org.spongycastle.openpgp.PGPLiteralDataGenerator;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/** New key pair, keyring list and detail, key file import, file encryption and decryption, received PGP text decryption. */
@RunWith(AppTestRunner.class)
public class KeyringJobsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PassphraseCacheService.clearCachedPassphrases();
		MessageStatusWriter.init();
		MessageUtils2.saveCredentials(app, "alice@example.org", "pw");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the next intent the app sent to PgpIntentService, as the host would, and delivers its replies. */
	private Intent runPgpService(String action) {
		Intent sent = shadowOf(app).getNextStartedService();
		while (sent != null && (sent.getComponent() == null
				|| !PgpIntentService.class.getName().equals(sent.getComponent().getClassName()))) {
			sent = shadowOf(app).getNextStartedService();
		}
		assertNotNull("no service started for " + action, sent);
		assertEquals(action, sent.getAction());
		Robolectric.buildIntentService(PgpIntentService.class, sent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}

	/** Name, e-mail and enhanced password (typed text, pattern 2-1-0) in, RSA keys generated and the key ring saved; returns the master key id. */
	private long createKey(String typed) {
		ActivityController<MyKeysUserIdActivity> c = Robolectric.buildActivity(MyKeysUserIdActivity.class).setup();
		MyKeysUserIdActivity form = c.get();
		// Each field stands beside its label and takes what the user types.
		type(form.findViewById(R.id.name), "Alice", R.string.em_name);
		type(form.findViewById(R.id.email), "alice@example.org", R.string.em_email_address);
		type(form.findViewById(R.id.phone_num), "5550100", R.string.em_phone_number);
		tap(form.findViewById(R.id.buttonRight));
		Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(EnhancedPasswordCipherActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(form).receiveResult(ask, Activity.RESULT_OK, SettingsJobsTest.makePassword(ask, typed, PATTERN));
		runPgpService(PgpIntentService.ACTION_GENERATE_DEFAULT_RSA_KEYS);
		Intent save = runPgpService(PgpIntentService.ACTION_SAVE_KEYRING);
		assertEquals(2, ((java.util.ArrayList) save.getBundleExtra("data").getSerializable("keys")).size());
		assertTrue(form.isFinishing());
		long master = MessageUtils2.getDefaultMasterKeyId(app);
		assertTrue(master != 0L);
		return master;
	}

	private static final int[] PATTERN = { 2, 1, 0 };

	private static void tap(View view) {
		org.ralvoto.messages.ConversationListTest.tap(view);
	}

	/** A finger's tap on the field, then text typed into it as the keyboard does; the label shown beside it. */
	static void type(View field, String text, int label) {
		android.view.ViewGroup row = (android.view.ViewGroup) field.getParent();
		assertEquals(field.getContext().getString(label), ((TextView) row.getChildAt(0)).getText().toString());
		assertTrue(field.getWidth() > 0 && field.getLeft() >= row.getChildAt(0).getRight());
		tap(field);
		assertTrue(field.isFocused());
		field.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(text, 1);
	}

	/** Answers the enhanced password screen the caller opened: typed text, then the pattern 2-1-0. */
	private static void confirm(Activity caller, String typed) {
		ShadowActivity.IntentForResult ask = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(EnhancedPasswordPgpConfirmActivity.class.getName(), ask.intent.getComponent().getClassName());
		EnhancedPasswordPgpConfirmActivity confirm = Robolectric.buildActivity(EnhancedPasswordPgpConfirmActivity.class,
				ask.intent).setup().get();
		confirm.passwordField.setText(typed);
		confirm.patternView.layout(0, 0, 300, 300);
		SettingsJobsTest.draw(confirm.patternView, PATTERN);
		shadowOf(caller).receiveResult(ask.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each shown button of the screen carries its word. */
	public static void assertNoBlankButton(View view) {
		if (view instanceof android.widget.Button && view.isShown()) {
			assertFalse(((TextView) view).getText().toString().trim().isEmpty());
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			assertNoBlankButton(((android.view.ViewGroup) view).getChildAt(i));
		}
	}

	private static int screenY(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}

	/** The keyring reads as one: title row with Back and Add, the search field under it, several keys, the bottom bar's words. */
	@Test
	public void keyringShowsTitleSearchAndSeveralKeys() {
		createKey("one");
		createKey("two");
		createKey("three");
		MyKeyringActivity list = Robolectric.buildActivity(MyKeyringActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup title = (android.view.ViewGroup) list.findViewById(R.id.title_layout);
		assertEquals(app.getString(R.string.return_button), ((TextView) list.findViewById(R.id.backBtn)).getText().toString());
		assertEquals(app.getString(R.string.em_mykingring), ((TextView) title.getChildAt(1)).getText().toString());
		assertEquals(app.getString(R.string.em_general_new), ((TextView) list.findViewById(R.id.addBtn)).getText().toString());
		ListView keys = (ListView) list.findViewById(R.id.key_list);
		View search = list.findViewById(R.id.search_edit);
		assertTrue(screenY(title) < screenY(search) && screenY(search) < screenY(keys) && screenY(search) < keys.getHeight() / 3);
		assertEquals(3, keys.getChildCount());
		assertTrue(keys.getChildAt(2).getBottom() <= keys.getHeight());
		assertEquals(app.getString(R.string.em_import), ((TextView) ((android.view.ViewGroup) list.findViewById(R.id.import_key)).getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.em_search_all), ((TextView) ((android.view.ViewGroup) list.findViewById(R.id.search_all)).getChildAt(0)).getText().toString());
		assertTrue(list.findViewById(R.id.import_key).isShown() && list.findViewById(R.id.search_all).isShown());
		assertFalse(list.findViewById(R.id.search_cancel_btn).isShown());
		assertNoBlankButton(list.getWindow().getDecorView());
		// Search hides the title and shows Cancel beside the field.
		assertTrue(search.performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(title.isShown());
		assertEquals(app.getString(R.string.em_cancel), ((TextView) list.findViewById(R.id.search_cancel_btn)).getText().toString());
		assertTrue(list.findViewById(R.id.search_cancel_btn).isShown());
	}

	@Test
	public void newKeyIsSavedListedAndShown() {
		long master = createKey("secret one");
		Cursor rings = app.getContentResolver().query(KeyRings.buildSecretKeyRingsUri(), null, null, null, null);
		assertEquals(1, rings.getCount());
		rings.close();
		// The form hands over to the key detail screen of the new ring (job 63).
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(MyKeyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master)), detail.getData());
		MyKeyDetailActivity shown = Robolectric.buildActivity(MyKeyDetailActivity.class, detail).setup().get();
		// Edit asks for the key's enhanced password; the one chosen at creation opens it (job 63).
		assertTrue(shown.findViewById(R.id.buttonRight).performClick());
		confirm(shown, "secret one");
		assertTrue(shown.isEdit);
		// The keyring list shows it (job 60).
		MyKeyringActivity list = Robolectric.buildActivity(MyKeyringActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView keys = (ListView) list.findViewById(R.id.key_list);
		assertNotNull(keys.getAdapter());
		assertTrue(keys.getAdapter().getCount() > 0);
		// A tap on its row opens the key's detail.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		View row = keys.getChildAt(0);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		}
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(MyKeyDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master)), opened.getData());
		// A search with no hit says so.
		assertTrue(list.findViewById(R.id.search_edit).performClick());
		((EditText) list.findViewById(R.id.search_edit)).setText("Q");
		shadowOf(Looper.getMainLooper()).idle();
		TextView none = (TextView) list.findViewById(R.id.search_none_text);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(app.getString(R.string.ed_search_no_results), none.getText().toString());
	}

	@Test
	public void fileIsEncryptedToDefaultKeyAndDecryptedWithPassphrase() throws Exception {
		createKey("secret two");
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		File plain = new File(dir, "note.txt");
		FileOutputStream out = new FileOutputStream(plain);
		out.write("meet at noon".getBytes("UTF-8"));
		out.close();

		// Reached from the file browser, whose Send key rests dimmed while no file is ticked.
		Robolectric.buildActivity(MyFilesActivity.class, new Intent().setData(Uri.fromFile(dir))).setup();
		DecryptEncFileActivity enc = Robolectric.buildActivity(DecryptEncFileActivity.class,
				new Intent().setData(Uri.fromFile(plain))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The file's row and its button, with no loading mark while nothing loads; a finger taps the button.
		TextView open = (TextView) enc.findViewById(R.id.btn_open);
		assertTrue(!enc.findViewById(R.id.progress).isShown() && enc.findViewById(R.id.file_name).getWidth() > 0);
		assertTrue(open.getWidth() > 0 && app.getString(R.string.em_button_encrypt).equals(open.getText().toString()));
		assertEquals(255, open.getBackground().getAlpha());
		org.ralvoto.messages.ConversationListTest.tap(open);
		Intent sent = runPgpService(PgpIntentService.ACTION_ENCRYPT_SIGN);
		File encrypted = new File(sent.getBundleExtra("data").getString("output_file"));
		assertTrue(encrypted.getName().equals("note.txt.enc") && encrypted.length() > 0);
		assertFalse(new String(java.nio.file.Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").contains("meet at noon"));
		assertTrue(enc.isFinishing());

		// Opening the encrypted file asks for the passphrase; a wrong one decrypts nothing (job 65).
		DecryptEncFileActivity dec = Robolectric.buildActivity(DecryptEncFileActivity.class,
				new Intent().setData(Uri.fromFile(encrypted))).setup().get();
		assertTrue(dec.findViewById(R.id.btn_open).performClick());
		runPgpService(PgpIntentService.ACTION_DECRYPT_VERIFY);
		String decrypted = dec.decryptedPath;
		assertFalse(new File(decrypted).exists());
		confirm(dec, "wrong");
		runPgpService(PgpIntentService.ACTION_DECRYPT_VERIFY);
		assertFalse(new File(decrypted).exists());
		confirm(dec, "secret two");
		runPgpService(PgpIntentService.ACTION_DECRYPT_VERIFY);
		assertEquals("meet at noon", new String(java.nio.file.Files.readAllBytes(new File(decrypted).toPath()), "UTF-8"));
	}

	@Test
	public void keyFileIsImportedFromTheFileBrowser() throws Exception {
		long master = createKey("secret three");
		// In the key's edit form a tap on "User ID" adds a user id, typed in beside its labels and saved with the ring.
		MyKeyDetailActivity detail = Robolectric.buildActivity(MyKeyDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		tap(detail.findViewById(R.id.buttonRight));
		confirm(detail, "secret three");
		android.view.ViewGroup ids = (android.view.ViewGroup) detail.findViewById(R.id.display_body_mail);
		TextView add = (TextView) ids.getChildAt(0).findViewById(R.id.tv_add_type);
		assertEquals(app.getString(R.string.em_user_id), add.getText().toString());
		tap(add);
		View added = ids.getChildAt(1);
		type(added.findViewById(R.id.et_item_text_1), "Bob", R.string.em_name);
		type(added.findViewById(R.id.et_item_text_2), "bob@example.org", R.string.em_email_address);
		tap(detail.findViewById(R.id.buttonRight));
		runPgpService(PgpIntentService.ACTION_SAVE_KEYRING);
		// The key's public ring, armored in a .asc file, then dropped from the keyring.
		File dir = new File(Environment.getExternalStorageDirectory(), "ralvoto/em/Keys");
		dir.mkdirs();
		File asc = new File(dir, "alice.asc");
		ArmoredOutputStream armored = new ArmoredOutputStream(new FileOutputStream(asc));
		ProviderHelper.getKeyRing(app, KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master)))
				.getPublicKeyRing().encode(armored);
		armored.close();
		app.getContentResolver().delete(KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master)), null, null);
		app.getContentResolver().delete(KeyRings.buildSecretKeyRingsByMasterKeyIdUri(String.valueOf(master)), null, null);
		assertEquals(0L, ProviderHelper.getMasterKeyId(app, KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master))));

		// Tapping the .asc file in the file browser shows its key; OK imports it.
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class,
				new Intent().setData(Uri.fromFile(dir))).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.my_files_listview);
		assertEquals(1, files.getAdapter().getCount());
		assertTrue(files.performItemClick(null, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ImportKeyringDialog dialog = (ImportKeyringDialog) ShadowDialog.getLatestDialog();
		// Both user ids show, each name over its e-mail and comment; Cancel closes the dialog and imports nothing.
		ListView userIds = (ListView) dialog.findViewById(R.id.key_listview);
		assertEquals(2, userIds.getChildCount());
		for (int i = 0; i < 2; i++) {
			View row = userIds.getChildAt(i);
			assertTrue(screenY(row.findViewById(R.id.tv_name)) < screenY(row.findViewById(R.id.tv_email))
					&& screenY(row.findViewById(R.id.tv_email)) == screenY(row.findViewById(R.id.tv_number)));
		}
		assertEquals(app.getString(R.string.em_cancel), ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
		tap(dialog.findViewById(R.id.tv_cancel));
		assertFalse(dialog.isShowing());
		assertTrue(files.performItemClick(null, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (ImportKeyringDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.em_import), ((TextView) dialog.findViewById(R.id.tv_sure)).getText().toString());
		tap(dialog.findViewById(R.id.tv_sure));
		runPgpService(PgpIntentService.ACTION_IMPORT_KEYRING);
		assertEquals(master, ProviderHelper.getMasterKeyId(app, KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master))));
	}

	/** The key detail's export menu writes the public key ring, armored, to a file under Keys/. */
	@Test
	public void keyIsExportedFromItsDetail() throws Exception {
		long master = createKey("secret four");
		MyKeyDetailActivity detail = Robolectric.buildActivity(MyKeyDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The user id reads as one row, each master key fact beside its label.
		TextView name = (TextView) detail.findViewById(R.id.item_text_1);
		assertEquals("Alice", name.getText().toString());
		View number = detail.findViewById(R.id.text_num);
		int[] numberAt = new int[2];
		int[] nameAt = new int[2];
		number.getLocationOnScreen(numberAt);
		name.getLocationOnScreen(nameAt);
		assertTrue(numberAt[0] + number.getWidth() <= nameAt[0] && numberAt[1] >= nameAt[1]
				&& numberAt[1] <= screenY(detail.findViewById(R.id.item_text_3)));
		for (int[] fact : new int[][] { { R.id.algorithm_key, R.id.algorithm_value }, { R.id.creation_key, R.id.creation_value },
				{ R.id.expiry_key, R.id.expiry_value } }) {
			View label = detail.findViewById(fact[0]);
			View value = detail.findViewById(fact[1]);
			assertTrue(label.getHeight() > 0 && screenY(label) == screenY(value) && label.getRight() <= value.getLeft());
		}
		// The page scrolls down to the key actions; a tap on Export key opens its menu.
		View export = detail.findViewById(R.id.export_key);
		android.graphics.Rect shown = new android.graphics.Rect();
		assertFalse(export.getGlobalVisibleRect(shown) && shown.height() == export.getHeight());
		View page = export;
		while (!(page instanceof android.widget.ScrollView)) {
			page = (View) page.getParent();
		}
		page.scrollTo(0, ((android.view.ViewGroup) page).getChildAt(0).getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(export.getGlobalVisibleRect(shown) && shown.height() == export.getHeight() && export.getHeight() > 0);
		tap(export);
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int item = 0;
		while (!app.getString(R.string.export_public_key).equals(((TextView) menu.getAdapter().getView(item, null, menu)
				.findViewById(R.id.text)).getText().toString())) {
			item++;
		}
		assertTrue(menu.performItemClick(null, item, menu.getAdapter().getItemId(item)));
		Intent sent = runPgpService(PgpIntentService.ACTION_EXPORT_KEYRING);
		File file = new File(sent.getBundleExtra("data").getString("export_filename"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ralvoto/em/Keys"), file.getParentFile());
		org.spongycastle.openpgp.PGPPublicKeyRing ring = new org.spongycastle.openpgp.PGPPublicKeyRing(
				org.spongycastle.openpgp.PGPUtil.getDecoderStream(new java.io.FileInputStream(file)),
				new org.spongycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator());
		assertEquals(master, ring.getPublicKey().getKeyID());
	}

	/** Share public key exports the key to a file under Keys/ and opens the chooser with that file. */
	@Test
	public void sharedKeyFileGoesToTheChooser() throws Exception {
		createKey("secret five");
		MyKeyDetailActivity detail = Robolectric.buildActivity(MyKeyDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		MePageJobsTest.tapOnScreen(detail.findViewById(R.id.share_key));
		Intent sent = runPgpService(PgpIntentService.ACTION_EXPORT_KEYRING);
		File file = new File(sent.getBundleExtra("data").getString("export_filename"));
		assertTrue(file.length() > 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Uri.fromFile(file), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A key uploaded from its detail is found on the key server by the keyring menu's import and imported. */
	@Test
	public void keyUploadedToKeyServerIsFoundAndImported() throws Exception {
		StandInServer.start();
		long master = createKey("secret five");
		MyKeyDetailActivity detail = Robolectric.buildActivity(MyKeyDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(detail.findViewById(R.id.upload_to_keyserver).performClick());
		runPgpService(PgpIntentService.ACTION_UPLOAD_KEYRING);
		// "Update from key server" keeps the ring whole: its user id shows, Edit takes the enhanced password.
		assertEquals(app.getString(R.string.em_update_from_keyserver), ((TextView) detail.findViewById(R.id.upload_from_keyserver)).getText().toString());
		assertTrue(detail.findViewById(R.id.upload_from_keyserver).performClick());
		runPgpService(PgpIntentService.ACTION_QUERY_KEYRING);
		assertEquals(1, detail.keyInfo.attachments.size());
		assertTrue(detail.findViewById(R.id.buttonRight).performClick());
		confirm(detail, "secret five");
		assertTrue(detail.isEdit);
		app.getContentResolver().delete(KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master)), null, null);
		app.getContentResolver().delete(KeyRings.buildSecretKeyRingsByMasterKeyIdUri(String.valueOf(master)), null, null);

		// The keyring's menu reads its rows; "import from server" opens the key server search.
		MyKeyringActivity keyring = Robolectric.buildActivity(MyKeyringActivity.class).setup().get();
		assertTrue(keyring.findViewById(R.id.import_key).performClick());
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String[] rows = { app.getString(R.string.em_import_from_server), app.getString(R.string.em_new_key),
				app.getString(R.string.em_import_from_clipboard), "", app.getString(R.string.em_cancel) };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.text)).getText().toString());
		}
		assertTrue(menu.performItemClick(null, 0, menu.getAdapter().getItemId(0)));
		Intent search = shadowOf(keyring).getNextStartedActivity();
		assertEquals(ImportFromKeyServerActivity.class.getName(), search.getComponent().getClassName());
		ImportFromKeyServerActivity screen = Robolectric.buildActivity(ImportFromKeyServerActivity.class, search).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.em_import_from_server), ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals(app.getString(R.string.em_search), ((TextView) screen.findViewById(R.id.search_btn)).getText().toString());
		assertEquals(app.getString(R.string.em_import), ((TextView) screen.findViewById(R.id.import_selected_key)).getText().toString());
		assertTrue(screen.findViewById(R.id.import_selected_key).isShown());
		assertTrue(screenY(screen.findViewById(R.id.search_edit)) < screenY(screen.findViewById(R.id.key_list)));
		assertTrue(screenY(screen.findViewById(R.id.search_btn)) < screenY(screen.findViewById(R.id.key_list)));
		assertNoBlankButton(screen.getWindow().getDecorView());
		((EditText) screen.findViewById(R.id.search_edit)).setText("0x" + Long.toHexString(master));
		assertTrue(screen.findViewById(R.id.search_btn).performClick());
		runPgpService(PgpIntentService.ACTION_QUERY_KEY);
		ListView found = (ListView) screen.findViewById(R.id.key_list);
		assertEquals(1, found.getAdapter().getCount());
		// Found keys come selected; a tap takes one out, a second puts it back.
		assertTrue(found.performItemClick(null, 0, 0));
		assertTrue(screen.findViewById(R.id.import_selected_key).performClick());
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse(new ComponentName(app, PgpIntentService.class).equals(next.getComponent()));
		}
		assertTrue(found.performItemClick(null, 0, 0));
		assertTrue(screen.findViewById(R.id.import_selected_key).performClick());
		runPgpService(PgpIntentService.ACTION_QUERY_KEYRING);
		assertTrue(screen.isFinishing());
		assertEquals(master, ProviderHelper.getMasterKeyId(app, KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(master))));
	}

	/**
	 * A contact bound to two keys (Bind contact on each key's detail) shows each key's name and id
	 * on its page; the star makes the other key the primary one, delete unbinds a key after OK, and
	 * Edit then Save bring the page back with the key left.
	 */
	@Test
	public void contactBoundToKeysShowsThemOnItsPage() throws Exception {
		PhoneStores.register();
		ContentValues name = new ContentValues();
		name.put("raw_contact_id", Long.valueOf(ContentUris.parseId(app.getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, new ContentValues()))));
		name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put("data1", "Dave Miller");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
		long[] masters = new long[2];
		String dave = null;
		for (int i = 0; i < 2; i++) {
			createKey("bound " + i);
			Intent opened = shadowOf(app).getNextStartedActivity();
			masters[i] = ProviderHelper.getMasterKeyId(app, opened.getData());
			MyKeyDetailActivity detail = Robolectric.buildActivity(MyKeyDetailActivity.class, opened).setup().get();
			MePageJobsTest.tapOnScreen(detail.findViewById(R.id.add_contacts_id));
			ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
			assertEquals(ContactsActivity.CONTACT_PICK_UP_ACTION, pick.intent.getAction());
			Cursor contact = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id" }, null, null, null);
			assertTrue(contact.moveToFirst());
			dave = contact.getString(0);
			contact.close();
			shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("contact_id", dave));
		}
		final ContactDetailActivity page = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent().putExtra("CONTACT_ID", dave)).setup().get();
		ContactsJobsTest.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(page.contact != null);
			}
		});
		android.view.ViewGroup keys = (android.view.ViewGroup) page.findViewById(R.id.favorit_contact_key).getParent().getParent().getParent();
		assertEquals(3, keys.getChildCount());
		java.util.Set<String> shown = new java.util.HashSet<String>();
		for (int i = 1; i <= 2; i++) {
			assertEquals("Alice", ((TextView) keys.getChildAt(i).findViewById(R.id.contact_key_user_name)).getText().toString());
			shown.add(((TextView) keys.getChildAt(i).findViewById(R.id.contact_key_id)).getText().toString());
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(PgpKeyHelper.convertKeyIdToHexShortWithoutPrefix(masters[0]),
				PgpKeyHelper.convertKeyIdToHexShortWithoutPrefix(masters[1]))), shown);
		String kept = ((TextView) keys.getChildAt(2).findViewById(R.id.contact_key_id)).getText().toString();
		tap(keys.getChildAt(2).findViewById(R.id.favorit_contact_key));
		assertEquals(0, ((SpanInfo) page.contact.getImages().get(0)).count);
		assertEquals(1, ((SpanInfo) page.contact.getImages().get(1)).count);
		tap(keys.getChildAt(1).findViewById(R.id.delete_contact_key));
		tap(MePageJobsTest.findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok_button)));
		assertEquals(2, keys.getChildCount());
		Cursor bound = ProviderHelper.queryContactCountById(app, dave);
		assertTrue(bound.moveToFirst() && bound.getCount() == 1 && bound.getInt(2) == 1);
		assertEquals(kept, PgpKeyHelper.convertKeyIdToHexShortWithoutPrefix(bound.getLong(1)));
		bound.close();
		tap(page.findViewById(R.id.buttonRight));
		assertTrue(page.getIsEdit());
		tap(page.findViewById(R.id.buttonRight));
		ContactsJobsTest.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(!page.getIsEdit() && page.findViewById(R.id.contact_key_id) != null);
			}
		});
		assertEquals(kept, ((TextView) page.findViewById(R.id.contact_key_id)).getText().toString());
	}

	/** A PGP text received by SMS (encrypted mark, armored body) opens with the key's enhanced password. */
	@Test
	public void receivedPgpMessageIsDecryptedWithPassphrase() throws Exception {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		long master = createKey("secret six");
		// The other side encrypts to the key's encryption subkey, as any OpenPGP client does.
		java.util.Iterator keys = ProviderHelper.getKeyRing(app, KeyRings.buildPublicKeyRingsByMasterKeyIdUri(
				String.valueOf(master))).getPublicKeyRing().getPublicKeys();
		keys.next();
		PGPEncryptedDataGenerator gen = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(
				SymmetricKeyAlgorithmTags.AES_256).setProvider("SC"));
		gen.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator((PGPPublicKey) keys.next()).setProvider("SC"));
		ByteArrayOutputStream mem = new ByteArrayOutputStream();
		ArmoredOutputStream armored = new ArmoredOutputStream(mem);
		OutputStream enc = gen.open(armored, new byte[4096]);
		byte[] plain = "see you at six".getBytes("UTF-8");
		new PGPLiteralDataGenerator().open(enc, PGPLiteralData.BINARY, PGPLiteralData.CONSOLE, plain.length, new Date()).write(plain);
		enc.close();
		armored.close();
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550003333", "\uFDD1" + mem.toString("UTF-8"));
		SmsMmsManager.getInstance(app).syncMessages();

		// Tapping the encrypted text asks for the passphrase; the one chosen at creation shows the text.
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		MessageListItem item = ComposeSendTest.firstItem(compose);
		TextView info = (TextView) item.findViewById(R.id.tv_local_info);
		assertEquals(app.getString(R.string.em_encrypted_text), info.getText().toString());
		assertTrue(info.isShown());
		assertTrue(item.findViewById(R.id.content).performClick());
		runPgpService(PgpIntentService.ACTION_DECRYPT_VERIFY);
		confirm(compose, "secret six");
		runPgpService(PgpIntentService.ACTION_DECRYPT_VERIFY);
		assertEquals("see you at six", info.getText().toString());
	}
}
