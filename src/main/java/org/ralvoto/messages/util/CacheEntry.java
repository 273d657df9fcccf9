/*
 * Pairs a stored byte array with the length of its key prefix, which DiskCache.get sets.
 */
package org.ralvoto.messages.util;

public final class CacheEntry
{
    public byte[] data;
    public int length;

    public CacheEntry(byte[] data, int length)
    {
        this.data = data;
        this.length = length;
    }
}
