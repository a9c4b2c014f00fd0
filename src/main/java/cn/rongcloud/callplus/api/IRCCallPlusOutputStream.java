/*
 * Marker subtype of the stream interface that declares no extra members.
 */
package cn.rongcloud.callplus.api;

public interface IRCCallPlusOutputStream extends IRCCallPlusStream {

}
