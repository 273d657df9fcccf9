/*
 * Supplies the rows of the bottom popup menu, either from string resource ids or from literal
 * titles. An optional header comes first, and rows may be split into two groups by a separator
 * entry. Each constructor drops a leading no-title marker, or keeps that first entry as a disabled
 * header, and then finds the separator. getView builds every row fresh and picks its height, font,
 * background and click state from where it sits relative to the separator.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;

final class PopupMenuAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private long[] itemIds = null;
    private String[] itemTitles = null;
    private boolean useIds = true;
    private boolean parentStyled = false;
    /**
     * Position of the first separator entry, or the item count when there is none, so every row
     * then counts as lying before it.
     */
    private int separatorIndex = 0;
    private boolean hasHeader = false;
    /**
     * Zero means no custom colour; otherwise it applies only to rows before the separator.
     */
    private int textColor = 0;

    private final IosLikeBottomPopupMenu menu;
    private final Context context;

    public PopupMenuAdapter(IosLikeBottomPopupMenu menu, Context ctx, long[] ids) {
        this.menu = menu;
        this.context = ctx;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resource ids are compared as numbers, so a no-title id in the first slot means no header
        // and that slot is skipped in the copy.
        if (ids[0] == R.string.no_title) {
            itemIds = new long[ids.length - 1];
        } else {
            hasHeader = true;
            itemIds = new long[ids.length];
        }
        System.arraycopy(ids, hasHeader ? 0 : 1, itemIds, 0, itemIds.length);

        separatorIndex = 0;
        // Stops at the first separator, so any later separator entries are shown as ordinary rows.
        while (separatorIndex < itemIds.length) {
            if (itemIds[separatorIndex] == R.string.transparent_separator)
                break;
            separatorIndex++;
        }
    }

    public PopupMenuAdapter(IosLikeBottomPopupMenu menu, Context mContext,
            long[] ids, int color) {
        this.menu = menu;
        this.context = mContext;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ids[0] == R.string.no_title) {
            itemIds = new long[ids.length - 1];
        } else {
            hasHeader = true;
            itemIds = new long[ids.length];
        }
        System.arraycopy(ids, hasHeader ? 0 : 1, itemIds, 0, itemIds.length);

        separatorIndex = 0;
        while (separatorIndex < itemIds.length) {
            if (itemIds[separatorIndex] == R.string.transparent_separator)
                break;
            separatorIndex++;
        }
        this.textColor = color;
    }

    public PopupMenuAdapter(IosLikeBottomPopupMenu menu, Context context, String[] titles) {
        this.menu = menu;
        useIds = false;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Titles are matched against the resolved marker strings, so a literal title equal to them
        // is treated as a marker.
        if (this.context.getResources().getString(R.string.no_title).equals(titles[0])) {
            this.itemTitles = new String[titles.length - 1];
        } else {
            hasHeader = true;
            this.itemTitles = new String[titles.length];
        }
        System.arraycopy(titles, hasHeader ? 0 : 1, itemTitles, 0, this.itemTitles.length);

        separatorIndex = 0;
        while (separatorIndex < itemTitles.length) {
            if (this.context.getResources().getString(R.string.transparent_separator).equals(itemTitles[separatorIndex]))
                break;
            separatorIndex++;
        }
    }

    @Override
    public final int getCount() {
        return useIds ? itemIds.length : itemTitles.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // With ids the row id is the resource id itself; with titles it is the position.
        return useIds ? itemIds[position] : position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parentGroup) {
        TextView item;
        LinearLayout lay;
        ImageView divider;
        LinearLayout parent;
        int parentWidth = DisplayUtil.scaleToScreen(context, 608);
        // A new row is inflated on every call and convertView is never reused.
        lay = (LinearLayout) inflater.inflate(
                R.layout.ios_like_bottom_popup_menu_item, null);
        if (this.menu.data != null)
            lay.setTag(this.menu.data);
        // On the first call only, the list's container loses its horizontal padding and
        // background, and the list gets a fixed scaled width of 608 and is centred.
        if (!parentStyled) {
            parent = (LinearLayout) parentGroup.getParent();
            parent.setPadding(0, parent.getPaddingTop(), 0,
                    parent.getPaddingBottom());
            parent.setBackgroundColor(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentGroup.getLayoutParams();
            params.width = parentWidth;
            params.gravity = Gravity.CENTER;
            parentStyled = true;
        }
        item = (TextView) lay.findViewById(R.id.text);
        parent = (LinearLayout) lay.findViewById(R.id.bg);
        divider = (ImageView) lay.findViewById(R.id.divider);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
        // The separator row becomes a 16-unit gap with no text, divider or click handling.
        if (separatorIndex == position) {
            params.height = DisplayUtil.scaleToScreen(context, 16);
            item.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            lay.setOnClickListener(null);
        } else {
            params.height = DisplayUtil.scaleToScreen(context, 88);

            // For tel: data, the first row shows its title followed by the number after the
            // four-character prefix.
            if (this.menu.data != null && this.menu.data.startsWith("tel:") && position == 0) {
                item.setText(useIds ? context.getResources().getString((int) itemIds[position])
                        + " " + this.menu.data.substring(4)
                        : itemTitles[position] + " " + this.menu.data.substring(4));
            } else {
                item.setText(useIds ? context.getResources().getString((int) itemIds[position]) : itemTitles[position]);
            }
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleToScreen(context, 40));
            if (position < separatorIndex) {
                item.setTypeface(DisplayUtil.getLightTypeface(context));
            } else {
                item.setTypeface(DisplayUtil.getRegularTypeface(context));
            }
            // A group of one row gets the fully rounded background and no divider: either one row
            // before the separator, or exactly one row after it (count minus separator index
            // equals 2).
            if ((separatorIndex == 1 && position == 0)
                    || (getCount() - separatorIndex == 2 && position == getCount() - 1)) {
                parent.setBackgroundResource(R.drawable.bottom_popup_menu_item);
                divider.setVisibility(View.GONE);
                if (position == 0 && hasHeader) {
                    lay.setEnabled(false);
                    lay.setOnClickListener(null);
                } else {
                    lay.setOnTouchListener(null);
                }
            } else if (position == 0 || position == (separatorIndex + 1)) {
                parent.setBackgroundResource(R.drawable.bottom_popup_menu_item_top);

                if (position == 0 && hasHeader) {
                    lay.setEnabled(false);
                    lay.setOnClickListener(null);
                } else {
                    lay.setOnTouchListener(null);
                }
            } else if (position == (separatorIndex - 1)
                    || position == getCount() - 1) {
                parent.setBackgroundResource(R.drawable.bottom_popup_menu_item_bottom);
                lay.setOnTouchListener(null);
                divider.setVisibility(View.GONE);
            } else {
                parent.setBackgroundResource(R.drawable.bottom_popup_menu_item_center);
                lay.setOnTouchListener(null);
            }
        }

        // Applied after the row styling so the custom colour wins for rows before the separator.
        if (textColor != 0 && position < separatorIndex) {
            item.setTextColor(textColor);
        }
        // header Text settings
        if (position == 0 && hasHeader && this.menu.titleColor != 0) {
            // A header row with a title colour set also gets smaller 30-unit text, overriding the
            // size and colour set above.
            item.setTextColor(this.menu.titleColor);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleToScreen(context, 30));
        }
        return lay;
    }

}
