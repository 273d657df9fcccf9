package org.ralvoto.messages.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Blobs on disk keyed by a 64-bit key, one file per key in the cache folder. When the folder
 * holds more than maxEntries files, the oldest ones are removed on the next insert.
 */
final class BlobCache
{
    private final File dir;
    private final int maxEntries;

    BlobCache(File dir, int maxEntries)
    {
        this.dir = dir;
        this.maxEntries = maxEntries;
        dir.mkdirs();
    }

    private File fileFor(long key)
    {
        return new File(this.dir, Long.toHexString(key));
    }

    /** The stored bytes, or null when nothing is stored under the key. */
    final byte[] lookup(long key) throws IOException
    {
        File file = fileFor(key);
        if (!file.isFile())
            return null;
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try
        {
            int off = 0;
            while (off < data.length)
            {
                int n = in.read(data, off, data.length - off);
                if (n < 0)
                    throw new IOException("short read of " + file);
                off += n;
            }
        }
        finally
        {
            in.close();
        }
        return data;
    }

    final void insert(long key, byte[] data) throws IOException
    {
        File tmp = new File(this.dir, Long.toHexString(key) + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
        if (!tmp.renameTo(fileFor(key)))
        {
            tmp.delete();
            throw new IOException("cannot store " + fileFor(key));
        }
        trim();
    }

    private void trim()
    {
        File[] files = this.dir.listFiles();
        if (files == null || files.length <= this.maxEntries)
            return;
        java.util.Arrays.sort(files, new java.util.Comparator()
        {
            public int compare(Object a, Object b)
            {
                long x = ((File) a).lastModified();
                long y = ((File) b).lastModified();
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        for (int i = 0; i < files.length - this.maxEntries; i++)
            files[i].delete();
    }
}
