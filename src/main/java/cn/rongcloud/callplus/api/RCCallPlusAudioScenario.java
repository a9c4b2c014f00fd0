/*
 * Audio scenarios with integer codes, plus valueOf(int), which maps a code back to its scenario.
 */
package cn.rongcloud.callplus.api;

public enum  RCCallPlusAudioScenario {
    /**
     * deafult: 默认场景
     */
    DEFAULT(0),
    /**
     * music-chatroom: 娱乐聊天场景
     */
    MUSIC_CHATROOM(1),
    /**
     * music-classroom: 音乐课堂场景
     */
    MUSIC_CLASSROOM(2),
    /**
     * gaming-chatroom: 游戏语聊场景
     */
    GAMING_CHATROOM(3)
    ;
    private int value;

    RCCallPlusAudioScenario(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    /**
     * This int overload sits beside the enum's built-in valueOf(String), which looks up by name
     * instead.
     */
    public static RCCallPlusAudioScenario valueOf(int value) {
        for (RCCallPlusAudioScenario scenario : RCCallPlusAudioScenario.values()) {
            if (scenario.value == value) {
                return scenario;
            }
        }
        // An unmatched code such as 9 returns null, so callers must null-check the result.
        return null;
    }
}
