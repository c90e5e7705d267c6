package com.renvozo.mtlab.hmacsha;

import java.util.regex.Pattern;

/**
 * Static helper around the native signer; it cannot be instantiated.
 */
public class HmacSHA1Sign {

    static {
        // Loaded once when the class is first used; every getSign call depends on it.
        System.loadLibrary("MtlabSign");
    }

    /**
     * 去除字符串中的空白字符。空白字符包括<code>空格</code>、<code>制表符</code>、<code>回车</code>和<code>换行符</code>
     *
     * @param str 带处理的字符串
     * @return 去除空白字符后的字符串
     */
    private static String stripWhitespace(String str) {
        // A null input returns "" rather than null.
        return null != str ? Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("") : "";
    }

    /*
     * native 方法生成签名
     */
    private native static String getSign(String token, String clientId, String ak, String time);

    /**
     * 用于生成MTLab 的API验证，用HMAC-sha1的加密算法生成认证
     *
     * @param clientId 客户端 id
     * @param ak       请求 ak
     * @param time     时间戳
     * @return 请求认证
     */
    public static String generateSign(String clientId, String ak, long time) {
        // The token is always null and the time is passed as a decimal string, e.g. 1700000000.
        return stripWhitespace(getSign(null, clientId, ak, time + ""));
    }


    private HmacSHA1Sign() {
    }
}
