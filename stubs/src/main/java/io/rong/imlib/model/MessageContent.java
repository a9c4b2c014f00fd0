// Stand-in for the IM client SDK's message content base class.
package io.rong.imlib.model;

public abstract class MessageContent {
}
