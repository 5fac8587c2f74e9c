/*
 * Supplies the keyboard grid's twelve cells from the shared keys array and uses the position as
 * the item id. Position 11 gets the delete layout, position 9 an empty LinearLayout, and every
 * other position a key layout whose text comes from keys. Only key cells carry a view holder.
 */
package com.cmcc.sso.sdk.securitycode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cmcc.sso.sdk.ResourceIds;

class KeyboardAdapter extends BaseAdapter {
    final VirtualKeyboard keyboard;

    KeyboardAdapter(VirtualKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public int getCount() {
        return VirtualKeyboard.keys.length;
    }

    @Override
    public Object getItem(int position) {
        return VirtualKeyboard.keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Item id equals position, so these checks pick out the delete cell (11) and the blank
        // cell (9); every other cell is type 1.
        if (getItemId(position) == 11) {
            return 2;
        }
        if (getItemId(position) == 9) {
            return 3;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (getItemViewType(position) == 1) {
                convertView = LayoutInflater.from(keyboard.context).inflate(ResourceIds.LayoutIds.sso_item_grid_keyboard_key, parent, false);
                new VirtualKeyboard.KeyViewHolder(convertView);
            } else if (getItemViewType(position) == 2) {
                convertView = LayoutInflater.from(keyboard.context).inflate(ResourceIds.LayoutIds.sso_item_grid_keyboard_delete, parent, false);
            } else if (getItemViewType(position) == 3) {
                convertView = new LinearLayout(keyboard.context);
            }
        }
        // Runs for both new and recycled key views. The holder was attached as the view's tag when
        // the view was inflated, so a recycled key view only has its label replaced.
        if (getItemViewType(position) == 1) {
            VirtualKeyboard.KeyViewHolder viewHolder = (VirtualKeyboard.KeyViewHolder) convertView.getTag();
            viewHolder.keyText.setText(VirtualKeyboard.keys[position]);
        }
        return convertView;
    }
}
