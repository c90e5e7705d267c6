/*
 * Parses a code response packet: a 4-byte length, a 2-byte status and, for status 1, an
 * AES-encrypted payload. The constructor does all the parsing and logs failures. getPayload
 * returns the decrypted JSON string, or null after any error.
 */
package com.renvozo.library.abtesting;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteCodec;
import com.renvozo.library.analytics.sdk.content.SdkContext;

/**
 * 负责解析返回的ABTesting数据内容
 *
 */
class ABTestingResponse {

    private int packageLength;
    private int statusCode;
    private String payload;

    ABTestingResponse(byte[] responseBytes) {
        // Fewer than 6 bytes cannot hold the header, so nothing is parsed and the payload stays
        // null.
        if (responseBytes == null || responseBytes.length < 6) {
            ABTestingLogger.error("ABTestingResponse", "ABTesting response is illegal");
            return;
        }

        byte[] pkgLen = new byte[]{responseBytes[0], responseBytes[1], responseBytes[2],
                responseBytes[3]};
        packageLength = ByteCodec.bytesToInt(pkgLen,true); //包长度

        byte[] status = new byte[]{responseBytes[4], responseBytes[5]};
        statusCode = ByteCodec.bytesToInt(status, true); //包状态

        if (ABTestingManager.isEnabled()) {
                ABTestingLogger.debug("ABTestingResponse", ByteCodec.bytesToHex(responseBytes, true));
                ABTestingLogger.debug("ABTestingResponse", "packageLen=" + packageLength
                        + ", statusCode=" + statusCode);
        }

        String errorMsg = "";
        switch (statusCode) {
            case 1:
                // The payload is everything after the 6 header bytes. Example: a 38-byte response
                // that declares length 38 yields 32 encrypted bytes, while one that declares 40 is
                // rejected by the check below.
                int payloadLength = packageLength - 4-2;

                // The declared length must equal the number of bytes received, so a truncated or
                // padded response gives no payload.
                if (packageLength != responseBytes.length) {
                    ABTestingLogger.debug("ABTestingResponse", "ABTesting data is null");
                    return;
                }
                byte[] encryptedData = new byte[payloadLength];
                System.arraycopy(responseBytes, 4 + 2, encryptedData, 0, payloadLength);
                try {
                    byte[] keyBytes = ByteCodec.hexToBytes(SdkContext.getInstance().getEncryptKey());
                    // Decryption uses the same SDK encryption key that the request was built with.
                    String jsonString = AesCipher.decrypt(encryptedData, keyBytes);

                    payload = jsonString;

                } catch (Exception e) {
                    errorMsg = e.toString();
                    ABTestingLogger.error("ABTestingResponse", errorMsg);
                }
                return;

            // Known error statuses, like unknown ones, skip decryption and only log the status
            // together with its message.
            case 100:
                    errorMsg = "服务器内部错误";
                    break;
            case 200:
                    errorMsg = "协议解析错误";
                    break;
            case 201:
                    errorMsg = "上报协议版本号不正常";
                    break;
            case 202:
                    errorMsg = "上报AES秘钥版本号错误";
                    break;
            case 203:
                    errorMsg = "上报数据body解析失败";
                    break;
            default:
                break;
        }
        errorMsg = "status error:" + statusCode + " message:" + errorMsg;
        ABTestingLogger.error("ABTestingResponse", errorMsg);
    }

    public String getPayload() {
        return payload;
    }
}
