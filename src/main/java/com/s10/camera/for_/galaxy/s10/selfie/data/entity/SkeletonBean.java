/*
 * Holds the results of one skeleton detection pass along with an alpha strength from which three
 * body-shaping progress values are derived. Each value is alpha as a fraction of 100, scaled by
 * its own cap constant and divided by 100 again. copySelf duplicates the counts and alpha, but the
 * arrays are assigned by reference, so the copy and the original share the same array contents.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import java.io.Serializable;

public class SkeletonBean implements Serializable {

    public static final int DEFAULT_VALUE = 45;
    private static final int MAX_VALUE_LENGTHEN_BODY = 32;
    private static final int MAX_VALUE_SHRINK_HEAD = 40;
    private static final int MAX_VALUE_SLIM_BODY = 56;

    private int mAlpha;
    // 肢体点数量
    public int mBodyCount;
    // 关键点数量
    public int mKeyPointCount;
    // 关键点坐标
    public float[] mKeyPoints;
    // 关键点的score
    public float[] mKeyPointScores;
    // 检测到的动作集合
    public int[] mActions;
    // 动作对应score
    public float[] mActionsScores;


    /**
     * Goes through setAlpha and onSkeletonDetected instead of assigning fields directly. The new
     * bean therefore points at the same four arrays as this one, and changing an element in either
     * is visible in both.
     */
    public SkeletonBean copySelf() {
        SkeletonBean bean = new SkeletonBean();
        bean.setAlpha(mAlpha);
        bean.onSkeletonDetected(mBodyCount, mKeyPointCount, mKeyPoints, mKeyPointScores, mActions, mActionsScores);
        return bean;
    }

    public int getAlpha() {
        return mAlpha;
    }

    /**
     * With the default alpha 45 this gives 45 / 100 * 32 / 100 = 0.144, and alpha 100 gives 0.32.
     * The other two progress methods follow the same formula with caps of 40 and 56, giving 0.18
     * and 0.252 at alpha 45.
     */
    public float getLengthenBodyNativeProgress() {
        return mAlpha / 100f * MAX_VALUE_LENGTHEN_BODY / 100f;
    }

    public float getShrinkHeadNativeProgress() {
        return mAlpha / 100f * MAX_VALUE_SHRINK_HEAD / 100f;
    }

    public float getSlimBodyNativeProgress() {
        return mAlpha / 100f * MAX_VALUE_SLIM_BODY / 100f;
    }

    /**
     * Stores the caller's arrays without copying them, so later writes to those arrays by the
     * detector also change this bean.
     */
    public void onSkeletonDetected(int bodyCount, int keyPointCount, float[] keyPoints, float[] keyPointScores, int[] actions, float[] actionsScores) {
        mBodyCount = bodyCount;
        mKeyPointCount = keyPointCount;
        mKeyPoints = keyPoints;
        mKeyPointScores = keyPointScores;
        mActions = actions;
        mActionsScores = actionsScores;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }
}
