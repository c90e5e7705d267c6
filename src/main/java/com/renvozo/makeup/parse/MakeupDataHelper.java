/*
 * Builds makeup data objects by handing paths or numbers to native functions and wrapping the
 * returned long handle, and reads plist files into model and watermark objects in Java. Factory
 * and parse methods pass their arguments to a native call and wrap the result in MakeupData or
 * MakeupEffectColor, setting Java-side ids afterwards. The replace methods take nativeInstance()
 * handles from existing MakeupData objects and let native code swap effects between them. The
 * plist readers walk a root dictionary of child dictionaries with MtePlistParser, split text
 * values with SplitString and convert them to numbers, catching any exception and returning what
 * was built before it.
 */
package com.renvozo.makeup.parse;

import android.content.res.AssetManager;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.util.ArrayList;

/**
 * 妆效Data实例创建辅助类
 */
public class MakeupDataHelper {

    /**
     * 底图是图片
     */
    public static final int BG_TYPE_IMAGE = 0;

    /**
     * 底图是视频
     */
    public static final int BG_TYPE_VIDEO = 1;

    /**
     * 底图类型无效
     */
    public static final int BG_TYPE_INVALIDATE = -1;

    /**
     * The long-returning natives yield handles that the factories pass straight to a wrapper
     * constructor; the boolean ones report whether native replacement succeeded.
     */
    private static native long nGetFaceBeautifyData(int bright);

    private static native long nGetFigureData(String filePath, int version);

    private static native long nGetThinFaceData(int alpha);

    private static native long nParserMakeupColor(String filePath);

    private static native long nParserMakeupData(String type, String source, String base, int bgType, int version);

    private static native boolean nReplaceFaceliftEffect(long original, long replace);

    private static native boolean nReplaceStaticMakeupEffect(long original, long[] from, boolean filterRing);

    /**
     * Both separators are regular expressions passed to String.split, and only the first
     * mark-separated segment is kept, e.g. "1.5,2;3,4" with ";" and "," gives ["1.5","2"]; if the
     * first split yields no elements (text made only of marks), the whole text is split instead,
     * and a null text throws NullPointerException.
     */
    public static String[] SplitString(String text, String mark, String diverse) {
        String[] temps = text.split(mark);
        return (temps.length > 0 ? temps[0] : text).split(diverse);
    }

    /**
     * 美颜E版
     */
    public static MakeupData getFaceBeautifyData() {
        // Passes a fixed bright value of 70 to the same native call as the one-argument overload.
        return new MakeupData(nGetFaceBeautifyData(70));
    }

    /**
     * 美颜
     */
    public static MakeupData getFaceBeautifyData(int bright) {
        return new MakeupData(nGetFaceBeautifyData(bright));
    }

    /**
     * 获取身材
     */
    public static MakeupData getFigureData(String parameter, int type) {
        return new MakeupData(nGetFigureData(parameter, type));
    }

    /**
     * 紧致美肤
     */
    public static MakeupData getThinFaceData() {
        // Passes a fixed alpha of 80 to the same native call as the one-argument overload.
        return new MakeupData(nGetThinFaceData(80));
    }

    /**
     * 紧致美肤
     */
    public static MakeupData getThinFaceData(int alpha) {
        return new MakeupData(nGetThinFaceData(alpha));
    }

    /**
     * 解析试妆颜色JSM
     */
    public static MakeupEffectColor parserMakeupColor(String configPath, long id) {
        // The id is stored on the Java wrapper only after native parsing; it is not passed to the
        // native parser.
        MakeupEffectColor colorConfig = new MakeupEffectColor(nParserMakeupColor(configPath));
        colorConfig.setColorID(id);
        return colorConfig;
    }

    public static MakeupData parserMakeupData(String jsmPath, String jsbPath, String soundPath) {
        // Uses an image background, version -1 and id 0.
        return parserMakeupData(jsmPath, jsbPath, soundPath, BG_TYPE_IMAGE, -1, 0);
    }

