/*
 * Shows a bitmap through a MakeupHairRender with pan and zoom, keeping the bitmap-to-view
 * transform in mMatrix. initView stores the view size, then initSurface fits and centers the
 * bitmap and pushes scale and offset to the renderer; updateBitmap later reads left, top and scale
 * back from mMatrix and pushes them again. The renderer gets y measured from the view's bottom
 * edge (viewHeight - top - scaledHeight). setTransformation applies the target transform to
 * mMatrix at once and records per-millisecond steps; recordingTime and drawPicture then rebuild
 * each frame from the starting matrix until ANIMATION_DURATION passes. adjustBitmap works out
 * corrective moves that clamp zoom to mMaxScale and recenter or edge-align the bitmap.
 */
package com.renvozo.makeup.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvozo.makeup.render.MakeupHairRender;
import com.renvozo.makeup.tool.MakeupDebug;

/**
 * <br>GlSurfaceview的class方法
 */
public class CommonGlSurView extends GLSurfaceView {
    public static final String TAG = "CommonGlSurView";

    /**
     * 点击移动最小距离
     */
    protected float mMinMoveDis = 10f;
    /**
     * 初始按下触点坐标
     */
    protected PointF mDownPos = new PointF(0f, 0f);
    /**
     * 上次移动点触点坐标
     */
    protected PointF mTouchPos = new PointF(0f, 0f);
    /**
     * 移动触点坐标
     */
    protected PointF mMovePos = new PointF(0f, 0f);
    /**
     * Set to the view center by initSurface; adjustBitmap centers the refitted bitmap on it.
     */
    public PointF mVisibleMidPoint = new PointF();

    protected float mViewWidth;
    protected float mViewHeight;

    /**
     * Offsets that would center the scaled bitmap; both are positive only when the scaled bitmap
     * is smaller than the view on both axes, which adjustBitmap uses to pick its refit branch.
     */
    protected float mAnchorX;
    protected float mAnchorY;

    protected float mBitmapWidht;
    protected float mBitmapHeight;

    // 用户操作过的,缩放大小
    protected Matrix mMatrix = new Matrix();
    protected Matrix mSaveMatrix = new Matrix();
    /**
     * During an animation mTmpMatrix holds the current frame, rebuilt from mOriMatrix, the matrix
     * at animation start.
     */
    public Matrix mTmpMatrix = new Matrix();
    public Matrix mOriMatrix = new Matrix();
    /**
     * Set together with isLock by setTransformation and cleared together by animationEndReset.
     */
    public boolean isInAnimation = false;
    protected boolean isStateMovePoint = false;

    /**
     * Translation of mMatrix, copied in updateBitmap and used as the default animation pivot.
     */
    protected float mBmpTop;
    protected float mBmpLeft;

    /**
     * Scale of mMatrix; getBitmapScale treats exactly 1 as not yet read.
     */
    protected float mScale = 1f;
    /**
     * Upper zoom limit, raised by initSurface when the fit scale exceeds it.
     */
    protected float mMaxScale = 16f;
    protected Matrix mMaxMatrix = new Matrix();
    protected float mScaledBmpWidth;
    protected float mScaledBmpHeight;
    /**
     * 锁住Surface
     */
    public boolean isLock = false;
    /**
     * Millisecond timestamps from System.currentTimeMillis; their difference is the elapsed
     * animation time.
     */
    private long mAnimationStart = -1;
    /**
     * mAnimScale is the per-millisecond scale change and mAnimAvgX/Y the per-millisecond move, all
     * set by setTransformation.
     */
    private float mAnimScale;
    private float mAnimAvgX;
    private float mAnimAvgY;
    private float mAnimPivotX;
    private float mAnimPivotY;
    private long mCurrentTime = 0;

