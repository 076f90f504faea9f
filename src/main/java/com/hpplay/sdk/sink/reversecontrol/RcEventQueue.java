/*
 * Bounded FIFO of up to 10 events, shared between a producer calling enqueue and a consumer thread
 * blocking in next. When the queue is full, enqueue drops the oldest event, so a slow consumer
 * loses stale input and the producer never blocks.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.LinkedList;
import java.util.List;

public class RcEventQueue {

    private static final String TAG = "RcEventQueue";

    private int mLimitSize = 10;

    private List<RcEventInfo> mQueue;

    public RcEventQueue() {
        mQueue = new LinkedList<RcEventInfo>();
    }

    public  synchronized void enqueue(RcEventInfo data) throws InterruptedException {
        if (mQueue.size() >= mLimitSize) {
            try{
                // 队列满，移除第一个元素
                mQueue.remove(0);
            }catch (Exception e){
                SinkLog.w(TAG, e);
            }
        }
        // Wakes a consumer blocked in next, which waits only while the queue is empty.
        if (mQueue.size() == 0) {
            notifyAll();
        }
        mQueue.add(data);
    }

    public  synchronized RcEventInfo next() throws InterruptedException {
        // Loops rather than waiting once, so a wake-up with nothing queued goes back to waiting.
        while (mQueue.size() == 0) {
            wait();
        }
        if (mQueue.size() >= mLimitSize) {
            notifyAll();
        }
        RcEventInfo data = null;
        try{
            data = mQueue.remove(0);
        }catch (Exception e){
            SinkLog.w(TAG, e);
        }
        return data;
    }

    /**
     * Clears the queue without taking the lock that enqueue and next hold.
     */
    public void release() {
        mQueue.clear();
    }

    public int queueSize() {
        return mQueue.size();
    }

}
