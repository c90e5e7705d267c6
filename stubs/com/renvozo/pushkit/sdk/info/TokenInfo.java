// Stand-in for the push SDK's device token of one channel.
package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

public class TokenInfo implements Serializable {

    public String deviceToken;
    public PushChannel pushChannel;

    public TokenInfo() {
    }

    public TokenInfo(String deviceToken, PushChannel pushChannel) {
        this.deviceToken = deviceToken;
        this.pushChannel = pushChannel;
    }
}
