package cn.rongcloud.calllib.states

import cn.rongcloud.calllib.api.callback.IRCCallResultCallback

/**
 * @property [callId] call id
 * @property [isAccept] whether accept or not
 * @property [callback] action callback
 */
data class AcceptCallAction(
    val callId: String,
    val callback: IRCCallResultCallback,
    val isAccept: Boolean
)
