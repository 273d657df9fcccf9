/*
 * Keeps a text file under the external storage directory as a cache that expires after maxAgeDays.
 * The first line of the file is a millisecond timestamp, and each later line is one cached entry.
 * read accepts the contents only while that timestamp is recent enough, and save overwrites the
 * whole file with whatever string it is given. ensureFile creates the directory and the file on
 * first use and memoizes the File, and read, save and clear all go through it. clear deletes the
 * file and drops the memo, so the next call recreates an empty file.
 */
package org.ralvoto.messages.acc.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.ralvoto.messages.util.DebugLog;

public final class ExpiringFileCache {

    private static String cacheSubdir = "/cache/revelation";
    private String fileName = null;
    private File cacheFile = null;

    /**
     * Shared by all instances. read compares the file's age against this value times 86,400,000
     * ms, so the default of 1 allows an age of at most 86,400,000 ms.
     */
    public static int maxAgeDays = 1;
    static private final String TAG = "pandy";

    public ExpiringFileCache(String pathNoExtension) {
        this.fileName = (pathNoExtension + ".txt");
        if (DebugLog.enabled) DebugLog.log("pandy", "cache filename = " + this.fileName);
        Log.d(TAG, "filename = " + fileName);
        // Only a file that already exists is opened here. A missing file is created lazily by the
        // first read, save or clear.
        if (exists2()) {
            ensureFile();
        }
    }

    private boolean ensureFile() {

        boolean ret = true;

        // The File is memoized, so after the first success this returns true without checking the
        // disk again. clear resets it to force re-creation.
        if (this.cacheFile == null) {

            String model_path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/ralvoto/em" + cacheSubdir;
            File fileDir = new File(model_path);
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    return false;
                }
            }

            cacheFile = new File(model_path + "/" + fileName);
            if (!cacheFile.exists()) {
                try {
                    if (!cacheFile.createNewFile()) {
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }

        }
        return ret;
    }

    public boolean exists2() {
        String model_file_path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ralvoto/em" + cacheSubdir + "/" + fileName;
        File f = new File(model_file_path);
        return f.exists();

    }

    /**
     * s must have room for every line after the timestamp, because lines are stored from index 0
     * with no bound check. Returns true only when the cache is fresh, and s then holds the
     * entries.
     */
    public boolean read(String[] s) {

        boolean ret = false;

        if (DebugLog.enabled) DebugLog.log("pandy", "get");

        if (ensureFile()) {

            FileReader fr;
            try {
                fr = new FileReader(cacheFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            BufferedReader br = new BufferedReader(fr);
            try {

                String line = br.readLine();

                // An empty file gives a null first line, which is treated as a stale cache.
                if (line == null) {
                    return false;
                }
                // A first line that is not a number throws NumberFormatException. That is not an
                // IOException, so it propagates out of this method.
                long timestampMillis = Long.parseLong(line);

                long now = System.currentTimeMillis();

                // Example: with maxAgeDays 1, a timestamp written 23 hours ago (82,800,000 ms)
                // passes, but one written 25 hours ago fails and read returns false.
                if ((now - timestampMillis) <= (maxAgeDays * 24 * 60 * 60 * 1000)) {
                    line = br.readLine();

                    int i = 0;
                    while (line != null) {

                        if (DebugLog.enabled) {
                            DebugLog.log("pandy", i + " : <" + line + ">");
                        }
                        s[i++] = line;

                        line = br.readLine();
                    }

                    ret = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * data replaces the whole file. For read to accept it later, it must start with a
     * System.currentTimeMillis() value on its own line, followed by the entry lines.
     */
    public boolean save(String data) {

        if (DebugLog.enabled) DebugLog.log("pandy", "save");

        if (!ensureFile())
            return false;

        FileWriter fw = null;
        try {

            fw = new FileWriter(cacheFile);
            fw.write(data);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    public boolean clear() {

        if (DebugLog.enabled) DebugLog.log("pandy", "clear");

        if (!ensureFile())
            return false;

        cacheFile.delete();

        // Dropping the memo makes the next ensureFile create a fresh, empty file, which read then
        // reports as stale.
        cacheFile = null;

        return true;
    }
}
