package org.ralvoto.messages.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import org.ralvoto.messages7.R;

/**
 * Renames the file given as the intent data (a file uri) inside its folder.
 */
public class RenameActivity extends Activity implements View.OnClickListener {
    private File file;
    private EditText nameInput;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data == null || data.getPath() == null) {
            finish();
            return;
        }
        this.file = new File(data.getPath());
        setTitle(R.string.em_menu_rename);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.nameInput = new EditText(this);
        this.nameInput.setSingleLine();
        this.nameInput.setText(this.file.getName());
        layout.addView(this.nameInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        this.okButton = new Button(this);
        this.okButton.setText(R.string.ok_button);
        this.okButton.setOnClickListener(this);
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.cancel_button);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(this.okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        if (v != this.okButton) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String newName = this.nameInput.getText().toString().trim();
        // A name must stay inside the folder of the file.
        if (newName.length() == 0 || newName.indexOf('/') >= 0) {
            Toast.makeText(this, R.string.em_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (newName.equals(this.file.getName())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File target = new File(this.file.getParentFile(), newName);
        if (!target.exists() && this.file.renameTo(target)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.em_rename_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
