/*
 * Local experiment rule pairing a code id with the device buckets that receive that code.
 */
package com.renvozo.library.abtesting;

/**
 * 本地设置实验集合
 */
public class ExperimentRule {
    protected int codeId;
    protected int[] targetBuckets;

    /**
     * 判断当前分桶是否需要命中的代码（codeId）
     */
    protected boolean containsBucket(int bucket) {
        // A rule without buckets matches no device.
        if (targetBuckets == null) {
            return false;
        }

        for (int i = 0; i < targetBuckets.length; ++i) {
            if (targetBuckets[i] == bucket) {
                return true;
            }
        }

        return false;
    }
}
