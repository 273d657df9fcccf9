/*
 * Base for the cells of the lock pad, keeping the cell's rectangle, its flags and numbers.
 * Subclasses implement draw. Only non-interactive cells accept values through setValue. That path
 * repaints through view, which must be assigned before setValue is called.
 */
package cn.belrotor.ioslikeui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

abstract class LockCell {

    boolean highlighted;
    boolean active;
    boolean interactive;

    int value;
    int extra;
    int index;

    Rect bounds;

    final IPhoneLockPasswordView lockView;
    View view;

    LockCell(IPhoneLockPasswordView view, int oid, int ext, int val, boolean interactable) {
        this.lockView = view;

        index = oid;
        extra = ext;
        value = val;

        interactive = interactable;

        bounds = new Rect();
    }

    /**
     * Takes a width and height rather than right and bottom edges, and turns them into a Rect.
     */
    public final void setBounds(int left, int top, int width, int height) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + width;
        bounds.bottom = top + height;
    }

    final void setValue(int val) {
        // Interactive cells such as keys ignore values, so only display slots change here.
        if (!interactive) {
            // -9999 marks an empty cell
            if (-9999 == val)
                active = false;
            else
                active = true;
            LockCell.this.value = val;
            // Invalidates just this cell's rectangle, so one slot is redrawn and not the whole
            // view.
            view.invalidate(bounds);
        }
    }

    abstract void draw(Canvas canvas);
}
