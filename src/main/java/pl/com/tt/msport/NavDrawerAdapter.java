/*
 * List adapter for the navigation drawer, backed by AppConfig.NAV_ITEMS, where a row's position is
 * both its array index and its item id. Each row is a single TextView that shows the entry's title
 * with its icon drawn on the left.
 */
package pl.com.tt.msport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.com.tt.msport.khsanok.R;

public class NavDrawerAdapter extends BaseAdapter {

    private static final boolean VERBOSE = false;

    private LayoutInflater inflater;
    private NavDrawerItem[] items;

    public NavDrawerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = AppConfig.NAV_ITEMS;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getNavItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem navItem = getNavItem(position);

        // Recycled rows are cast straight to TextView, so the nav_drawer_row layout must have a
        // TextView as its root.
        TextView holder = (TextView) convertView;

        if (holder == null) {
            holder = (TextView) inflater.inflate(R.layout.nav_drawer_row, parent, false);
        }

        holder.setText(navItem.getTitleResId());
        int drawableResId = navItem.getIconResId();
        holder.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);

        return holder;
    }

    /**
     * A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    public NavDrawerItem getNavItem(int position) {
        return items[position];
    }
}
