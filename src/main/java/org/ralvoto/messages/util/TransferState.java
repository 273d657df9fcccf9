/*
 * Per-item progress record keyed by id, with a deletion state, a timestamp and a read flag.
 */
package org.ralvoto.messages.util;

public final class TransferState
{
    private int id;
    private float multiplier = 1.0F;
    private float progress = 0.0F;
    private float scale = 0.0F;
    private ItemStatus state = ItemStatus.Normal;
    /**
     * Stays -1 until setTime is called.
     */
    private long time = -1L;
    private boolean read = true;

    public TransferState(int id)
    {
        this.id = id;
    }

    /**
     * Returns -2 while progress is zero; otherwise returns progress times multiplier, truncated
     * toward zero. Progress 40 with multiplier 2.5 gives 100.
     */
    public final int getPercent()
    {
        if (this.progress == 0.0F)
            return -2;
        
        return (int)(this.progress * this.multiplier);
    }
    
    /**
     * Leaves id, time and read untouched.
     */
    public final void reset() 
    {
        this.state = ItemStatus.Normal;
        this.scale = 0.0F;
        this.multiplier = 1.0F;
        this.progress = 0.0F;
    }

    public final int getId()
    {
        return id;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long value)
    {
        time = value;
    }

    public final void setState(ItemStatus value)
    {
        state = value;
    }

    public final void setMultiplier(float value)
    {
        multiplier = value;
    }

    public final void setRead(boolean value)
    {
        read = value;
    }

    /**
     * The int is stored as a float, so getPercent multiplies without integer rounding.
     */
    public final void setProgress(int value)
    {
        progress = value;
    }    
}
