// Stand-in for the IM client SDK's hardware resource types (a parameter type only).
package io.rong.imlib.model;

public class HardwareResource {

    public enum ResourceType {
    }
}
