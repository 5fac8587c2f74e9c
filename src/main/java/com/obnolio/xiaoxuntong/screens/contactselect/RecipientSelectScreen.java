/*
 * A recipient picker built on ContactSelectScreen. Both submit paths clear the cache's editing
 * flag, save the selected group, store the root node and the selected count in contactCache, and
 * go back. They differ only in when leaving is allowed.
 */
package com.obnolio.xiaoxuntong.screens.contactselect;

import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.notice.NoticeContactCache;

public class RecipientSelectScreen extends ContactSelectScreen {


    @Override
    protected void submit() {

        // The explicit submit needs at least one selected contact. With none selected it stays on
        // screen and shows a long toast.
        if (selectedCount > 0) { //有选人时，才可以过来
            NoticeContactCache.getInstance(getActivity()).setEditingContact(false);

            saveSelectedGroup();

            contactCache.setSelectedNode(rootItem);
            contactCache.setSelectedContactCount(selectedCount);
            engine.goBack();
        } else { // 未选人时
            Toast.makeText(getActivity(), StringRes2.select_recv_contact_tip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSubmit() {

        // This path also lets an edit in progress be closed with zero selected, which stores a
        // count of 0. With nothing selected and no edit in progress it does nothing and shows no
        // tip.
        if (selectedCount > 0 || NoticeContactCache.getInstance(getActivity()).isEditingContact()) {
            NoticeContactCache.getInstance(getActivity()).setEditingContact(false);
            saveSelectedGroup();
            contactCache.setSelectedNode(rootItem);
            contactCache.setSelectedContactCount(selectedCount);
            engine.goBack();
        }
    }

    @Override
    public void onBack() {
        super.onBack();
    }


}
