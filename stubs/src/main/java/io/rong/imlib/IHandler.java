// Stand-in for the IM client SDK's service handler type (a parameter type only).
package io.rong.imlib;

public interface IHandler {
}
