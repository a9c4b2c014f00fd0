// Stand-in for the media engine SDK's message payload wrapper: a raw object, or an Object[] read by index.
package cn.rongcloud.rtc.engine;

public class MsgObjectWraper {

    private final Object mObj;

    public MsgObjectWraper(Object obj) {
        mObj = obj;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) mObj;
    }

    /**
     * Element i of an Object[] payload; a payload that is not an array is element 0. Null when out
     * of range.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(int index) {
        if (mObj instanceof Object[]) {
            Object[] array = (Object[]) mObj;
            return index >= 0 && index < array.length ? (T) array[index] : null;
        }
        return index == 0 ? (T) mObj : null;
    }

    @Override
    public String toString() {
        return mObj instanceof Object[] ? java.util.Arrays.deepToString((Object[]) mObj) : String.valueOf(mObj);
    }
}
