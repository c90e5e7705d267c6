/*
 * Builds the fallback code list from local rules when no server data exists. The device id is
 * hashed into a bucket from 0 to 9999, and every rule listing that bucket contributes its code.
 * With a zero timeout these codes never expire, and toString rebuilds the JSON only when the dirty
 * flag is set.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.db.DataHelper;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;
import com.renvozo.library.analytics.sdk.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.zip.CRC32;

class LocalABTestingCodes extends ABTestingCodeCache {
    private static final String TAG = "k";

    public LocalABTestingCodes(SdkContext teemoContext, ExperimentRule[] rules) {
        this.dirty = true;
        if (rules != null && rules.length != 0) {
            long hash = computeCodeHash(teemoContext);
            // A value of -1 means neither a GID nor an IMEI is available. The codes then stay
            // null, and every lookup returns not found.
            if (hash < 0) {
                return;
            }

            // Example: a CRC of 4294967295 casts to -1, whose absolute value 1 gives bucket 1. A
            // CRC of 123456 gives bucket 3456.
            int bucketKey = Math.abs((int) hash) % 10000;
            ArrayList<AbCode> list = new ArrayList<>(rules.length);
            for (int i = 0; i < rules.length; ++i) {
                if (rules[i].containsBucket(bucketKey)) {
                    list.add(new AbCode(rules[i].codeId));
                }
            }

            this.codes = list.toArray(new AbCode[list.size()]);
            this.lastAccessTime = System.currentTimeMillis();
            this.timeoutMillis = 0;
            this.dirty = true;
        }
    }

    /**
     * 计算codeHash
     * 1. 先使用sGid
     * 2. 再使用IMEI
     * 3. 都为空时返回-1
     */
    private static long computeCodeHash(SdkContext teemoContext) {
        String code = DataHelper.readOrStore(teemoContext.getStorageManager(), StorageKeys.GID, null);
        if (TextUtils.isEmpty(code)) {
            code = DeviceInfo.Telephony.getImei(teemoContext.getContext(), null);
        }

        if (TextUtils.isEmpty(code)) {

            return -1;
        }

        CRC32 crc = new CRC32();
        crc.update(code.getBytes());
        return crc.getValue();
    }

    /**
     * 生成Json
     *
     * @return 返回本次保存的数据
     */
    @Override
    public String toString() {
        // Clears the flag before rebuilding, so repeated calls return the same string until a
        // lookup, touch or refresh marks it dirty again.
        if (dirty) {
            dirty = false;
            cachedJson = buildJson(null, this);
        }
        return cachedJson;
    }
}