    /**
     * <br> 解析妆容数据 {@link MakeupData}
     * <p/>
     * 路径为null时按空字符串处理，jsmPath为null时返回null
     */
    public static MakeupData parserMakeupData(String jsmPath, String jsbPath, String soundPath, int bgType,
                                              int version, long id) {
        // A null jsmPath returns null without any native call, while null jsb and sound paths
        // become empty strings so native code always gets non-null strings.
        if (jsmPath == null) {
            return null;
        }
        if (jsbPath == null) {
            jsbPath = "";
        }
        if (soundPath == null) {
            soundPath = "";
        }
        MakeupData data = new MakeupData(nParserMakeupData(jsmPath, jsbPath, soundPath, bgType, version));
        // The same version value is both passed to the native parser and stored as the position.
        data.setMPosition(version);
        data.setMakeupID(id);
        return data;
    }

    /**
     * <br> 解析水印 {@link MakeupWatermark}
     */
    public static MakeupWatermark parserWatermarkData(String jsmPath, String jsbPath) {
        if (jsmPath == null) {
            return null;
        }
        if (jsbPath == null) {
            jsbPath = "";
        }
        // Parses with bgType -1 (BG_TYPE_INVALIDATE), version -1 and no sound, and returns only
        // the watermark of the parsed data.
        MakeupData data = new MakeupData(nParserMakeupData(jsmPath, jsbPath, "", -1, -1));
        return data.getMakeupWatermark();
    }

    /**
     * <br> 瘦脸、紧致皮肤的数据替换
     *
     * @param target  被替换的data
     * @param replace 替换目标的data
     * @return <br> Var ret = true : 被替换成功;<br> false : 被替换失败
     */
    public static boolean replaceFaceliftEffect(MakeupData target, MakeupData replace) {
        // Both arguments must be non-null because nativeInstance() is called on each.
        return nReplaceFaceliftEffect(target.nativeInstance(), replace.nativeInstance());
    }


    public static boolean replaceStaticMakeupEffect(MakeupData current, ArrayList<MakeupData> data) {
        // Ring filtering is off by default.
        return replaceStaticMakeupEffect(current, data, false);
    }

    /**
     * <br> 静态妆切换时处理妆容data的特效
     *
     * @param target  被替换的data
     * @param replace 替换目标的data
     */
    public static boolean replaceStaticMakeupEffect(MakeupData target, ArrayList<MakeupData> replace, boolean isRingFilter) {
        // A null target or empty list returns false without a native call; a null list throws
        // NullPointerException here.
        if (target == null || replace.size() <= 0)
            return false;
        long[] value = new long[replace.size()];

        // Collects native handles in list order so the native side sees the same order as the
        // list.
        for (int i = 0; i < replace.size(); i++) {
            value[i] = replace.get(i).nativeInstance();
        }
        return nReplaceStaticMakeupEffect(target.nativeInstance(), value, isRingFilter);
    }

