/*
 * Recipient picker for notices built on NoticeContactSelectScreen, which supplies the selection
 * fields and screen handling. Both exit paths clear the editing flag and hand the root item and
 * count to contactManager before going back.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;

public class SelectRecipientFragment extends NoticeContactSelectScreen
{


    @Override
    protected void finishSelection()
    {
        // Also leaves with nothing selected when an existing selection is being edited; only
        // notice types 1 and 2 go back, and other types stay on this screen.
        if (selectedCount > 0 || NoticeContactDao.getInstance(getActivity()).isEditing())
        {
            NoticeContactDao.getInstance(getActivity()).setEditing(false);
            contactManager.setSelectedNode(rootItem);
            contactManager.setSelectedCount(selectedCount);
            if (noticeType == 1)
            {
                engine.goBack();
            }
            else if (noticeType == 2)
            {
                engine.goBack();
            }
        }

    }

    @Override
    protected void onConfirm()
    {
        // Confirming needs at least one contact and saves the selection first; with none selected
        // it only shows a tip.
        if (selectedCount > 0)
        {
            NoticeContactDao.getInstance(getActivity()).setEditing(false);
            saveSelection();
            contactManager.setSelectedNode(rootItem);
            contactManager.setSelectedCount(selectedCount);
            engine.goBack();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.select_recv_contact_tip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBack()
    {
        super.onBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
