/*
 * Marker subtype of the stream interface that adds no members.
 */
package cn.rongcloud.callplus.api;

public interface IRCCallPlusInputStream extends IRCCallPlusStream {
}
