package com.renvozo.pushkit.sdk.info;

/**
 * Stand-in for the push SDK's channel list: each channel with the id it travels under in intents.
 */
public enum PushChannel {
    NONE(0), MT_PUSH(1), XIAO_MI(2), HUA_WEI(3), MEI_ZU(4), OPPO(5), VIVO(6), FCM(7);

    private final int id;

    PushChannel(int id) {
        this.id = id;
    }

    public int getPushChannelId() {
        return id;
    }

    /** The channel with this id, NONE for an unknown id. */
    public static PushChannel getPushChannel(int id) {
        for (PushChannel channel : values()) {
            if (channel.id == id) {
                return channel;
            }
        }
        return NONE;
    }
}