    /**
     * <br> 解析模特数据
     */
    public static ArrayList<MakeupModelData> parseForMakeupModel(String plistPath, String des, AssetManager am) {
        // The result is never null: a null path or failed parse gives an empty list, and an
        // exception keeps the entries already added.
        ArrayList<MakeupModelData> makeupModelDatas = new ArrayList<MakeupModelData>();
        if (null != plistPath) {
            try {
                MtePlistParser parser = new MtePlistParser();
                MteDict rootElement = parser.parse(plistPath, am);
                if (null != rootElement && rootElement.size() > 0) {
                    MakeupModelData makeupModelData;
                    for (int i = 0; i < rootElement.size(); i++) {
                        makeupModelData = new MakeupModelData();
                        // Each root entry must be a dictionary; a ClassCastException is caught
                        // below and stops parsing of the remaining entries.
                        MteDict childElement = (MteDict) rootElement.objectForIndex(i);

                        // 设置人数
                        Object value = childElement.objectForKey("FaceCount");
                        // Missing keys leave the model's defaults; a present value must be an
                        // Integer or the cast aborts parsing.
                        if (value != null)
                            makeupModelData.setFaceCount((Integer) value);

                        // 设置原始图像宽度
                        Object value_ = childElement.objectForKey("imageWidth");
                        if (value_ != null)
                            makeupModelData.setImageWidth((Integer) value_);

                        // 设置原始图像高度
                        Object value_Point = childElement.objectForKey("imageHeight");
                        if (value_Point != null)
                            makeupModelData.setImageHeight((Integer) value_Point);

                        // 解析出脸部位置信息
                        String FacePoint = childElement.stringValueForKey("FacePoints");
                        if (FacePoint != null) {
                            // Only the first ';' segment is used, e.g. "10,20;30,40" becomes
                            // {10.0, 20.0}.
                            String[] strValues = SplitString(FacePoint, ";", ",");
                            if (strValues != null && strValues.length > 0) {
                                float[] floats = new float[strValues.length];
                                // A non-numeric value throws NumberFormatException, caught below,
                                // which drops this entry and all later ones.
                                for (int j = 0; j < strValues.length; j++)
                                    floats[j] = Float.parseFloat(strValues[j]);
                                makeupModelData.setFacePoints(floats);
                            }
                        }

                        // 解析出眼睛信息
                        String EyeInfo = childElement.stringValueForKey("EyeInfo");
                        if (EyeInfo != null) {
                            // Split and converted the same way as FacePoints.
                            String[] strValues = SplitString(EyeInfo, ";", ",");
                            if (strValues != null && strValues.length > 0) {
                                float[] floats = new float[strValues.length];
                                for (int j = 0; j < strValues.length; j++)
                                    floats[j] = Float.parseFloat(strValues[j]);
                                makeupModelData.setEyeInfo(floats);
                            }
                        }
                        makeupModelDatas.add(makeupModelData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return makeupModelDatas;
    }

    /**
     * <br> 解析水印数据
     */
    public static MakeupWatermark parseForMakeupWatermark(String plistPath, String des, AssetManager am) {
        // One watermark object collects values from every part of every entry, so for each key the
        // last part that sets it wins; the result is never null.
        MakeupWatermark watermark = new MakeupWatermark();
        if (des == null) {
            des = "";
        }
        if (null != plistPath) {
            try {
                MtePlistParser parser = new MtePlistParser();
                MteDict rootElement = parser.parse(plistPath, am);
                if (null != rootElement) {

                    for (int i = 0; i < rootElement.size(); i++) {
                        MteDict childElement = (MteDict) rootElement.objectForIndex(i);
                        new MakeupWatermark();
                        // 水印部件数组
                        MteDict core = (MteDict) childElement.objectForKey("FacePart");
                        if (null != core && core.size() > 0) {
                            for (int j = 0; j < core.size(); j++) {
                                MteDict coreElement = (MteDict) core.objectForIndex(j);
                                // 设置部件路径
                                String path = coreElement.stringValueForKey("Path");
                                if (null != path)
                                    watermark.setPath(des + path);

                                // 设置部件位置
                                String rect = coreElement.stringValueForKey("Rectangle");
                                if (null != rect) {
                                    // Needs at least four comma values in the first segment; fewer
                                    // throw an index error that is caught below and ends parsing.
                                    String[] strs = SplitString(rect, ";", ",");
                                    int[] rects = new int[4];
                                    for (int k = 0; k < 4; k++) {
                                        rects[k] = Integer.parseInt(strs[k]);
                                    }
                                    watermark.setRect(rects);
                                }

                                // 解析水印合成设置
                                String blendcolor = coreElement.stringValueForKey("ORGBA");
                                if (blendcolor != null) {
                                    String[] strs = SplitString(blendcolor, ";", ",");
                                    if (strs != null && strs.length >= 4) {
                                        // The first value is a percentage scaled by 0.01 and the
                                        // rest are 0–255 channels divided by 255, e.g.
                                        // "50,255,0,0,255" gives opacity 0.5 and color {1,0,0,1}.
                                        float opcity = Integer.parseInt(strs[0]) * 0.01f;
                                        float[] values = new float[]{Integer.parseInt(strs[1]) / 255.0F,
                                                Integer.parseInt(strs[2]) / 255.0F, Integer.parseInt(strs[3]) / 255.0F,
                                                Integer.parseInt(strs[4]) / 255.0F};
                                        watermark.setOpcity(opcity);
                                        watermark.setMixColor(values);
                                    }
                                }

                                // 设置水印位置
                                Object object = rootElement.objectForKey("Operation");
                                if (object != null)
                                    watermark.setPosition((Integer) object);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the watermark keeps whatever fields were set before the exception.
                e.printStackTrace();
            }
        }
        return watermark;
    }

}
