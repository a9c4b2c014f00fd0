// Stand-in for the media engine SDK's state base class, which the call library's states extend.
package cn.rongcloud.rtc.stateMachine;

import android.os.Message;

public abstract class State {

    public void enter() {
    }

    public void exit() {
    }

    /**
     * True when handled; false lets the parent state try.
     */
    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
