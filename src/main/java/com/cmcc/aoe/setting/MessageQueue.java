/*
 * Shared list of MessageEntry objects capped at 20, used both as a first-in-first-out queue
 * (peekHead, removeHead) and as a lookup by id, request key, task or action. Every operation locks
 * the internal Vector. enqueue calls notifyAll on it, which wakes any thread blocked in
 * awaitItems. The remaining one-line methods are aliases for these.
 */
package com.cmcc.aoe.setting;

import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.util.AoeLogger;

import java.util.Vector;

/**
 * 消息队列
 */
public class MessageQueue {
    private Vector<MessageEntry> items = null;

    public MessageQueue() {
        items = new Vector<MessageEntry>();
    }

    /**
     * 移除消息列表第一个元素
     */
    public boolean removeHead() {
        // Returns false on an empty queue; the null check covers a null element, which Vector
        // accepts, and such an element is still removed.
        synchronized (items) {
            if (items.size() > 0) {
                MessageEntry entry = items.remove(0);
                if (entry != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 向消息队列添加一个元素
     */
    public boolean enqueue(MessageEntry entry) {
        synchronized (items) {
            // At 20 entries the entry is rejected with false rather than blocking; callers must
            // handle the drop.
            if (items.size() < 20) {
                boolean result;
                result = items.add(entry);
                // Wakes every thread waiting in awaitItems on this queue after each successful
                // add.
                items.notifyAll();
                return result;
            }
            return false;
        }
    }

    /**
     * 根据id删除消息链表元素
     */
    public boolean removeById(String msgId) {
        synchronized (items) {
            MessageEntry entry = null;
            // Removes only the first entry whose id equals msgId; entries with a null id never
            // match.
            for (int i = 0; i < items.size(); i++) {
                entry = items.get(i);
                if (entry.getId() != null && entry.getId().equals(msgId)) {
                    return items.remove(entry);
                }
            }
        }
        return false;
    }

    /**
     * 检查链表第一个元素
     */
    public MessageEntry peekHead() {
        synchronized (items) {
            if (items.size() > 0) {
                return items.firstElement();
            }
        }
        return null;
    }

    /**
     * 删除元素
     */
    public boolean remove(MessageEntry entry) {
        synchronized (items) {
            return items.remove(entry);
        }
    }

    /**
     * 根据任务删除元素
     */
    public boolean removeByRequestKey(String key) {
        synchronized (items) {
            MessageEntry messageEntry = null;
            for (int i = 0; i < items.size(); i++) {
                messageEntry = items.get(i);
                if (messageEntry != null) {
                    AoeRequest req = messageEntry.getRequest();
                    // The key argument is compared with the request's task, and only the first
                    // match is removed.
                    if (req != null
                            && req.getTask().equals(key)) {
                        boolean removeRst = items.remove(messageEntry);
                        AoeLogger.logWarn("AoiMsgQueue", " remove msg, now msg size:" + items.size());
                        return removeRst;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 获取队列大小
     */
    public int size() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * 检测链表是否包含元素
     */
    public boolean containsRequest(String key) {
        synchronized (items) {
            for (MessageEntry entry : items) {
                // Here the key is compared with the request's key; returns true on the first
                // match.
                if (entry.getRequest() != null &&
                        entry.getRequest().getKey().equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据id查找元素
     */
    public MessageEntry findById(String id) {
        synchronized (items) {
            for (MessageEntry entry : items) {
                if (entry.getId() != null && entry.getId().equals(id)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * 返回元素
     */
    public Vector<MessageEntry> getItems() {
        synchronized (items) {
            // Returns the live Vector, not a copy, and the lock ends on return, so a caller that
            // iterates it should hold its own lock on the returned object.
            return items;
        }
    }

    /**
     * 等待元素
     *
     * @throws InterruptedException
     */
    public void awaitItems() throws InterruptedException {
        synchronized (items) {
            // Waits with no condition: it returns after any notifyAll from enqueue, or after a
            // spurious wakeup, so the caller must check the queue again afterwards.
            items.wait();
        }
    }

    /**
     * 检测队列是否满了
     */
    public boolean isFull() {
        // Uses the same limit of 20 as enqueue, so a true result means the next enqueue will be
        // refused unless something is removed first.
        return size() >= 20;
    }

    public boolean add(MessageEntry entry) {
        return enqueue(entry);
    }

    public boolean offer(MessageEntry entry) {
        return enqueue(entry);
    }

    public MessageEntry find(String id) {
        return findById(id);
    }

    public boolean remove(String id) {
        return removeById(id);
    }

    public MessageEntry peek() {
        return peekHead();
    }

    public Vector<MessageEntry> getAll() {
        return getItems();
    }

    /**
     * Removes the entries whose request has this action.
     */
    public void removeByAction(String action) {
        synchronized (items) {
            // Loops over a snapshot so removing from items does not shift the entries being
            // walked; every matching entry is removed.
            for (MessageEntry entry : new Vector<MessageEntry>(items)) {
                if (entry.getRequest() != null && action.equals(entry.getRequest().getAction())) {
                    items.remove(entry);
                }
            }
        }
    }

    public void await() throws InterruptedException {
        awaitItems();
    }

    public boolean containsApp(String key) {
        return containsRequest(key);
    }
}
