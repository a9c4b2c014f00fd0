/*
 * Drives the call engine's state machine with probe states A and B under a shared parent P,
 * logging each enter, exit and handled test message into one list. A 30000 message in A defers a
 * 30001 and moves to B. B takes the replayed 30001, then 30002, which returns the engine to idle
 * and releases the latch. The test then waits for a runnable posted to the engine handler, so that
 * the final exits are logged before the list is compared.
 */
package cn.rongcloud.calllib.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The state machine's rules that every call rests on, on the engine itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    /**
     * Written from the engine's handler thread and read by the test thread, hence synchronized.
     */
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Released when B handles 30002.
     */
    private final CountDownLatch mDone = new CountDownLatch(1);
    /**
     * The engine is a singleton, so these probes are added to the same instance the probe
     * constructor passes to its superclass.
     */
    private final RCCallClientImpl mEngine = RCCallClientImpl.getInstance();

    /**
     * Logs its enter and exit and the test events it takes.
     */
    private class Probe extends CallBaseState {
        private final String mName;

        Probe(String name) {
            super(RCCallClientImpl.getInstance());
            mName = name;
        }

        @Override
        public void enter() {
            mLog.add("enter " + mName);
        }

        @Override
        public void exit() {
            mLog.add("exit " + mName);
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
            // Codes below 30000 and every message reaching P are declined, so only A and B log and
            // act on the test codes.
            if (msg.what < 30000 || mName.equals("P")) {
                return false;
            }
            mLog.add(mName + " takes " + msg.what);
            if (msg.what == 30000) {
                Message deferred = Message.obtain();
                deferred.what = 30001;
                // The message is deferred before the transition, and B then handles the replayed
                // 30001 ahead of the already queued 30002.
                mEngine.deferMessage(deferred);
                mEngine.transitionTo(mB);
            } else if (msg.what == 30002) {
                mEngine.transitionTo(mEngine.mIdleState);
                // The latch can open before the exits of this transition are logged, which is why
                // the test also waits on a handler post.
                mDone.countDown();
            }
            return true;
        }
    }

    /**
     * A field, because Probe's handler needs B as a transition target; it is set before any
     * message is sent.
     */
    private Probe mB;

    @Test
    public void transitionsExitAndEnterInOrderAndReplayDeferredMessages() throws Exception {
        Probe p = new Probe("P");
        Probe a = new Probe("A");
        mB = new Probe("B");
        mEngine.addState(a, p);
        mEngine.addState(mB, p);
        mEngine.transitionTo(a);
        mEngine.sendMessage(30000, new Object[0]);
        mEngine.sendMessage(30002, new Object[0]);
        assertTrue(mDone.await(10, TimeUnit.SECONDS));
        CountDownLatch settled = new CountDownLatch(1);
        // The runnable runs only after the handler has finished the work queued ahead of it, so
        // exit B and exit P are logged by the time settled opens.
        mEngine.getHandler().post(settled::countDown);
        assertTrue(settled.await(10, TimeUnit.SECONDS));

        // The shared parent P stays entered from A to B; the message deferred in A comes first in B.
        assertEquals(List.of("enter P", "enter A", "A takes 30000", "exit A", "enter B", "B takes 30001",
                "B takes 30002", "exit B", "exit P"), mLog);
        // The last transition leaves the engine in its idle state.
        assertSame(mEngine.mIdleState, mEngine.getCurrentState());
    }
}
