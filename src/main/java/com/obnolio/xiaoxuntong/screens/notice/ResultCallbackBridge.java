/*
 * Adapts an item-click listener to HomeScreen by passing the position and the item, cast to
 * NoticeMessage, to openNotice; any other item type throws ClassCastException.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.topic.OnItemClickListener;

final class ResultCallbackBridge implements OnItemClickListener
{
    private final HomeScreen owner;

    private ResultCallbackBridge(final HomeScreen owner)
    {
        this.owner = owner;
    }

    public static OnItemClickListener of(final HomeScreen owner)
    {
        return new ResultCallbackBridge(owner);
    }

    @Override
    public void onItemClick(int position, final Object item)
    {
        owner.openNotice(position, (NoticeMessage) item);
    }
}
