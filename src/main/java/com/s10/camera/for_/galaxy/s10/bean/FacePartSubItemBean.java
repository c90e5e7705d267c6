/*
 * Describes one face-adjustment slider item: its int type picks the icon and label string
 * resources, and its seekbar style, max and default value set how a strength maps onto the bar.
 * The current strength lives in mCurrentAlpha. The first time getAlpha or getNativeProgress finds
 * it at -1, resetAlpha fills it from def_value. For two-sided styles the strength is stored
 * centred on zero, so getSuggestAlpha, resetAlpha and getNativeProgress shift by half the max to
 * convert between bar position and stored value.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import com.renvozo.library.util.res.ResourceUtils;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;

public class FacePartSubItemBean extends AbsSubNodeBean implements Cloneable {

    /**
     * Seekbar style codes; either one makes isSeekBarTwoSide true, so the stored strength is
     * centred on zero instead of starting at it.
     */
    public static final int TYPE_TWO_SIDE = 1;
    public static final int TYPE_TWO_SIDE_COLOR = 2;

    /**
     * Default bar position on the 0..getSeekbarMax scale, not yet centred; for two-sided styles
     * resetAlpha and getSuggestAlpha subtract half the max from it.
     */
    private int def_value;
    private int type;
    /**
     * Raw maximum; 0 means unset and getSeekbarMax reads it as 100, so read it through that
     * method.
     */
    private int seekbar_max;
    private int seekbar_style;
    private boolean seekbar_two_side_positive;
    private int cur_value;
    private boolean enable;    // 是否可用
    /**
     * Current strength; -1 marks it as not yet initialised, and getAlpha or getNativeProgress then
     * fill it through resetAlpha before use.
     */
    private int mCurrentAlpha = -1;

    public FacePartSubItemBean() {
    }

    /**
     * Returns the numeric type as text, the same value getId returns, so two items of one type
     * share an id.
     */
    @Override
    public String getType() {
        return String.valueOf(this.type);
    }

    private int getSeekbarStyle() {
        return this.seekbar_style;
    }

    @Override
    public int getAlpha() {
        if (mCurrentAlpha == -1) {
            resetAlpha();
        }
        return mCurrentAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }

    public int getDefValue() {
        return this.def_value;
    }

    @Override
    public String getId() {
        return String.valueOf(type);
    }

    public int getIntType() {
        return type;
    }

    /**
     * Chooses the icon string resource by type; any type without a case, for example 3 or 4,
     * yields an empty string.
     */
    @Override
    public String getItemAssetsThumb() {
        String assetsThumb = "";
        switch (type) {
            case 1://美容皮肤
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_beauty_skin);
                break;
            case 2://瘦脸
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_slim_face);
                break;
            case 6://下巴
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_scroll_jaw);
                break;
            case 5://大眼
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_big_eye);
                break;
            case 8://瘦鼻
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_slim_nose);
                break;
            case 9://嘴形
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_mouth_shape);
                break;
            case 7://眼距
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_distance_eye);
                break;
            case 14://长鼻
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_long_nose);
                break;
            case 15://细眉
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_brow);
                break;
            case 12://眼角
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_eye_corner);
                break;
            case 13://亮眼
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_bright_eye);
                break;
            case 16://美牙
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_beauty_teeth);
                break;
            case 18://卧蚕
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_wo_can);
                break;
            case 10://清晰度
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_clarity);
                break;
            case 11://亮度
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_tones);
                break;
            case 101:
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_slim_face_1);
                break;
            case 102:
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_slim_face_2);
                break;
            case 103:
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_slim_face_3);
                break;
            case 17://瘦身
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_long_leg);
                break;
            case 19://古铜
                assetsThumb = ResourceUtils.getString(R.string.icon_selfie_face_part_bronzers);
                break;
        }
        return assetsThumb;

    }

    /**
     * Label resource chosen by type, with the same cases as getItemAssetsThumb; unmatched types
     * give an empty string.
     */
    @Override
    public String getItemName() {
        String faceScrolljaw = "";
        switch (type) {
            case 1://美容皮肤
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_beauty_skin);
                break;
            case 2://瘦脸
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_slim_face);
                break;
            case 6://下巴
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_scroll_jaw);
                break;
            case 5://大眼
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_big_eye);
                break;
            case 8://瘦鼻
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_slim_nose);
                break;
            case 9://嘴形
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_mouth_shape);
                break;
            case 7://眼距
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_distance_eye);
                break;
            case 14://长鼻
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_long_nose);
                break;
            case 15://细眉
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_brow);
                break;
            case 12://眼角
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_eye_corner);
                break;
            case 13://亮眼
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_bright_eye);
                break;
            case 16://美牙
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_beauty_teeth);
                break;
            case 18://卧蚕
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_wocan);
                break;
            case 10://清晰
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_clarity);
                break;
            case 11://亮度
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_tones);
                break;
            case 101:
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_slim_face_1);
                break;
            case 102:
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_slim_face_2);
                break;
            case 103:
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_slim_face_3);
                break;
            case 17://长腿
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_long_leg);
                break;
            case 19://古铜
                faceScrolljaw = ResourceUtils.getString(R.string.selfie_camera_beauty_bronzers);
                break;
        }
        return faceScrolljaw;
    }

    @Override
    public String getItemSDCardThumb() {
        return "";
    }

    @Override
    public int getSuggestAlpha() {
        // Computes the same value resetAlpha stores without touching mCurrentAlpha: def_value 70
        // with max 100 on a two-sided bar gives 70 - 50 = 20.
        int suggestAlpha = def_value;
        if (isSeekBarTwoSide()) {
            suggestAlpha -= getSeekbarMax() / 2;
        }
        return suggestAlpha;
    }

    /**
     * getSuggestAlpha always recomputes from def_value, whatever is passed here.
     */
    @Override
    public void updateSuggestAlpha(int alpha) {
        //不记录建议值
    }

    @Override
    public boolean isSeekBarTwoSide() {
        return (TYPE_TWO_SIDE == getSeekbarStyle() || TYPE_TWO_SIDE_COLOR == getSeekbarStyle());
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public boolean isInside() {
        return true;
    }

    @Override
    public void resetAlpha() {
        // Back to the default: one-sided bars store def_value unchanged, while two-sided bars
        // store it minus half the max, so def_value 50 with max 100 becomes 0, the centre.
        mCurrentAlpha = def_value;
        if (isSeekBarTwoSide()) {
            mCurrentAlpha -= getSeekbarMax() / 2;
        }
    }

    @Override
    public boolean isOriginal() {
        return false;
    }

    public int getSeekbarMax() {
        // Falls back to 100 when the max is 0, which also keeps the divisions in the progress
        // methods from dividing by zero.
        return seekbar_max == 0 ? 100 : seekbar_max;
    }

    @Override
    public float getNoneEffectNativeProgress() {
        // Progress fraction of the neutral point: 0 for one-sided bars and about half for
        // two-sided ones; integer halving means a max of 101 gives 50/101 rather than exactly 0.5.
        return (isSeekBarTwoSide() ? getSeekbarMax() / 2 : 0) * 1.0f / getSeekbarMax();
    }

    public float getNativeProgress() {
        if (mCurrentAlpha == -1) {
            resetAlpha();
        }
        // Maps the stored strength back to a 0..1 fraction: two-sided adds half the max back, so
        // alpha 20 with max 100 gives (20 + 50) / 100 = 0.7, while a one-sided alpha of 30 gives
        // 0.3.
        return (isSeekBarTwoSide() ? mCurrentAlpha + getSeekbarMax() / 2 : mCurrentAlpha) * 1.0f / getSeekbarMax();
    }
}
