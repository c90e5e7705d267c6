/*
 * Builds the binary body of a code request: a JSON object of device identifiers, AES-encrypted
 * with the SDK's encryption key and framed with a header. The packet is version byte 2, a 4-byte
 * total length, the decoded app key, one key-version byte, then the ciphertext. Any exception
 * makes build return null, which the requester treats as nothing to send.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteCodec;
import com.renvozo.library.analytics.AnalyticsSetup;
import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.db.DataHelper;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;
import com.renvozo.library.analytics.sdk.utils.DeviceInfo;

/**
 * 负责根据设备信息封装成ABTesting请求内容
 *
 */
class ABTestingRequestBuilder {

    /**
     * 根据设备信息封装成ABTesting请求内容
     * @return  出现异常时返回null
     */
    public static byte[] build() {
        try {
            SdkContext teemoContext = SdkContext.getInstance();
            Map<String, String> deviceInfo = new HashMap<String, String>();

            // Each identifier is added only when it is non-empty, so the JSON can be an empty
            // object.
            String gid = AnalyticsSetup.getGid();
            if (!TextUtils.isEmpty(gid)) {
                deviceInfo.put("gid", gid);
            }

            String mtAccount = DataHelper.getMeituAccount();
            if (!TextUtils.isEmpty(mtAccount)) {
                deviceInfo.put("meitu_account", mtAccount);
            }

            // The stored IMEI is tried first. If it is empty, the IMEI is read from the device and
            // passed to readOrStore so later builds reuse it.
            String imei = DataHelper.readOrStore(teemoContext.getStorageManager(),
                    StorageKeys.IMEI, null);
            if (TextUtils.isEmpty(imei)) {
                imei = DeviceInfo.Telephony.getImei(teemoContext.getContext(), null);
                if (!TextUtils.isEmpty(imei)) {
                    DataHelper.readOrStore(teemoContext.getStorageManager(),
                            StorageKeys.IMEI, imei);
                }
            }

            if (!TextUtils.isEmpty(imei)) {
                deviceInfo.put("imei", imei);
            }

            JSONObject json = new JSONObject(deviceInfo);
            String jsonString = json.toString();
            ABTestingLogger.debug("ABTestingRequest", jsonString);
            byte[] key = ByteCodec.hexToBytes(teemoContext.getEncryptKey());
            byte[] content = AesCipher.encrypt(jsonString.getBytes("utf-8"),key);

            byte[] version = new byte[]{ 2}; //协议版本

            int contentLen = content.length;
            // The fixed 8 is the space counted for the decoded app key. Example: 48 bytes of
            // ciphertext give 1 + 4 + 8 + 1 + 48 = 62.
            int packageLen = 1 + 4 + 8 + 1 + contentLen;
            // The true flag matches the one ABTestingResponse passes when it reads the 4-byte
            // length of a response.
            byte[] packLength = ByteCodec.intToBytes(packageLen,true); //总包长	uint32

            byte[] appKey = ByteCodec.hexToBytes(teemoContext.getAppKey());

            byte[] keyVer = new byte[]{teemoContext.getAppKeyVersion()}; //AES密钥版本	uint8

           byte[] finalBuffer =  ByteCodec.concat(version, packLength,
                   appKey, keyVer, content);

            return finalBuffer;

        } catch (Exception e) {
            ABTestingLogger.error("ABTestingRequest", e.toString());
        }
        return null;
    }
}
