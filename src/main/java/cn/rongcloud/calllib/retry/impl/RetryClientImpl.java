/*
 * Singleton that sends retry strategies to Retry queues. There is one shared sequential queue,
 * created by init(), and named queues created on demand for each thread name in
 * enqueueOnNewThread. init() must run before enqueue(); otherwise enqueue logs an error and
 * returns false. The cancel methods stop work on every queue, on all queues except the
 * long-resident named ones, or on one named queue, which is also released and removed from the
 * map.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.AbstractStrategy;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.execute.Retry;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.HashMap;
import java.util.Map;

public class RetryClientImpl extends RetryClient {
    private static class Holder {
        /**
         * Initialization-on-demand holder: the instance is created when getInstance first touches
         * Holder, and class initialization makes that happen only once.
         */
        static RetryClientImpl instance = new RetryClientImpl();
    }

    public static RetryClientImpl getInstance() {
        return Holder.instance;
    }

    // Queue for work that is executed sequentially on one thread
    private Retry mRetry;
    // Separate queues keyed by thread name
    private final Map<String, Retry> mRetryMap = new HashMap<>();

    private RetryClientImpl() {
    }

    @Override
    public boolean enqueue(AbstractStrategy strategy) {
        // This stays null until init() runs, so a strategy enqueued before init is rejected
        // instead of queued.
        if (mRetry == null) {
            CallReportUtil.libError("CallProcessLog" , "enqueue().retry is empty");
            return false;
        }
        return mRetry.offer(strategy);
    }

    @Override
    public boolean cancelWorkById(String workId) {
        return true;
    }

    @Override
    public boolean cancelWorkByTag(String tag) {
        return false;
    }


    @Override
    public boolean enqueueOnNewThread(AbstractStrategy strategy, String threadName,boolean longResidentWork) {
        Retry  retry ;
        // A known name reuses its queue, so works sent with the same threadName all run on that
        // one queue. A new name creates and registers a new queue.
        if (mRetryMap.containsKey(threadName)) {
             retry = mRetryMap.get(threadName);
        }else {
            retry = new Retry(threadName);
            mRetryMap.put(threadName,retry);
        }
        if (retry == null) {
            CallReportUtil.libError("CallProcessLog" , "enqueueOnNewThread().retry is empty");
            return false;
        }
        // The flag is stored on the queue, not on the strategy, so the last call for a given name
        // decides whether cancelNonLongTermRetentionWork spares that queue.
        retry.setLongResidentWork(longResidentWork);
        return retry.offer(strategy);
    }

    /**
     * 所有类型的work请求全部停止
     */
    @Override
    public void cancelAllWork() {
        // The shared queue is only cancelled, not dropped, so enqueue() still works after this
        // call.
        if(mRetry!=null){
            mRetry.cancelAllWork();
        }
        if (mRetryMap != null){
            // Iterate through the tasks in the map and execute the cancel method
            for (Map.Entry<String, Retry> entry : mRetryMap.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().cancelAllWork();
                }
            }
            // Clearing the map makes the next enqueueOnNewThread for any name build a new Retry.
            mRetryMap.clear();
        }

        CallReportUtil.libStatus("CallProcessLog","desc" ,"RetryClient.cancelAllWork");
    }

    /**
     * 停止除了长期驻留的请求
     */
    @Override
    public void cancelNonLongTermRetentionWork() {
        // Cancel the sequential queue
        if(mRetry!=null){
            mRetry.cancelAllWork();
        }
        // Cancel the per-thread queues that are not long-resident
        for (Map.Entry<String, Retry> entry : mRetryMap.entrySet()) {
            // Cancelled queues stay in the map and are reused by later enqueueOnNewThread calls
            // with the same name.
            if (entry != null && entry.getValue() != null && !entry.getValue().isLongResidentWork()) {
                entry.getValue().cancelAllWork();
            }
        }
    }

    /**
     * 停止指定的
     */
    @Override
    public void cancelWorkByThreadName(String threadName) {
        // Removing the queue before releasing it means a later enqueueOnNewThread with this name
        // gets a new queue. An unknown name does nothing.
        Retry retry = mRetryMap.remove(threadName);
        if (retry != null ){
            retry.release();
        }
    }

    @Override
    public void init() {
        // This guard makes init run only once: a second call logs and keeps the existing queue.
        if (mRetry != null) {
            CallReportUtil.libError("CallProcessLog" , "init().retry is empty");
            return;
        }
        mRetry = new Retry("RetryingThread");
    }

    @Override
    public void unInit() {

    }


}