    protected boolean isFitScreen = false;
    protected boolean isFitWidth = true;
    /**
     * Reused buffer for Matrix.getValues.
     */
    protected float[] mBmpArray = new float[9];
    /**
     * Animation length in milliseconds, restored to 130 when each animation ends.
     */
    protected long ANIMATION_DURATION = 130;

    protected MakeupHairRender mRenderer;
    protected Bitmap mBitmap;
    
    protected float mPaintSize;

    protected boolean mIsaub = false;

    protected float mOldDis = 1f;
    protected PointF mMidPoint = new PointF();

    protected final int STATE_NONE = 0;
    protected final int STATE_ZOOM_DRAG = 0x1;
    protected int mode = STATE_NONE;

    public static final int VERSION_CODE_GLES20 = 0x2;

    public CommonGlSurView(Context context) {
        super(context);
        init();
    }

    public CommonGlSurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * mMatrix already holds the final transform, so ending only clears flags and the two animation
     * matrices.
     */
    private void animationEndReset() {
        isInAnimation = false;
        isLock = false;
        mTmpMatrix.reset();
        mOriMatrix.reset();
        ANIMATION_DURATION = 130;
    }

    private void init() {
        // Touch slop scaled for this device's screen density.
        mMinMoveDis = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        CommonGlSurView.this.mRenderer = new MakeupHairRender();
        // setGLRenderer runs initGL, which sets the renderer, so any other GL setup must happen
        // before this point.
        this.setPreserveEGLContextOnPause(true); // 暂停时保留EGL上下文
        setGLRenderer(CommonGlSurView.this.mRenderer);
    }

    /**
     * 设置OpenGL版本2.x
     */
    private void initGL() {
        // GLSurfaceView needs the client version before setRenderer; continuous mode redraws every
        // frame without waiting for requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this.mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);// 持续刷新
    }

    private void updateAnimBitmap() {
        float[] tmps = new float[9];
        CommonGlSurView.this.mTmpMatrix.getValues(tmps);

        float tmpLeft = tmps[Matrix.MTRANS_X];
        float tmpTop = tmps[Matrix.MTRANS_Y];
        float tmpScale = tmps[Matrix.MSCALE_X];

        float tmpHeight = mBitmapHeight * tmpScale;
        // Converts top to a distance from the bottom, e.g. view height 1000, top 100, bitmap
        // height 400 at scale 1.5 (600) gives y 300.
        float y = mViewHeight - tmpTop - tmpHeight;
        if (mRenderer != null) {
            mRenderer.setTranslateAndScale(tmpLeft, y, tmpScale);
            requestRender();
        }

    }

