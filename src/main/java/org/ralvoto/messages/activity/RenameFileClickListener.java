/*
 * Click handler that renames the file at FilePropertyActivity's path to the name typed in the
 * field, adding the stored extension back when extensionRemoved is set. On success it sets result
 * code 3 with the list position and new name, then updates the activity's name, path and label. On
 * failure it shows a short toast and changes nothing.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import org.ralvoto.messages7.R;

final class RenameFileClickListener
    implements android.view.View.OnClickListener
{

    RenameFileClickListener(FilePropertyActivity filepropertyactivity, EditText edittext, String s)
    {
        activity = filepropertyactivity;
        nameInput = edittext;
        extension = s;
    }

    @Override
    public final void onClick(View view)
    {
        String newName = nameInput.getText().toString();
        if(activity.extensionRemoved)
        {
            // For example, input "report" with extension "pdf" becomes "report.pdf".
            newName = (new StringBuilder(String.valueOf(newName))).append(".").append(extension).toString();
        }
        // The directory part is kept up to and including the last slash. For example,
        // /sdcard/a/old.txt with name new.txt gives /sdcard/a/new.txt. With no slash, the index is
        // -1 + 1 = 0 and the name alone is used.
        String newPath = activity.path.substring(0, activity.path.lastIndexOf("/") + 1) + newName;
        File file = new File(activity.path);
        File file1 = new File(newPath);
        if(file.renameTo(file1))
        {
            Intent intent = new Intent();
            intent.putExtra("position", activity.position);
            intent.putExtra("name", newName);
            activity.setResult(3, intent);
            // The activity's fields are updated only after renameTo succeeds, so a later rename
            // starts from the new path.
            activity.fileName = newName;
            activity.path = newPath;
            activity.fileNameValue.setText(activity.fileName);
        } else
        {
            Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.em_rename_failed), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    final FilePropertyActivity activity;
    final EditText nameInput;
    final String extension;
}
