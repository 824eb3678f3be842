package com.lordavia.guitar;

import android.os.Handler;
import android.os.Message;

/**
 * 引用计数Handler
 */
public abstract class CountingHandler extends Handler {

    /**
     * Number of messages sent but not yet handled. It is changed only under this object's lock.
     */
    private int count = 0;

    /**
     * 增加计数。UI线程和子线程均可调用。
     */
    public final synchronized void incrementCount() {
        count += 1;
    }

    /**
     * 投递消息。UI线程和子线程均可调用
     */
    public final void post() {
        postDelayed(0);
    }

    /**
     * 延时执行。UI线程和子线程均可调用
     */
    public final synchronized void postDelayed(long delayMillis) {
        // The count is raised before sending, so a message handled at once on another thread
        // cannot drive the count below zero; the lock keeps a reset from falling between the two.
        incrementCount();
        if (delayMillis <= 0) {
            sendEmptyMessage(0);
        } else {
            sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    /**
     * 重置计数，取消所有消息。UI线程和子线程均可调用
     */
    public final synchronized void reset() {
        count = 0;
        // A null token removes every pending message and callback of this handler, so the queue
        // empties along with the count.
        removeCallbacksAndMessages(null);
    }

    @Override
    public final synchronized void handleMessage(Message msg) {
        super.handleMessage(msg);
        // onAllProcessed runs only when this message was the last outstanding one, and it receives
        // that last message.
        count -= 1;
        if (count < 0) {
            throw new IllegalStateException("count数异常");
        } else if (count == 0) {
            onAllProcessed(msg);
        }
    }

    protected abstract void onAllProcessed(Message msg);
}
