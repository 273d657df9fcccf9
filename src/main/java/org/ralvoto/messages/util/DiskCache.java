/*
 * Persistent byte cache over the BlobCache named imgcache, addressed by a 64-bit CRC of each
 * string key. put stores the key's UTF-16 bytes followed by the value under that hash. get checks
 * that prefix again before answering, so two keys that share a hash never return each other's
 * data. Every lookup and insert locks on the store.
 */
package org.ralvoto.messages.util;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class DiskCache
{
    private final BlobCache store;
    private final Context context;
    /**
     * Filled once by the static block below and read only by crc64.
     */
    private static long[] CRC_TABLE;

    public DiskCache(Context context)
    {
        super();
        this.store = CacheManager.getCache(context, "imgcache");
        this.context = context;
    }

    public final CacheEntry get(String key)
    {
        CacheEntry result = null;

        byte[] keyBytes = DiskCache.keyBytes(key);
        long crc64 = DiskCache.crc64(keyBytes);
        
        try
        {
            // Stored values are prefixed with the key bytes.
            byte[] value = null;
            synchronized (this.store)
            {
                 value = store.lookup(crc64);
            }  
            
            if (value != null) 
            {
                boolean matched = false;
                int keyLen = keyBytes.length;
                // A value shorter than the key cannot hold the prefix and counts as a miss.
                if (value.length >= keyLen) 
                {
                    matched = true;
                    for (int i = 0; i < keyLen; i++) 
                    {
                        if (keyBytes[i] != value[i]) {
                            matched = false;
                            break;
                        }
                    }
                }
                if (matched) 
                {
                    int length = keyBytes.length;
                    // The entry wraps the whole stored array; length marks where the payload
                    // starts. For example, key ab becomes ab+1, which is 8 bytes, so the data
                    // begins at index 8.
                    return new CacheEntry(value, length);
                }
            }
        }
        catch (IOException e)
        {
        }

        // Misses, prefix mismatches and IOExceptions all yield null.
        return result;
    }

    public final void put(String key, byte[] value)
    {
        byte[] keyBytes = DiskCache.keyBytes(key);
        long crc64 = DiskCache.crc64(keyBytes);

        ByteBuffer bbuf = ByteBuffer.allocate(keyBytes.length + value.length);
        bbuf.put(keyBytes);
        bbuf.put(value);
        
        synchronized (this.store)
        {
            try
            {
                // An IOException is swallowed, so a failed insert only shows up as a later miss.
                this.store.insert(crc64, bbuf.array());
            }
            catch (IOException e)
            {
            }
        }
    }

    public final void clear()
    {
        CacheManager.clear(this.context);
    }

    static
    {
        // Table for a reflected, table-driven CRC: for each byte value, eight shift steps XOR in
        // the constant whenever the bit shifted out is 1.
        CRC_TABLE = new long[256];
        for (int i = 0; i < 256; i++)
        {
            long l = i;
            for (int k = 0; k < 8; k++)
            {
                int m = (int)l & 0x1;
                // >> is an arithmetic shift that copies the sign bit. Changing the shift or the
                // constant changes every hash and leaves existing entries unreachable.
                l = l >> 1 ^ (m != 0 ? -7661587058870466123L : 0L);
            }

            CRC_TABLE[i] = l;
        }
    }

    private static byte[] keyBytes(String key)
    {
        // The +1 suffix is part of every hashed and stored key; altering it also leaves cached
        // data unreachable.
        String res = key + "+1";
        return toUtf16Bytes(res);
    }

    private static long crc64(byte[] arr)
    {
        // The register starts at all ones and is returned without a final inversion.
        long v1 = -1L;
        
        for (byte x : arr)
        {
            int tmp = (int)v1 ^ x;
            long l2 = v1 >> 8;
            // Only the low 8 bits of register XOR byte index the table, so the byte's sign
            // extension has no effect.
            v1 = l2 ^ DiskCache.CRC_TABLE[tmp & 0xFF];
        }

        return v1;
    }

    private static byte[] toUtf16Bytes(String string)
    {
        byte[] bytes = new byte[string.length() * 2];
        char[] chars = string.toCharArray();
        int pos = 0;

        for (char x : chars)
        {
            bytes[(pos++)] = ((byte) (x & 0xFF));
            // '\b' is char 8, so this is x >> 8: each char is written low byte first, with no byte
            // order mark.
            bytes[(pos++)] = ((byte) (x >> '\b'));
        }

        return bytes;
    }
}