    /**
     * Chooses one correction and animates it; limitScale is mMaxScale/mScale when over the limit,
     * e.g. scale 20 with max 16 gives 0.8.
     */
    public void adjustBitmap() {
        boolean isLimitScale = false;
        float limitScale = 1f;
        if (CommonGlSurView.this.mScale >= CommonGlSurView.this.mMaxScale) {
            isLimitScale = true;
            limitScale = CommonGlSurView.this.mMaxScale / CommonGlSurView.this.mScale;
        }

        // 如果有紧急锚点，优先紧急锚点
        if (this.mAnchorX > 0 && this.mAnchorY > 0) {
            float tScale = 1f;
            if (isFitWidth) {
                // Refits to fill the limiting axis, e.g. scaled width 540 in a 1080 view gives 2;
                // because scaling pivots at (mBmpLeft, mBmpTop), the move aligns the new center:
                // left 270 gives center 270+540=810, move 540-810=-270.
                tScale = this.mViewWidth / this.mScaledBmpWidth;
            } else {
                tScale = this.mViewHeight / this.mScaledBmpHeight;
            }

            mMidPoint.set(mVisibleMidPoint);
            setTransformation(
                    mMidPoint.x - (this.mBmpLeft + this.mScaledBmpWidth * tScale / 2f),
                    mMidPoint.y - (this.mBmpTop + this.mScaledBmpHeight * tScale / 2f),
                    tScale);

            isFitScreen = true;
        } else {
            float tLeft, tTop;
            if (this.mBmpLeft > 0) {
                if (this.mBmpTop < 0) {
                    // Moves the left gap to zero; the top move closes a gap under the bottom edge,
                    // e.g. view 1000, top -300, height 1200 leaves 100 to move down.
                    tLeft = -this.mBmpLeft;
                    tTop = Math.max(this.mViewHeight
                                    - (this.mBmpTop + this.mScaledBmpHeight * limitScale), 0);
                    // If the scaled bitmap is shorter than the view, centering wins, e.g. view
                    // 1000, top 100, height 600 gives a move of 100 to top 200.
                    if (this.mScaledBmpHeight * limitScale < this.mViewHeight) {
                        tTop = -(this.mBmpTop
                                + ((this.mScaledBmpHeight * limitScale - this.mViewHeight) / 2f));
                    }
                    if (this.mScaledBmpWidth * limitScale < this.mViewWidth) {
                        tLeft = -(this.mBmpLeft
                                + ((this.mScaledBmpWidth * limitScale - this.mViewWidth) / 2f));
                    }

                    setTransformation(tLeft, tTop, limitScale);

                } else {
                    tLeft = -this.mBmpLeft;
                    tTop = -this.mBmpTop;
                    if (this.mScaledBmpHeight * limitScale < this.mViewHeight) {
                        tTop = -(this.mBmpTop
                                + ((this.mScaledBmpHeight * limitScale - this.mViewHeight) / 2f));
                    }
                    if (this.mScaledBmpWidth * limitScale < this.mViewWidth) {
                        tLeft = -(this.mBmpLeft
                                + ((this.mScaledBmpWidth * limitScale - this.mViewWidth) / 2f));
                    }
                    setTransformation(tLeft, tTop, limitScale);
                }
                // The limit scale was already applied in the transformation above, so the final
                // clamp is skipped.
                isLimitScale = false;
            } else {
                if (this.mBmpTop < 0) {
                    // Simulates the max-scale clamp around mMidPoint to see where the edges would
                    // land, then turns those positions into moves relative to the current left and
                    // top.
                    mMaxMatrix.set(this.mMatrix);
                    mMaxMatrix.postScale(limitScale, limitScale, mMidPoint.x, mMidPoint.y);
                    float[] tmp = new float[9];
                    mMaxMatrix.getValues(tmp);
                    tLeft = Math.max(this.mViewWidth
                            - (tmp[Matrix.MTRANS_X] + this.mScaledBmpWidth * limitScale), 0);
                    tTop = Math.max(this.mViewHeight
                                    - (tmp[Matrix.MTRANS_Y] + this.mScaledBmpHeight * limitScale), 0);

                    tLeft = tmp[Matrix.MTRANS_X] + tLeft - this.mBmpLeft;
                    tTop = tmp[Matrix.MTRANS_Y] + tTop - this.mBmpTop;

                    if (this.mScaledBmpHeight * limitScale < this.mViewHeight) {
                        tTop = -(this.mBmpTop
                                + ((this.mScaledBmpHeight * limitScale - this.mViewHeight) / 2f));
                    }
                    if (this.mScaledBmpWidth * limitScale < this.mViewWidth) {
                        tLeft = -(this.mBmpLeft
                                + ((this.mScaledBmpWidth * limitScale - this.mViewWidth) / 2f));
                    }

                    // Animates only if the clamped bitmap would leave a gap at the right or
                    // bottom; otherwise isLimitScale stays set and the final clamp runs.
                    if (tmp[Matrix.MTRANS_X] + this.mScaledBmpWidth * limitScale < this.mViewWidth
                            || tmp[Matrix.MTRANS_Y] + this.mScaledBmpHeight * limitScale < this.mViewHeight) {
                        setTransformation(tLeft, tTop, limitScale);
                        isLimitScale = false;
                    }
                } else {
                    // Closes any gap at the right and moves the top edge to zero.
                    tLeft = Math.max(this.mViewWidth
                            - (this.mBmpLeft + this.mScaledBmpWidth * limitScale), 0);
                    tTop = -this.mBmpTop;
                    if (this.mScaledBmpHeight * limitScale < this.mViewHeight) {
                        tTop = -(this.mBmpTop
                                + ((this.mScaledBmpHeight * limitScale - this.mViewHeight) / 2f));
                    }
                    if (this.mScaledBmpWidth * limitScale < this.mViewWidth) {
                        tLeft = -(this.mBmpLeft
                                + ((this.mScaledBmpWidth * limitScale - this.mViewWidth) / 2f));
                    }
                    setTransformation(tLeft, tTop, limitScale);
                    isLimitScale = false;
                }
            }
        }
        if (isLimitScale) {
            // 超过最大缩放值
            mMaxMatrix.set(mMatrix);
            mMaxMatrix.postScale(CommonGlSurView.this.mMaxScale / CommonGlSurView.this.mScale,
                    CommonGlSurView.this.mMaxScale / CommonGlSurView.this.mScale, mMidPoint.x,
                    mMidPoint.y);
            float[] tmp = new float[9];
            mMaxMatrix.getValues(tmp);
            // Indices 2 and 5 are MTRANS_X and MTRANS_Y; subtracting current left and top turns
            // the clamped position into a move.
            setTransformation(tmp[2] - this.mBmpLeft, tmp[5] - this.mBmpTop,
                    CommonGlSurView.this.mMaxScale / CommonGlSurView.this.mScale);
        }
    }

