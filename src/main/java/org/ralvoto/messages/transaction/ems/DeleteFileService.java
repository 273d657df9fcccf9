package org.ralvoto.messages.transaction.ems;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

import org.ralvoto.messages.util.DebugLog;

public class DeleteFileService extends IntentService {
    public DeleteFileService() {
        super("DeleteFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String filePath = intent.getStringExtra("file_path");
            if(TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            if(file.isDirectory()) {
                return;
            }
            if(file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    DebugLog.log("ppp", "DeleteFileService exception e=" + e.getMessage());
                }
            }
        }
    }
}
