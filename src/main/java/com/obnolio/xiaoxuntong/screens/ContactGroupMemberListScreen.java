/*
 * Lists every member of the contact manager's default group in a ListView, with letter section
 * headers in the rows and a side letter index that jumps to the first matching member. Touching a
 * letter scrolls the list and shows that letter in a floating TextView added directly to the
 * WindowManager. A Handler hides that overlay 1500 ms after the last touch, and onDestroyView
 * takes it back out of the window. The adapter and the click listener both index straight into the
 * default group's members list, so adapter positions equal member indexes. Tapping a member makes
 * it the current contact and switches to screen 6, and the back control clears the current group
 * before popping.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.StringUtils;
import com.obnolio.xiaoxuntong.widget.MyLetterListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class ContactGroupMemberListScreen extends BaseScreenFragment implements CMD {
    public static final String TAG = ContactGroupMemberListScreen.class.getCanonicalName();

    private ListView listView;
    private ContactManager2 contactManager;
    private MyLetterListView letterListView;
    private ContactAdapter adapter;
    /**
     * Container context, kept so the same WindowManager service that received the overlay in
     * onCreateView is used to remove it in onDestroyView.
     */
    private Context context;
    private RelativeLayout sendGroupLayout;
    /**
     * Floating letter bubble; it is attached to the window rather than to the fragment's view
     * tree, so it stays on screen after the view is gone unless it is removed explicitly.
     */
    private TextView overlayText;
    /**
     * A single instance is reused so removeCallbacks can cancel the pending hide before a new one
     * is posted.
     */
    private HideOverlayTask hideOverlayTask;
    private Handler handler;

    public ContactGroupMemberListScreen() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        contactManager = ContactManager2.getInstance2();

        View root = inflater.inflate(AppResources.LayoutRes.contact_group_member_list, container, false);

        TopBar topBar = (TopBar) root.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        // Title is the group name followed by the member count and the localized unit in
        // parentheses; for example, 12 members in a group named Class A give Class A(12, then the
        // person string, then a closing parenthesis.
        topBar.getTitle().setText(contactManager.getDefaultGroup().groupName + "(" + contactManager.getDefaultGroup().members.size() + root.getContext().getString(AppResources.StringRes2.person) + ")");

        sendGroupLayout = (RelativeLayout) root.findViewById(AppResources.IdRes2.rlyt_send_group_msg);
        sendGroupLayout.setVisibility(View.GONE);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the current group before popping leaves no group selected once the
                // previous screen is back.
                contactManager.setCurrentGroup((ContactGroup2) null);
                engine.popScreen();
            }
        });

        letterListView = (MyLetterListView) root.findViewById(AppResources.IdRes2.letter_list_view);
        letterListView.setOnTouchingLetterChangedListener(new LetterChangedListener());

        listView = (ListView) root.findViewById(AppResources.IdRes2.contact_group_member_list);
        // Inflated with no parent because it is attached to the window below, not to root.
        overlayText = (TextView) inflater.inflate(AppResources.LayoutRes.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        // Wrap-content application window that is neither focusable nor touchable, so the bubble
        // never takes focus or intercepts touches meant for the list and the letter bar; the
        // translucent format allows a see-through background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A failed addView is only logged; the screen still works and the bubble simply never
        // appears.
        try {
            windowManager.addView(overlayText, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created on the thread running onCreateView, so the hide task posted to it runs on that
        // thread.
        handler = new Handler();
        hideOverlayTask = new HideOverlayTask();

        adapter = new ContactAdapter(container.getContext());
        // Letters are computed once from the members at creation time; refresh does nothing, so
        // the index bar is not rebuilt here later.
        letterListView.setLetter(adapter.getLetters());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View itemView, int position, long id) {
                // The position indexes the members list directly, which matches the adapter
                // because getCount returns that list's size.
                Contact contact = contactManager.getDefaultGroup().members.get(position);

                if (contact != null) {
                    ContactManager2.getInstance2().setCurContact(contact);
                    // setCurContact runs before switchScreen, so the current contact is already
                    // set when screen 6 is shown.
                    engine.switchScreen(6);
                }
            }
        });
        return root;
    }

    @Override
    public void handleMessage(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
    }

    @Override
    public void refresh(boolean calledOnScreenResume) {
    }

    /**
     * Adapter that reads members live from the default group on every call and builds its letter
     * data from each contact's note.
     */
    public class ContactAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ContactAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the members-list index of the first level-1 contact that passes the visibility
         * filter and whose note starts with the given letter (case ignored), or -1 if there is
         * none; the letter # matches notes whose first character AppUtils.allStartWithDigit
         * accepts. Example: notes Amy, Bob, Ben give b → 1 and c → -1.
         */
        public int indexOfLetter(String letter) {
            for (ContactBase contactBase : contactManager.getDefaultGroup().members) {
                if (contactBase.getLevel() == 1) {
                    Contact contact = (Contact) contactBase;

                    // Visibility filter shared with getLetters: a contact counts when all contacts
                    // are shown, or it is offline, or it is not a ListContact, and only if its
                    // note is non-empty, so substring(0, 1) is valid.
                    if ((engine.isShowAllContacts() || !contact.isOnline() || !(contact instanceof ListContact)) && contact.getNote().length() >= 1) {

                        String contactNote = contact.getNote().substring(0, 1);
                        if ((("#".equalsIgnoreCase(letter) && AppUtils.allStartWithDigit(new String[]{contactNote}))) || contact.getNote().substring(0, 1).equalsIgnoreCase(letter))
                            return contactManager.getDefaultGroup().members.indexOf(contactBase);
                    }
                }
            }
            return -1;
        }

        /**
         * Builds the index bar letters in order of first appearance in the members list, not
         * alphabetically, using the same filter as indexOfLetter: first note characters are
         * upper-cased in the default locale, ones allStartWithDigit accepts fold into a single #,
         * and duplicates are skipped. Example: notes bob, Amy, Ben give B, A.
         */
        public Vector<String> getLetters() {
            Vector<String> letters = new Vector<String>();
            for (ContactBase contactBase : contactManager.getDefaultGroup().members) {
                if (contactBase.getLevel() == 1) {
                    Contact contact = (Contact) contactBase;

                    if ((engine.isShowAllContacts() || !contact.isOnline() || !(contact instanceof ListContact)) && contact.getNote().length() >= 1) {
                        String contactNote = contact.getNote().substring(0, 1).toUpperCase(Locale.getDefault());

                        if (AppUtils.allStartWithDigit(new String[]{contactNote})) {
                            contactNote = "#";
                            if (letters.contains(contactNote)) {
                                continue;
                            }
                        } else {
                            if (letters.contains(contactNote)) {
                                continue;
                            }
                        }

                        letters.add(contactNote);

                    }
                }
            }
            return letters;
        }

        @Override
        public int getCount() {
            // Every member row is counted, including entries the letter filter skips, so row
            // positions equal member indexes.
            return contactManager.getDefaultGroup().members.size();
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

            ViewHolder holder;
            // New rows inflate the item layout and cache their views in a ViewHolder tag; recycled
            // rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(AppResources.LayoutRes.contact_list_item, null);
                holder.avatarView = (ImageView) convertView.findViewById(AppResources.IdRes2.contact_avatar);
                holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes2.contact_name);
                holder.alphaView = (TextView) convertView.findViewById(AppResources.IdRes2.alpha);
                holder.titleLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.list_title);
                holder.signatureView = (TextView) convertView.findViewById(AppResources.IdRes2.contact_signature);
                // Hidden once when the row is created; no later step shows it again.
                holder.signatureView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContactBase base = contactManager.getDefaultGroup().members.get(position);
            ContactBase lastBase = null;
            if (position > 0)
                lastBase = contactManager.getDefaultGroup().members.get(position - 1);

            // Every branch below sets the header visibility explicitly because a recycled row may
            // still carry the previous row's state; the first row always shows a header, with #
            // when allStartWithDigit accepts its value.
            if (lastBase == null) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                String firstLetter = StringUtils.capitalizeFirst(((Contact) base).getNote());
                if (AppUtils.allStartWithDigit(new String[]{firstLetter})) {
                    firstLetter = "#";
                    holder.alphaView.setText(firstLetter);
                } else
                    holder.alphaView.setText(firstLetter);
            } else {
                // Later rows compare their capitalizeFirst value with the previous row's, ignoring
                // case: equal values, or two values both accepted by allStartWithDigit, hide the
                // header; otherwise the header shows the current value, or # when only the current
                // one is accepted.
                String currLetter = StringUtils.capitalizeFirst(((Contact) base).getNote());
                String lastLetter = StringUtils.capitalizeFirst(((Contact) lastBase).getNote());

                if (currLetter.compareToIgnoreCase(lastLetter) == 0) {
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    if ((AppUtils.allStartWithDigit(new String[]{lastLetter, currLetter}))) {
                        holder.titleLayout.setVisibility(View.GONE);
                    } else {
                        if (!AppUtils.allStartWithDigit(new String[]{currLetter})) {
                            holder.titleLayout.setVisibility(View.VISIBLE);
                            holder.alphaView.setText(currLetter);
                        } else {
                            holder.titleLayout.setVisibility(View.VISIBLE);
                            holder.alphaView.setText("#");
                        }
                    }
                }
            }
            setAvatar((Contact) base, holder.avatarView, AppResources.DrawableRes2.avatar_default_mid);
            // The row text is getClassName, not the note that the headers and the index are built
            // from.
            holder.nameView.setText(((Contact) base).getClassName());
            return convertView;
        }
    }

    /**
     * Posted by the letter listener; hides the bubble once the delay passes without another letter
     * change.
     */
    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    }

    private class LetterChangedListener implements MyLetterListView.OnLetterChangedListener {
        @Override
        public void onLetterChanged(String s) {
            // An index of -1 means no visible contact starts with that letter; in that case
            // nothing scrolls and the bubble is left as it was.
            int position = adapter.indexOfLetter(s);
            if (position != -1) {
                listView.setSelection(position);
                overlayText.setText(s);
                overlayText.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the 1500 ms countdown, so rapid letter
                // changes keep the bubble visible until 1.5 s after the last one.
                handler.removeCallbacks(hideOverlayTask);
                handler.postDelayed(hideOverlayTask, 1500);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (overlayText != null) {
            // The pending hide is cancelled and the bubble is removed from the window before the
            // view goes away; without removeView it would stay attached to the window, and a
            // removal error is only logged.
            handler.removeCallbacks(hideOverlayTask);
            try {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the bubble to GONE on detach as well; onDestroyView, which runs before onDetach,
        // has normally removed it already.
        if (overlayText != null)
            overlayText.setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        // Screen state lives in the ContactManager2 singleton, so save and restore just hand the
        // map to it.
        ContactManager2.getInstance2().restoreState(map);
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        ContactManager2.getInstance2().saveState(map);
    }

    /**
     * Caches one row's child views in its tag so getView avoids repeating findViewById.
     */
    static class ViewHolder {
        android.widget.ImageView avatarView;
        android.widget.TextView nameView;
        android.widget.TextView alphaView;
        android.widget.LinearLayout titleLayout;
        android.widget.TextView signatureView;
    }
}
