/*
 * Turns device orientation events into rotation animations for a list of views.
 * onOrientationChanged compensates the raw angle and picks the shorter turn from the last angle.
 * It then animates each view over 300 ms unless that view's listener, looked up by view id, asks
 * to skip. The last target stays unnormalized in degree, so each animation starts where the
 * previous one ended, and currentDegree publishes the normalized angle to other code.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * 角度跟踪器
 */
public class OrientationTracker {

    public static int currentDegree = 0;

    /**
     * Accumulated, unnormalized angle; it may go negative or past 360, e.g. -90 after a quarter
     * turn back from 0.
     */
    private int degree = 0;

    private List<View> views = new ArrayList<>();

    private SparseArray<RotationListener> rotationListeners = new SparseArray<>();
    private static List<View> cachedViews = new ArrayList<>();

    /**
     * 角度旋转监听器，用来监听指定角度的旋转
     */
    public interface RotationListener {

        /**
         * 角度旋转开始事件
         *
         * @param degree 角度
         */
        void onRotationStart(int degree, boolean isUpright);

        /**
         * @return true 时跳过该 view 的旋转动画
         */
        boolean shouldSkipAnimation(int degree, boolean isUpright, int from, int to, boolean fromTouch);

        /**
         * 角度旋转结束事件
         *
         * @param degree 角度
         */
        void onRotationEnd(int degree, boolean isUpright);
    }

    /**
     * 90 度与 270 度互换，其余角度不变
     */
    public static int toCompensatedAngle(int angle) {
        if (angle == 90 || angle == 270) {
            angle += 180;
            angle %= 360;
        }
        return angle;
    }

    /**
     * 获取归一化角度（0 ~ 359）
     */
    public static int normalizeDegrees(int degrees) {
        // Adding 360000 keeps negative inputs down to -360000 non-negative before the modulo, e.g.
        // -90 gives 359910 % 360 = 270.
        return (degrees + 360000) % 360;
    }

    /**
     * @return true if the degree is unknown or a multiple of 180 (upright)
     */
    public static boolean isUpright(int degree) {
        return degree == OrientationEventListener.ORIENTATION_UNKNOWN
            || normalizeDegrees(degree) % 180 == 0;
    }

    public void animateRotation(final View view, final int from, final int to,
        final RotationListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", from, to).setDuration(300);
        if(listener != null){
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onRotationEnd(normalizeDegrees(to), isUpright(to));
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onRotationStart(normalizeDegrees(to), isUpright(to));
                }
            });

        }
        objectAnimator.start();
    }

    public void onOrientationChanged(int orientation) {
        int from = degree;
        degree = OrientationTracker.toCompensatedAngle(orientation);
        currentDegree = OrientationTracker.normalizeDegrees(degree);
        if (from == degree){
            return;
        }
        // Trace: starting from 0, an orientation of 90 compensates to 270. The difference of 270
        // exceeds 180 and becomes -90, so degree ends at -90, a quarter turn back instead of three
        // quarters forward.
        degree =(degree - from) % 360;
        //就近逆时针还是就近顺时针
        if(Math.abs(degree) > 180){
            if(degree > 0){
                degree = degree - 360;
            }else{
                degree = degree + 360;
            }
        }
        //加回起始角度
        degree = degree + from;
        Debug.d(">>>OrientationChangeEvent from=" + from + " mDree=" + degree);
        // Also catches equivalent angles: from -90, a compensated angle of 270 gives a difference
        // of 0, so degree returns to -90 and nothing animates.
        if (from == degree || views == null || views.isEmpty()) {
            return;
        }
        //监听器可拦截对应 view 的旋转动画
        for (View v : views) {
            RotationListener rotationListener = rotationListeners.get(v.getId());
            // A view with no listener always animates; a view with a listener animates unless
            // shouldSkipAnimation returns true.
            if (rotationListener == null
                || !rotationListener.shouldSkipAnimation(normalizeDegrees(degree),
                isUpright(degree),
                from, degree, false)) {
                animateRotation(v, from, degree, rotationListener);
            }
        }
    }

}
