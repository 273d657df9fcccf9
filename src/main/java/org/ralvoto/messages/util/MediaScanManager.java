/*
 * Process-wide store of values keyed by string, plus a list of activities that can be closed
 * together. removeEntries expects a type to map either directly to a List of AttachmentInfo or to
 * a HashMap from tag to such a List. get2, put and removeEntries lock on one static lock while
 * touching entries. trackActivity records activities, and finishActivities calls finish on each
 * one and then forgets them.
 */
package org.ralvoto.messages.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ralvoto.messages.contact.AttachmentInfo;

public final class MediaScanManager
{
   private final Map entries = new HashMap();
   private final List activities;
   private static MediaScanManager instance = null;
   private static final Object lock = new Object();

   /**
    * Created on the first call; later calls return the same instance.
    */
   public static MediaScanManager getInstance()
   {
      MediaScanManager localMediaScanManager = instance;
      if (instance == null)
      {
         localMediaScanManager = new MediaScanManager();
         instance = localMediaScanManager;
      }

      return localMediaScanManager;
   }
   
   public MediaScanManager()
   {
       this.activities = new ArrayList();
   }
   
   public final Object get2(String key)
   {
       synchronized (lock)
       {
          return this.entries.get(key);
       }
   }

   public final void put(String key, Object value)
   {
       synchronized (lock)
       { 
         this.entries.put(key, value);
      }
   }
   
   public final void clear() 
   {
      this.entries.clear();
   }

   public final void removeEntries(String type, String tag, List strings) 
   {
        synchronized (lock)
        {
            // A null strings list removes nothing.
            if (strings != null)
            {
                List cached;
                if (tag != null)
                {
                    // With a tag, the type's entry must be a HashMap keyed by tag; without a tag,
                    // the entry must be the List itself.
                    cached = (List)((HashMap)this.entries.get(type)).get(tag);
                } else
                {
                    cached = (List)this.entries.get(type);
                }

                if (cached != null)
                {
                    // Matches are gathered first and removed after both loops, so indices stay
                    // valid during the scan. Every AttachmentInfo whose text equals any given
                    // string is dropped.
                    List removed = new ArrayList();
                    for (int i = 0; i < strings.size(); i++)
                    {
                        for (int j = 0; j < cached.size(); j++)
                        {
                            if (((String)strings.get(i)).equals(((AttachmentInfo)cached.get(j)).getText()))
                            {
                                Object removedElement = cached.get(j);
                                removed.add(removedElement);
                            }
                        }
                    }
                    cached.removeAll(removed);
                }
            }
        }

   }

   public final void trackActivity(Activity activity)
   {
      List localList = this.activities;
      if (localList != null)
      {
         this.activities.add(activity);
      }
   }

   public final void finishActivities()
   {
      Iterator itr = this.activities.iterator();
      while (itr.hasNext()) 
      {
         ((Activity)itr.next()).finish();
      }

      // Cleared after finishing, so a second call finishes nothing.
      this.activities.clear();
   }
}
