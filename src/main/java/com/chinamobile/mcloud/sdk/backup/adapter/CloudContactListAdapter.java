/*
 * Expandable list adapter that shows contacts grouped under string keys, with a pinned header
 * driven through MyExpandableListView's header callbacks. setList installs a key list, whose order
 * fixes the group positions, and a map from each key to its contacts. Group and child lookups
 * resolve a position to a key and then to that key's list in the map. Group 0 is special: it draws
 * an invisible placeholder row, gets no child names bound and no pinned header, and a list holding
 * only that group counts as empty.
 */
package com.chinamobile.mcloud.sdk.backup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.backup.contacts.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudContactListAdapter extends BaseExpandableListAdapter implements MyExpandableListView.MyExpandableHeaderAdapter {
    private Context mContext;
    private MyExpandableListView mListView;
    /**
     * Keyed by the strings in groupPositionList; a key with no map entry reads as a group with no
     * children in getChildrenCount.
     */
    private Map<String, List<SysAccountMgr.ContactEntity>> mContactsMap = new HashMap<>();
    /**
     * A key's index in this list is its group position, and also what getIndexPos returns.
     */
    private List<String> groupPositionList = new ArrayList<String>();

    public CloudContactListAdapter(Context context, MyExpandableListView mListView) {
        this.mContext = context;
        this.mListView =  mListView;
        // Removes the default expand/collapse arrow from group rows.
        this.mListView.setGroupIndicator(null);
    }

    @Override
    public void configureQQHeader(View heraderView, int groupPos, int childPos, int alpha){
        if (heraderView != null) {
            TextView tv_first_char_hint = (TextView) heraderView.findViewById(R.id.tv_first_char_hint);
            // groupPos must be a valid index into the key list, or get throws.
            tv_first_char_hint.setText(groupPositionList.get(groupPos));
        }
    }

    @Override
    public SysAccountMgr.ContactEntity getChild(int groupPos, int childPos) {
        if(groupPos >= 0 && groupPos < groupPositionList.size()) {
            // A key in the list but absent from the map yields null instead of throwing.
            if(mContactsMap.get(groupPositionList.get(groupPos)) == null) {
                return null;
            }
            if(childPos >= 0 && childPos < mContactsMap.get(groupPositionList.get(groupPos)).size()) {
                return mContactsMap.get(groupPositionList.get(groupPos)).get(childPos);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        if(groupPos >= 0 && groupPos < groupPositionList.size()) {
            if(mContactsMap.get(groupPositionList.get(groupPos)) == null) {
                return -1;
            }
            // The id is the contact's id string parsed as a long, e.g. "42" gives 42; a group
            // absent from the map gives -1 and an out-of-range group gives 0.
            return Long.valueOf(mContactsMap.get(groupPositionList.get(groupPos)).get(childPos).getContactId());
        }
        return 0;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLast, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row is
        // inflated and tagged.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cloud_contact_child_item_layout, parent, false);
            holder.setCityNameTextView((TextView) view.findViewById(R.id.tv_contact_name));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The test starts at 1, so rows under group 0 get no name bound.
        if(groupPos > 0 && groupPos < groupPositionList.size()) {
            if (childPos >= 0 && childPos < mContactsMap.get(groupPositionList.get(groupPos)).size()) {
                String displayName = mContactsMap.get(groupPositionList.get(groupPos)).get(childPos).getDisplayName();
                // Contacts with a null or empty display name show the unknown-name string.
                if (TextUtils.isEmpty(displayName)) {
                    holder.getCityNameTextView().setText(mContext.getString(R.string.contacts_unkown_name));
                } else {
                    holder.getCityNameTextView().setText(displayName);
                }
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        if(groupPos >= 0 && groupPos < groupPositionList.size()) {
            if (mContactsMap.get(groupPositionList.get(groupPos)) == null) {
                return 0;
            }
            return mContactsMap.get(groupPositionList.get(groupPos)).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPos) {
        if(groupPos >= 0 && groupPos < groupPositionList.size()) {
            if (mContactsMap.get(groupPositionList.get(groupPos)) == null) {
                return null;
            }
            return mContactsMap.get(groupPositionList.get(groupPos));
        }
        return 0;
    }

    @Override
    public int getGroupClickStatus(int groupPos) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return groupPositionList.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpand, View view, ViewGroup parent) {
        // Group rows are inflated on every call; the recycled view argument is never used. Group 0
        // gets an invisible placeholder instead of a key header.
        if (groupPos == 0) {
            return LayoutInflater.from(mContext).inflate(R.layout.transfer_group_invisible, null);
        } else {
            View headView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cloud_contact_group_item_layout, parent, false);
            TextView tv_first_char_hint = (TextView) headView.findViewById(R.id.tv_first_char_hint);
            tv_first_char_hint.setText(groupPositionList.get(groupPos));
            headView.setFocusable(true);
            return headView;
        }
    }

    public int getIndexPos(String firstChar) {
        // Returns -1 when the key is absent from the list.
        return groupPositionList.indexOf(firstChar);
    }

    @Override
    public int getQQHeaderState(int groupPos, int childPos) {
        if (groupPos == 0) {
            return 0;
        }
        if (childPos == getChildrenCount(groupPos) - 1) {
            return 2;
        }
        if ((childPos == -1) && (!mListView.isGroupExpanded(groupPos))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are positions and child ids come from the contacts' ids.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // A list holding only the placeholder group 0 counts as empty.
        return groupPositionList.size() <= 1;
    }

    @Override
    public void setGroupClickStatus(int groupPos, int status){}


    /**
     * Replaces both structures by reference, so the keys and the map must match each other. The
     * list redraws only after notifyDataSetChanged, which this method does not call.
     */
    public synchronized void setList(Map<String, List<SysAccountMgr.ContactEntity>> map, List<String> groupList) {
        this.mContactsMap = map;
        this.groupPositionList = groupList;
    }

    /**
     * Caches a child row's name TextView, so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView tvDisplayname;

        public TextView getCityNameTextView() {
            return tvDisplayname;
        }
        public void setCityNameTextView(TextView tvDisplayname) {
            this.tvDisplayname = tvDisplayname;
        }
    }
}
