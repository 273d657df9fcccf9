/*
 * Keeps decoded bitmaps in memory up to a quarter of the maximum heap, measured in bitmap bytes.
 * It evicts the least recently accessed entries first once the total goes over the limit. Lookups
 * and updates go through one synchronized map, and put also holds the map's lock while it adjusts
 * the running size.
 */
package org.ralvoto.apphelper.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存下载的Bitmap。使用最近最少使用的有序 HashMap
 */
public final class MemoryCache {
	/**
	 * The final true orders entries by access, so iteration starts at the least recently used
	 * entry.
	 */
	private final Map map = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));//LRU
	private long currentSize = 0;//current allocated size
	/**
	 * The constructor always replaces this default.
	 */
	private long maxSize = 1000000;//max memory in bytes
	
	public MemoryCache(){
        //use 25% of available heap size
        maxSize = Runtime.getRuntime().maxMemory()/4;
    }
	
	public final Bitmap get(String id) {
		Bitmap b = null;
		try {
			// get on an access-ordered map moves the entry to the newest end; a missing id returns
			// null.
			b = !map.containsKey(id) ? null:(Bitmap)map.get(id);
		} catch (NullPointerException ex) {}
		return b;
	}
	
	/**
	 * 将Bitmap存入内存缓存
	 */
	public final void put(String id, Bitmap bitmap) {
		try {
			synchronized (map) {
			// Replacing an entry first subtracts the old bitmap's size, so the total counts each
			// key once.
			if(map.containsKey(id)) currentSize -= sizeOf((Bitmap)map.get(id));
			
			map.put(id, bitmap);
			currentSize += sizeOf(bitmap);
			// With a limit of 100 and a total of 120, the oldest entries are removed until the
			// total is 100 or less; a single bitmap over the limit evicts even itself.
			if(currentSize>maxSize){
                Iterator iter=map.entrySet().iterator();//least recently accessed item will be the first one iterated
                for(; iter.hasNext();){
                	Map.Entry entry=(Map.Entry)iter.next();
                	currentSize-=sizeOf((Bitmap)entry.getValue());
                    iter.remove();
                    if(currentSize<=maxSize) break;
                }
            }
			}
		} catch (Throwable ex) { ex.printStackTrace(); }
	}
	
	private static long sizeOf(Bitmap bitmap){
		// Counts stored pixel bytes, so a 70x70 ARGB_8888 bitmap counts 280 x 70 = 19600 bytes;
		// null counts 0.
		return bitmap == null ? 0:bitmap.getRowBytes()*bitmap.getHeight();
	}
}
