/*
 * Holds one mutable connection status (this package's ConnectionState) and tells registered
 * listeners when it changes. The status combines a service state, a channel state, a disconnect
 * reason and two enable flags. Setters update the status under a lock on the status object, record
 * channel changes in history, and then start one NotifyThread per listener, each with its own
 * ConnectionState built from the status. Listeners therefore run on separate threads in no fixed
 * order, and a setter returns before they finish. Each notifying setter returns early, without
 * notifying anyone, when nothing would change.
 */
package com.cmcc.aoe.setting;

import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.watchdog.AoeInitializer;
import com.cmcc.aoe.watchdog.ThreadWatchdog;

import java.util.Vector;

/**
 * 连接状态机
 */
public class AoeStateMachine {

    // 状态监听器链表
    Vector<StateListener> observers = null;
    // 连接状态
    private ConnectionState state = null;
    // 状态变更记录
    private Vector<ConnectionState> history = null;
    private boolean enabled = true;

    public AoeStateMachine() {
        observers = new Vector<StateListener>();
        // Created once and never replaced, which is what makes synchronized (state) a stable lock
        // for every method here.
        state = new ConnectionState(AoeState.AOE_SERVICE_NOT_RUNNED,
                SocketState.AOE_SOCK_DISCONNECTED,
                EventListener.AOE_SOCK_UNKNOWN, true,
                false, ConnectionState.ChannelType.ENone);
        history = new Vector<ConnectionState>();

        AoeLogger.init(null, true);
    }

    /**
     * 通知状态更新
     */
    private void notifyObservers() {
        // Setters release the state lock before calling this, so each listener gets the status as
        // it is now, not as it was at the change. Two quick changes can therefore both deliver the
        // later status.
        synchronized (state) {
            synchronized (observers) {
                for (int i = 0; i < observers.size(); i++) {
                    (new NotifyThread(new ConnectionState(state), observers
                            .get(i))).start();
                }
            }
        }
    }

    /**
     * 获取观察器数量
     */
    public int getObserverCount() {
        int count;
        synchronized (observers) {
            count = observers.size();
        }
        return count;
    }

    /**
     * 设置业务状态，并通知更新
     */
    public void setServiceState(AoeState st) {
        // Returns without notifying when the service state is unchanged; service changes are not
        // added to history.
        synchronized (state) {
            if (this.state.getServiceStatus() == st) {
                return;
            }
            this.state.setServiceStatus(st);
        }
        notifyObservers();
    }

    public void setState(AoeState st) {
        setServiceState(st);
    }

    public void handleEvent(AoeState st) {
        setServiceState(st);
    }

    public void transition(AoeState st) {
        setServiceState(st);
    }

    /**
     * This overload takes an AoeState and changes the service state, not the channel; the
     * SocketState overload below changes the channel.
     */
    public void setSocketState(AoeState st) {
        setServiceState(st);
    }

    /**
     * 设置TCP状态，并通知更新
     */
    public void setSocketState(SocketState st) {
        synchronized (state) {
            // Only channel changes are appended to history, each as a new ConnectionState built
            // from the current one.
            if (state.getChannel() == st) {
                return;
            }
            this.state.setChannel(st);
            synchronized (history) {
                history.add(new ConnectionState(state));
            }
        }
        notifyObservers();
    }

    /**
     * 设置TCP状态及断开原因，并通知更新
     */
    public void setSocketStateWithReason(SocketState st,
                                         EventListener disconnectReason) {
        synchronized (state) {
            AoeLogger.writeLog("AoeStateMachine", "socketState = " + state.getChannel() + "  ,disconnectReason =" +
                    " " + state.getListener());

            // Skips only when both the channel and the reason match; changing just the reason
            // still records the change and notifies.
            if (state.getChannel() == st &&
                    state.getListener() == disconnectReason) {
                return;
            }

            this.state.setChannel(st);
            // The reason is kept only for a disconnected channel; any other channel clears it to
            // null.
            if (st == SocketState.AOE_SOCK_DISCONNECTED) {
                this.state.setListener(disconnectReason);
            } else {
                this.state.setListener(null);
            }

            synchronized (history) {
                history.add(new ConnectionState(state));
            }
        }
        AoeLogger.writeLog("AoeStateMachine", "LastChangedStateCategory = " + state.getChannelType());
        notifyObservers();
    }

    /**
     * 添加状态监听器
     */
    public void addObserver(StateListener toAdd) {
        synchronized (observers) {
            observers.add(toAdd);
        }
    }

    /**
     * 清除状态监听器
     */
    public void clearObservers() {
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * 移除状态监听器
     */
    public void removeObserver(StateListener os) {
        synchronized (observers) {
            observers.remove(os);
        }
    }

    /**
     * 禁用重连
     */
    public void disableConnect() {
        synchronized (state) {
            state.setBusinessFlag(false);
        }
    }

    /**
     * 禁用发送消息
     */
    public void disableSend() {
        synchronized (state) {
            state.setSocketFlag(false);
        }
    }

    /**
     * 重置状态为不可用状态
     */
    public void reset() {
        // Disables both flags, returns the service state to not-run and clears history, but
        // notifies no listener.
        disableConnect();
        disableSend();
        synchronized (state) {
            state.setServiceStatus(AoeState.AOE_SERVICE_NOT_RUNNED);
            synchronized (history) {
                history.clear();
            }
        }
    }

    /**
     * 获取状态
     */
    public ConnectionState getState() {
        synchronized (state) {
            // Returns the live shared instance, not a new one, so callers see later changes and
            // affect the machine if they edit it; the lock covers only the read.
            return state;
        }
    }

    /**
     * 状态监听器接口
     */
    public interface StateListener {
        public abstract void onStateChanged(ConnectionState currentState);
    }

    /**
     * 通知状态监听器的线程
     */
    private class NotifyThread extends Thread {
        ConnectionState state = null;
        StateListener observer = null;

        public NotifyThread(ConnectionState st, StateListener ob) {
            state = st;
            observer = ob;
        }

        @Override
        public void run() {
            // Registers this short-lived thread with the watchdog before calling the listener.
            AoeInitializer.watch(this, ThreadWatchdog.CheckerType.EStatusMachineChecker);
            AoeLogger.writeLog("AoeStateMachine", "statechange start Observer ,changedState" + state.getServiceStatus() + "," + state.getChannel());
            if (observer != null && state != null) {
                // 当前的状态
                observer.onStateChanged(state);
            }
        }
    }

    /**
     * Enables reconnecting and sending again (reset disables both).
     */
    public void init() {
        synchronized (state) {
            state.setBusinessFlag(true);
            state.setSocketFlag(true);
        }
    }

    public void addChecker(StateListener checker) {
        addObserver(checker);
    }

    public void removeChecker(StateListener checker) {
        removeObserver(checker);
    }

    public ConnectionState getCurrent() {
        return getState();
    }

    public ConnectionState getStatus() {
        return getState();
    }
}
