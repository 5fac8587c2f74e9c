/*
 * Shows two contact lists as one continuous list. Rows 0..firstList.size()-1 come from the first
 * list and the rest from the second. getItem and getView map a flat position to a list and an
 * offset in the same way, and a divider under the last row of the first list marks the boundary.
 * Clicking a row hands its Contact to the listener set through setOnSelectListener.
 */
package com.obnolio.xiaoxuntong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private List<Contact> firstList = new ArrayList<Contact>();
    private List<Contact> secondList = new ArrayList<Contact>();
    private Context context;
    private OnContactSelectListener listener;

    /**
     * Both lists are stored by reference, replacing the empty lists from the field initializers.
     */
    public ContactListAdapter(Context context, List<Contact> firstList, List<Contact> secondList) {
        this.context = context;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    public void setOnSelectListener(OnContactSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count is the sum of both sizes; for example, sizes 3 and 2 give 5 rows.
        return firstList.size() + secondList.size();
    }

    @Override
    public Object getItem(int i) {
        List<Contact> result;
        int position = i;
        // Positions past the end of the first list index into the second. With a firstList of size
        // 3, position 4 maps to secondList.get(1). With an empty firstList, every position goes to
        // the second list.
        if ((i > firstList.size() - 1)) {
            result = secondList;
            position = i - firstList.size();
        } else {
            result = firstList;
        }
        return result.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int position = i;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so no parent supplies layout params for the row root.
            view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_member, null);
            holder.nameTv = (TextView) view.findViewById(AppResources.IdRes2.txt_contact_name);
            holder.typeTv = (TextView) view.findViewById(AppResources.IdRes2.txt_contact_type);
            holder.divider = view.findViewById(AppResources.IdRes2.line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        List<Contact> result;
        if ((i > firstList.size() - 1)) {
            result = secondList;
            position = i - firstList.size();
        } else {
            result = firstList;
        }
        final Contact contact = result.get(position);
        // Only the last row of the first list shows the divider. Every other row hides it
        // explicitly, so a recycled row does not keep it.
        if (i == firstList.size()-1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.nameTv.setText(contact.getClassName());
        // Type 1 shows the type label and any other type hides it.
        if (contact.getType() == 1)
            holder.typeTv.setVisibility(View.VISIBLE);
        else
            holder.typeTv.setVisibility(View.GONE);
        // A new click listener is set on every bind, so a click reports the contact bound now, not
        // the one the row was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bound contact to the listener given to setOnSelectListener.
                listener.onSelect(contact);
            }
        });
        return view;
    }

    public interface OnContactSelectListener {
        void onSelect(Contact contact);
    }

    class ViewHolder {
        TextView nameTv;
        TextView typeTv;
        View divider;
    }
}
