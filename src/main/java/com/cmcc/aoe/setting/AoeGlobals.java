/*
 * Process-wide shared state: one state machine, the upQueue of messages waiting to be written, the
 * downQueue of sent entries, and one executor that runs its tasks one at a time in submission
 * order.
 */
package com.cmcc.aoe.setting;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AoeGlobals {

    /**
     * 状态机
     */
    public static AoeStateMachine stateMachine = new AoeStateMachine();
    /**
     * 上行队列
     */
    public static MessageQueue upQueue = new MessageQueue();
    /**
     * 已发送消息队列
     */
    public static MessageQueue downQueue = new MessageQueue();

    /**
     * 单线程执行器
     */
    public static Executor executor = Executors.newSingleThreadExecutor();

}
