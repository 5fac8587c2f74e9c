/*
 * Lists the pending new-contact requests held by the ContactManager2 singleton and lets the user
 * confirm them. The adapter reads the manager's list directly on every getCount and getView, so
 * refreshing only needs notifyDataSetChanged. Confirming a row sends a ContactAddConfirmProtocol
 * carrying that contact's timestamp and shows a progress indicator. refresh(boolean, Object) later
 * receives a Bundle with a string resource id to toast. The top-bar right button clears every
 * pending contact.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.ContactAddConfirmProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.TagContact;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 联系人
 */
public class NewContactScreen extends BaseScreenFragment implements CMD {
    public static final String TAG = NewContactScreen.class.getCanonicalName();

    private ListView listView;
    private NewContactAdapter adapter;
    private ContactManager2 contactListManager;
    private long lastContactId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched before the adapter is built, because the adapter reads the manager's list from
        // its first getCount call.
        contactListManager = ContactManager2.getInstance2();
        View rootView = inflater.inflate(AppResources.LayoutRes.new_contact_list, container, false);
        TopBar topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.new_contact_verify);
        topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_del);

        // Clearing empties the manager's list, and refresh then redraws the now-empty list.
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactListManager.clearNewContacts();

                refresh(false);
            }
        });


        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	engine.goBackDefault();
            }
        });

        // container.getContext() requires a non-null container when the view is created.
        adapter = new NewContactAdapter(container.getContext());
        listView = (ListView)rootView.findViewById(AppResources.IdRes2.new_contact_list);
        listView.setAdapter(adapter);
        // Opening the screen resets the manager's new-contact counter.
        contactListManager.resetNewContactCount();

        return rootView;
    }

    public class NewContactAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public NewContactAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            AppLog.verbose("NewContact222","NewContactList.size=" + contactListManager.getNewContacts().size());
            // The size is read live from the manager on every call, so after any change to its
            // list, notifyDataSetChanged must run before the ListView queries again.
            return contactListManager.getNewContacts().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, so per-row state set below must
            // be reset for every position, not only for new rows.
            ViewHolder4 holder = null;
            if (convertView == null) { // 如果缓存convertView为空，则需要创建View
                holder = new ViewHolder4();
                convertView = inflater.inflate(AppResources.LayoutRes.new_contact_list_item, null);
                holder.avatar = (ImageView) convertView.findViewById(AppResources.IdRes2.new_contact_avatar);
                holder.title = (TextView) convertView.findViewById(AppResources.IdRes2.new_contact_name);
                holder.subtitle = (TextView) convertView.findViewById(AppResources.IdRes2.new_contact_verify);
                holder.actionButton = (Button) convertView.findViewById(AppResources.IdRes2.add_contact_comfirm_btn);
                holder.flag = (ImageView)convertView.findViewById(AppResources.IdRes2.new_contact_teacher_flag);
                holder.status = (TextView)convertView.findViewById(AppResources.IdRes2.new_contact_state);
                

                convertView.setTag(holder);//绑定ViewHolder对象
            } else {
                holder = (ViewHolder4) convertView.getTag();//取出ViewHolder对象
            }

            Contact contact = contactListManager.getNewContacts().get(position);

            // 设置TextView显示的内容，即我们存放在动态数组中的数据
            if(contact instanceof ListContact){
                holder.flag.setVisibility(View.VISIBLE);
            }else if(contact instanceof StudentContact || contact instanceof TagContact){
                holder.flag.setVisibility(View.GONE);
            }
            setAvatar(contact, holder.avatar, AppResources.DrawableRes2.avatar_default_mid);
            holder.title.setText(contact.getPhone());
            holder.subtitle.setText(contact.getRemark());
            // Roles 0 and 2 get the confirm button; any other role shows the status text instead.
            // For example, role 1 shows the status and hides the button.
            if ( contact.getRole( ) != 0
            		&& contact.getRole( ) != 2 ) {
            	
            	holder.status.setVisibility( View.VISIBLE );
            	holder.actionButton.setVisibility( View.GONE );
			} else {
				
				holder.status.setVisibility( View.GONE );
            	holder.actionButton.setVisibility( View.VISIBLE );
            	lastContactId = contact.getTimestamp( );
                // A fresh listener is bound on each bind, capturing this row's timestamp as the
                // contact id, because a recycled button may have been bound to another contact.
                holder.actionButton.setOnClickListener( new ConfirmAddClickListener( contact.getTimestamp( ) ) );
			}
            return convertView;
        }
    }

    
    /**
     * Holds the contact id captured at bind time, so a click always confirms the row it was bound
     * for.
     */
    public class ConfirmAddClickListener implements View.OnClickListener{
    	long contactId;
    	public ConfirmAddClickListener( long contactId ) {
			
    		this.contactId = contactId;
		}
    	 
    	@Override
    	public void onClick(View v) {
    		ContactAddConfirmProtocol pt = new ContactAddConfirmProtocol();
    		pt.command = 4627;
    		pt.contactId = contactId;
    		engine.sendMessage(new ServiceRequest(1, 0L, pt.clientPack()));
    		// The progress indicator is shown after the request has been handed to the engine.
    		showInProgress(AppResources.StringRes2.add_contact_tip, true, true);
    	}
    }

    @Override
    public void handleMessage(Bundle data) {
    	
    	
    	
    }

    @Override
    public void refresh(boolean incremental) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Expects extra to be a Bundle with an int under "info_res_id", which Toast.makeText treats as
     * a string resource id, then redraws the list.
     */
    @Override
    public void refresh(boolean incremental, Object extra) {
        Bundle param = (Bundle) extra;
        int infoId = param.getInt("info_res_id");
        Context context = getContext();
        Toast.makeText(context, infoId, Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder4 {
        android.widget.ImageView avatar;
        android.widget.TextView title;
        android.widget.TextView subtitle;
        android.widget.Button actionButton;
        android.widget.ImageView flag;
        android.widget.TextView status;
    }
}
