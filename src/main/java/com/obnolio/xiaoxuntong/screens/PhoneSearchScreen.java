/*
 * Searches for a contact by the text typed into a phone field. The search button sends a
 * ContactSearchProtocol request with command 4615 and shows a progress indicator, which a
 * five-second Handler timeout also dismisses. handleMessage takes the reply. When bExist is false
 * it builds a contact whose class depends on role and fills it from the reply; otherwise it looks
 * up an existing contact by id. The result becomes the current contact in ContactManager2 before
 * screen 6 opens, and errors are shown as a toast.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ContactSearchProtocol;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.TagContact;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.widget.DataToast;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class PhoneSearchScreen extends BaseScreenFragment {
    public static final String TAG = PhoneSearchScreen.class.getCanonicalName();
    /**
     * Container context saved in onCreateView for the error toast in handleMessage.
     */
    Context context;
    TopBar topBar;
    EditText phoneEdit;
    Button searchButton;

    private Handler handler = new Handler();
    /**
     * Dismisses the indicator if it is still showing five seconds after the search was sent.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            cancelInProgress();
        }
    };

    /**
     * Button enabled state follows the field: disabled when empty, enabled otherwise.
     */
    public void updateRightButton(){
        String text = phoneEdit.getText().toString();
        if(text.equalsIgnoreCase("")){
            topBar.getRightBtn().setEnabled(false);
        }else{
            topBar.getRightBtn().setEnabled(true);
        }
    }

    @Override
    public void handleMessage(Bundle msg) {

        // Cancelled first for every message, of any protocol type, before the reply is examined.
        cancelInProgress();
        AbstractProtocol ret = (AbstractProtocol) msg.get("pack");
        if(ret instanceof ContactSearchProtocol){
            ContactSearchProtocol protocol = (ContactSearchProtocol)ret;
            if (protocol.errorCode == 0) {
                if (protocol.bExist == false) {
                    Contact contact;
                    // Role 2 builds a StudentContact, role 3 a TagContact, and any other value a
                    // ListContact.
                    if(protocol.role == 2) {
                        contact = new StudentContact();
                    }else if(protocol.role == 3){
                        contact = new TagContact();
                    }
                    else {
                        contact = new ListContact();
                    }

                    // Reply fields are mapped as follows: guest to user id, userName to phone, sex
                    // to gender, signature to school name, bAddFriendCheck to visibility.
                    contact.setUserId(protocol.guest);
                    contact.setPhone(protocol.userName);
                    contact.setGender(protocol.sex);
                    contact.setSchoolName(protocol.signature);
                    contact.setVisible((protocol.bAddFriendCheck));
                    // Role 2 gets an empty nickname and avatarURL as its account number through
                    // the student setters; other roles get an empty display name and avatarURL as
                    // account through the generic setters.
                    if(protocol.role == 2) {
                        ((StudentContact) contact).setNickname("");
                        ((StudentContact) contact).setAccountNumber(protocol.avatarURL);
                    }else {
                        contact.setDisplayName("");
                        contact.setAccount(protocol.avatarURL);
                    }

                    // The stored role byte is always 0 here; protocol.role only chose the contact
                    // class.
                    contact.setRole((byte)0);
                    // A newly built contact is passed to both setters, while an existing one found
                    // by id goes only through setCurContact.
                    ContactManager2.getInstance2().setCurContact(contact);
                    ContactManager2.getInstance2().setCurrentContact(contact);
                } else {
                    Contact contact = ContactManager2.getInstance2().findContactById(protocol.guest);
                    // An id not found locally ends here without navigation; the indicator was
                    // already cancelled above.
                    if(contact == null)
                        return;
                    ContactManager2.getInstance2().setCurContact(contact);
                }
                engine.showScreen(6, false);
            }else{
                DataToast.makeText(context, protocol.errorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes.input_phonenumber, container, false);

        context = container.getContext();

        topBar = (TopBar) view.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.txt_search_phonenumber);
        // The right button is hidden, so a search starts only from searchButton.
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });

        searchButton = (Button)view.findViewById(IdRes2.input_phonenum_start_find);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactSearchProtocol protocol = new ContactSearchProtocol();
                protocol.command = 4615;
                // The field text is sent as it stands, including an empty string.
                protocol.search = phoneEdit.getText().toString();
                engine.sendMessage(new ServiceRequest(1, 0L, protocol.clientPack()));
                showInProgress(StringRes2.searching_tip, true, true);
                // Removing before posting restarts the five-second window on each tap instead of
                // stacking several timeouts.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 5 * 1000);
            }
        });

        phoneEdit = (EditText) view.findViewById(IdRes2.input_phonenum);
        // The field is cleared each time the view is created.
        phoneEdit.setText("");
        phoneEdit.setSingleLine(true);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                updateRightButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        return view;
    }

    @Override
    public void refresh(boolean updateLoadingRing) {

    }

}
