package org.ralvoto.messages.acc.model;

import java.util.ArrayList;

import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.util.OccupantLoader;

/**
 * Loads one occupant and applies it to every comment queued under that occupant id.
 */
final class AvatarLoader
  implements Runnable
{
  final Comment comment;
  final ContactsCache contactManager;

  AvatarLoader(Comment comment, ContactsCache contactManager)
  {
    this.comment = comment;
    this.contactManager = contactManager;
  }

  public final void run() {
    RoomOccupant occ = OccupantLoader.loadOccupant(this.comment.context, this.comment.occupantId);
    // The queue is cleared even when the occupant fails to load, so later comments for that
    // occupant do not join a list no loader will serve.
    synchronized (Comment.class) {
      if ((occ != null) && (Comment.pendingByOccupant != null) && (Comment.pendingByOccupant.get(this.comment.occupantId) != null) && (((ArrayList)Comment.pendingByOccupant.get(this.comment.occupantId)).size() > 0)) {
        // Apply the loaded occupant to every comment that was waiting for it
        for (Comment comment : (ArrayList<Comment>)Comment.pendingByOccupant.get(this.comment.occupantId)) {
          comment.applyContact(occ);
          comment.notifyAvatarUpdated(); }
        // Caching the contact lets later loadAvatar calls apply it directly without queueing.
        this.contactManager.onContactLoaded(occ);
      }
      if (Comment.pendingByOccupant != null) {
        Comment.pendingByOccupant.remove(this.comment.occupantId);
      }
    }
  }
}
