package com.renvozo.mtlab.hmacsha;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Robolectric shadow standing in for the native signer library behind HmacSHA1Sign: the HMAC-SHA1
 * of the token (when given), client id and time, keyed with the ak, computed with the JDK and
 * returned in Base64.
 */
@Implements(HmacSHA1Sign.class)
public class ShadowHmacSHA1Sign {

    @Implementation
    protected static String getSign(String token, String clientId, String ak, String time) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ak.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String message = (token != null ? token : "") + clientId + time;
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
