package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;

import java.util.Vector;

/**
 * The contact rows of the receiver pickers: name and a check box (mode 0) or a state text
 * (mode 1). The subclasses fill in what is selected.
 */
public class BaseContactAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected final CompoundButton.OnCheckedChangeListener checkedListener;
    protected Vector<Contact> contacts;
    protected int mode;
    protected boolean searching;

    public BaseContactAdapter(Context context, Vector<Contact> data) {
        this(context, null, data);
    }

    public BaseContactAdapter(Context context, CompoundButton.OnCheckedChangeListener l, Vector<Contact> data) {
        this.inflater = LayoutInflater.from(context);
        this.checkedListener = l;
        this.contacts = data;
    }

    public void setContacts(Vector<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.reciver_list_item, null);
            holder = new ContactHolder();
            holder.name = (TextView) convertView.findViewById(AppResources.IdRes2.reciver_name);
            holder.checkBox = (CheckBox) convertView.findViewById(AppResources.IdRes2.is_select);
            holder.extraText = (TextView) convertView.findViewById(AppResources.IdRes2.select_state);
            convertView.setTag(holder);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        holder.name.setText(contact.getDisplayName());
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setTag(contact);
        holder.checkBox.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);
        holder.extraText.setVisibility(View.GONE);
        return convertView;
    }

    public static class ContactHolder {
        public TextView name;
        public CheckBox checkBox;
        public TextView extraText;
    }
}
