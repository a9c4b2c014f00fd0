package cn.rongcloud.calllib.states;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hierarchical state machine that drives a call. Messages are handled one at a time on the
 * "CallEngine" thread: the current state gets each message first and hands what it does not take
 * to its parent; a message no state takes goes to unhandledMessage. Transitions exit states up to
 * the common ancestor and enter down to the target, then deferred messages go back to the front of
 * the queue in their original order.
 */
public abstract class AbstractCallEngineImpl extends RCRTCCallClient {

    private final Handler mHandler;
    private final Map<AbstractBaseState, AbstractBaseState> mParents = new HashMap<>();
    private final List<Message> mDeferredMessages = new ArrayList<>();
    private AbstractBaseState mInitialState;
    private volatile AbstractBaseState mCurrentState;
    private AbstractBaseState mDestState;
    /**
     * True while a message is handled or transitions are made; a transition asked for then is made
     * when that ends.
     */
    private boolean mBusy;

    protected AbstractCallEngineImpl() {
        // Without init every enqueued retry work is refused.
        RetryClient.getInstance().init();
        HandlerThread handlerThread = new HandlerThread("CallEngine");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    /**
     * A parent that was never added is registered as a top-level state.
     */
    protected void addState(AbstractBaseState state, AbstractBaseState parent) {
        if (parent != null && !mParents.containsKey(parent)) {
            mParents.put(parent, null);
        }
        mParents.put(state, parent);
    }

    protected void addState(AbstractBaseState state) {
        addState(state, null);
    }

    protected void setInitialState(AbstractBaseState state) {
        mInitialState = state;
    }

    /**
     * Enters the initial state on the engine thread. It does not wait, because it runs while the
     * engine singleton is still being built.
     */
    protected void start() {
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                mDestState = mInitialState;
                performTransitions();
            }
        });
    }

    public AbstractBaseState getCurrentState() {
        return mCurrentState;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public void sendMessage(Message msg) {
        Message message = mHandler.obtainMessage();
        message.copyFrom(msg);
        mHandler.sendMessage(message);
    }

    /**
     * The single object becomes msg.obj as it is; states read it with getData().
     */
    public void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * msg.obj is the array; states read its elements with getData(i).
     */
    public void sendMessage(int what, Object... objs) {
        mHandler.sendMessage(mHandler.obtainMessage(what, objs));
    }

    /**
     * msg.obj is a map whose keys are the '|'-separated names in keys, paired with values in order.
     */
    public void sendMessageForMap(int what, String keys, Object... values) {
        Map<String, Object> map = new HashMap<>();
        String[] names = keys.split("\\|");
        for (int i = 0; i < names.length && i < values.length; i++) {
            map.put(names[i], values[i]);
        }
        mHandler.sendMessage(mHandler.obtainMessage(what, map));
    }

    /**
     * Safe from any thread: off the engine thread the transition is posted to it.
     */
    public void transitionTo(final AbstractBaseState state) {
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDestState = state;
                    performTransitions();
                }
            });
            return;
        }
        mDestState = state;
        // Asked for by a task posted to this thread, not by a message: made at once.
        if (!mBusy) {
            performTransitions();
        }
    }

    /**
     * The message is kept until the next transition, then handled in the new state before anything
     * queued after it.
     */
    public void deferMessage(Message msg) {
        final Message message = mHandler.obtainMessage();
        message.copyFrom(msg);
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeferredMessages.add(message);
                }
            });
            return;
        }
        mDeferredMessages.add(message);
    }

    public void clearDeferredMessage() {
        mDeferredMessages.clear();
    }

    public void unhandledMessage(Message msg) {
        AbstractBaseState state = mCurrentState;
        CallReportUtil.libError("CallProcessLog", "state|event|desc", state == null ? "null" : state.getName(),
                CallEvent.eventToString(msg.what), "unhandledMessage");
    }

    private void processMessage(Message msg) {
        AbstractBaseState state = mCurrentState;
        mBusy = true;
        while (state != null && !state.processMessage(msg)) {
            state = mParents.get(state);
        }
        if (state == null) {
            unhandledMessage(msg);
        }
        mBusy = false;
        performTransitions();
    }

    /**
     * Loops because a state may ask for another transition from its enter().
     */
    private void performTransitions() {
        boolean transitioned = false;
        mBusy = true;
        while (mDestState != null) {
            AbstractBaseState dest = mDestState;
            mDestState = null;
            List<AbstractBaseState> active = lineage(mCurrentState);
            List<AbstractBaseState> toEnter = new ArrayList<>();
            AbstractBaseState common = dest;
            // The target itself is always exited and entered again, as for Idle to Idle.
            do {
                toEnter.add(0, common);
                common = mParents.get(common);
            } while (common != null && !active.contains(common));
            for (AbstractBaseState state : active) {
                if (state == common) {
                    break;
                }
                state.exit();
            }
            CallReportUtil.libStatus("CallProcessLog", "from|to", mCurrentState == null ? "null" : mCurrentState.getName(), dest.getName());
            mCurrentState = dest;
            for (AbstractBaseState state : toEnter) {
                state.enter();
            }
            transitioned = true;
        }
        mBusy = false;
        if (transitioned) {
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
            }
            mDeferredMessages.clear();
        }
    }

    /**
     * The state and its ancestors, innermost first.
     */
    private List<AbstractBaseState> lineage(AbstractBaseState state) {
        List<AbstractBaseState> states = new ArrayList<>();
        while (state != null) {
            states.add(state);
            state = mParents.get(state);
        }
        return states;
    }
}