    /**
     * 清空Point Runnable
     */
    protected void clearPointRunnable() {
        // Resets only while a point move is active.
        if (isStateMovePoint) {
            isStateMovePoint = false;
            mTouchPos.set(0f, 0f);
            mMovePos.set(0f, 0f);
        }
    }

    /**
     * Uses the first two pointers; with a single pointer getX(1) throws IllegalArgumentException
     * and 1 is returned instead.
     */
    public float distanceOfTwoPoints(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
        }
        return 1f;
    }

    /**
     * 绘制图片
     */
    public void drawPicture() {
        if (isInAnimation) {
            // Each frame restarts from mOriMatrix and applies the elapsed fraction, so steps never
            // accumulate; e.g. scale 2 over 130 ms gives 1/130 per ms and 1.5 at 65 ms.
            CommonGlSurView.this.mTmpMatrix.set(CommonGlSurView.this.mOriMatrix);

            long runTime = (CommonGlSurView.this.mCurrentTime - CommonGlSurView.this.mAnimationStart);
            if (runTime <= ANIMATION_DURATION) {
                // setTransformation stores exactly 1 when no scaling was requested, which skips
                // scaling here.
                if (CommonGlSurView.this.mAnimScale != 1f) {
                    float tScale = (1f + runTime * CommonGlSurView.this.mAnimScale);
                    float[] tValues = new float[9];
                    CommonGlSurView.this.mTmpMatrix.getValues(tValues);
                    CommonGlSurView.this.mTmpMatrix.postScale(tScale, tScale,
                            CommonGlSurView.this.mAnimPivotX, CommonGlSurView.this.mAnimPivotY);
                }
                CommonGlSurView.this.mTmpMatrix.postTranslate(CommonGlSurView.this.mAnimAvgX
                        * runTime, CommonGlSurView.this.mAnimAvgY * runTime);

                updateAnimBitmap();
            } else { // 动画结束
                // mMatrix already holds the end state, so updateBitmap pushes the final transform.
                animationEndReset();
                updateBitmap();
            }
        }
    }

    public float getBitmapScale() {
        // Lazily reads the scale from mMatrix while mScale is still 1, otherwise returns the value
        // cached by updateBitmap.
        if (mScale == 1f) {
            mMatrix.getValues(mBmpArray);
            mScale = mBmpArray[Matrix.MSCALE_X];
        }

        return mScale;
    }

    public float getDistance(PointF p1, PointF p2) {
        float tPow = (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
        return (float) Math.sqrt(tPow);
    }

    public void initSurface() {
        // initView must supply a non-zero size first; without a bitmap the previous bitmap size is
        // reused.
        if (CommonGlSurView.this.mViewHeight == 0 || CommonGlSurView.this.mViewWidth == 0)
            return;

        mMatrix.reset();
        if (CommonGlSurView.this.mBitmap != null) {
            mBitmapWidht = CommonGlSurView.this.mBitmap.getWidth();
            mBitmapHeight = CommonGlSurView.this.mBitmap.getHeight();
        }
        float tScaleW = CommonGlSurView.this.mViewWidth * 1f / mBitmapWidht;
        float tScaleH = CommonGlSurView.this.mViewHeight * 1f / mBitmapHeight;
        mVisibleMidPoint.set(CommonGlSurView.this.mViewWidth / 2f,
                CommonGlSurView.this.mViewHeight / 2f);

        isFitWidth = tScaleW < tScaleH;
        // Fit scale is the smaller ratio, e.g. view 1080x1920 and bitmap 2000x1000 give 0.54 and
        // 1.92, so 0.54 and fit-width.
        float tScale = Math.min(tScaleW, tScaleH);
        if (tScale > CommonGlSurView.this.mMaxScale)
            CommonGlSurView.this.mMaxScale = tScale;
        MakeupDebug.d("hair_color", tScale + "fitScale");

        CommonGlSurView.this.mMatrix.postScale(tScale, tScale);

        mScaledBmpWidth = mBitmapWidht * tScale;
        mScaledBmpHeight = mBitmapHeight * tScale;

        // In that example the scaled size is 1080x540, anchors are (0, 690) and the renderer y is
        // 1920-690-540=690.
        mAnchorX = CommonGlSurView.this.mViewWidth / 2f - mScaledBmpWidth / 2f;
        mAnchorY = CommonGlSurView.this.mViewHeight / 2f - mScaledBmpHeight / 2f;
        CommonGlSurView.this.mMatrix.postTranslate(mAnchorX, mAnchorY);
        isFitScreen = true;
        if (mRenderer != null) {
            mRenderer.setScale(tScale);
            mRenderer.setTranslate(mAnchorX, mViewHeight - mAnchorY - mScaledBmpHeight);
        }
        requestRender();// 执行显示

    }

    /**
     * Only stores the size; call before initSurface.
     */
    public void initView(int width, int height) {

        CommonGlSurView.this.mViewWidth = width;
        CommonGlSurView.this.mViewHeight = height;
    }

    /**
     * 屏幕坐标转换到图片上的坐标
     *
     * @return 图片上的坐标，超出图片范围或无图片时为null
     */
    public PointF mappedToImage(float x, float y) {
        if (CommonGlSurView.this.mBitmap == null || CommonGlSurView.this.mBitmap.isRecycled())
            return null;
        float[] f = {x, y};
        Matrix newMatrix = new Matrix();
        // 获得缩放和偏移后的图片对应到原图的Matrix
        CommonGlSurView.this.mMatrix.invert(newMatrix);
        newMatrix.mapPoints(f);
        PointF p = new PointF(f[0], f[1]);
        // 超出图片范围时返回null
        if (p.x < 0.0f || p.y < 0.0f || p.y > CommonGlSurView.this.mBitmap.getHeight()
                || p.x > CommonGlSurView.this.mBitmap.getWidth()) {
            p = null;
        }
        return p;
    }

    /**
     * On failure midPoint keeps its previous value.
     */
    public void midPoint(PointF midPoint, MotionEvent e) {
        try {
            float x = e.getX(0) + e.getX(1);
            float y = e.getY(0) + e.getY(1);
            midPoint.set(x / 2, y / 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void recordingTime() {
        if (isInAnimation) {
            // Stamps the current time, then draws the frame for that moment.
            CommonGlSurView.this.mCurrentTime = System.currentTimeMillis();
            drawPicture();
        }
    }

    public void setGLRenderer(MakeupHairRender mRenderer) {
        CommonGlSurView.this.mRenderer = mRenderer;
        // A failure in initGL is printed and ignored; GLSurfaceView throws IllegalStateException
        // if setRenderer is called a second time.
        try {
            initGL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化缩放、移动动画
     *
     * @param moveX 移动x
     * @param moveY 移动y
     * @param scale 缩放
     */
    public void setTransformation(float moveX, float moveY, float scale) {
        setTransformation(moveX, moveY, scale, mBmpLeft, mBmpTop);
    }

    /**
     * 初始化缩放、移动动画
     *
     * @param moveX  移动x
     * @param moveY  移动y
     * @param scale  缩放
     * @param pivotX 中轴x
     * @param pivotY 中轴y
     */
    public void setTransformation(float moveX, float moveY, float scale, float pivotX, float pivotY) {
        // A request with no move and scale 1 does nothing.
        if (moveX == 0 && moveY == 0 && scale == 1)
            return;
        // Skipped only when both moves are non-zero and within 1 pixel, e.g. (0.5, -0.3), whatever
        // the scale.
        if (Math.abs(moveY) > 1 || Math.abs(moveX) > 1 || Math.abs(moveX) == 0 || Math.abs(moveY) == 0) {

            mAnimAvgX = moveX / ANIMATION_DURATION;
            mAnimAvgY = moveY / ANIMATION_DURATION;
            mAnimScale = 1f;
            if (scale != 1) {
                mAnimScale = (scale - 1f) / ANIMATION_DURATION;
            }
            // mMatrix gets the final transform immediately, scaled about the pivot and then
            // translated, the same order drawPicture replays over time.
            CommonGlSurView.this.mOriMatrix.set(CommonGlSurView.this.mMatrix);
            mAnimPivotX = pivotX;
            mAnimPivotY = pivotY;

            isLock = true;
            isInAnimation = true;
            mAnimationStart = System.currentTimeMillis();
            mCurrentTime = mAnimationStart;
            mMatrix.postScale(scale, scale, pivotX, pivotY);
            mMatrix.postTranslate(moveX, moveY);
        }
    }

    public void updateBitmap() {

        // 得到缩放移动不同的Matrix
        mMatrix.getValues(mBmpArray);
        mBmpLeft = mBmpArray[Matrix.MTRANS_X];
        mBmpTop = mBmpArray[Matrix.MTRANS_Y];
        // Scale is read from MSCALE_X only, so a uniform scale is assumed.
        mScale = mBmpArray[Matrix.MSCALE_X];
        // 原始图*缩放，得到最终的宽高
        if (mBitmap != null) {
            mScaledBmpWidth = mBitmap.getWidth() * mScale;
            mScaledBmpHeight = mBitmap.getHeight() * mScale;
        }
        mAnchorX = CommonGlSurView.this.mViewWidth / 2f - mScaledBmpWidth / 2f;
        mAnchorY = CommonGlSurView.this.mViewHeight / 2f - mScaledBmpHeight / 2f;

        if (CommonGlSurView.this.mRenderer != null) {
            CommonGlSurView.this.mRenderer.setTranslateAndScale(mBmpLeft, CommonGlSurView.this.mViewHeight - mBmpTop - mScaledBmpHeight, mScale);
            // Passes the paint size divided by the current scale, e.g. 40 at scale 2 gives 20.
            CommonGlSurView.this.mRenderer.setBrushSize(mPaintSize / CommonGlSurView.this.mScale);
            requestRender(); // 执行显示
        }

    }
}
