package com.renvozo.core.types;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native core's face detection result: the faces found in one image (rectangle,
 * gender, age) and the size of the image they were found in. The face detector stand-in finds
 * none; a shadow may fill faces in.
 */
public class FaceData {

    public enum MTGender {
        UNDEFINE_GENDER, FEMALE, MALE
    }

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, FaceData> LIVE = new ConcurrentHashMap<>();

    private final long instance = NEXT.getAndIncrement();
    private final ArrayList<Rect> faceRects = new ArrayList<>();
    private final ArrayList<MTGender> genders = new ArrayList<>();
    private final ArrayList<Integer> ages = new ArrayList<>();
    private int detectWidth;
    private int detectHeight;
    private int avgBrightness = -1;

    public FaceData() {
        LIVE.put(instance, this);
    }

    public static FaceData fromInstance(long instance) {
        return LIVE.get(instance);
    }

    public long nativeInstance() {
        return instance;
    }

    public int getFaceCount() {
        return faceRects.size();
    }

    public ArrayList<Rect> getFaceRectList() {
        return new ArrayList<>(faceRects);
    }

    public void addFace(Rect rect, MTGender gender, int age) {
        faceRects.add(new Rect(rect));
        genders.add(gender);
        ages.add(age);
    }

    public void clear() {
        faceRects.clear();
        genders.clear();
        ages.clear();
    }

    public MTGender getGender(int index) {
        return index < genders.size() ? genders.get(index) : MTGender.UNDEFINE_GENDER;
    }

    public int getAge(int index) {
        return index < ages.size() ? ages.get(index) : 0;
    }

    public int getDetectWidth() {
        return detectWidth;
    }

    public int getDetectHeight() {
        return detectHeight;
    }

    public void setDetectSize(int width, int height) {
        detectWidth = width;
        detectHeight = height;
    }

    /** Average luma (0..255) of the biggest face, -1 when not measured. */
    public int getAvgBrightness() {
        return avgBrightness;
    }

    public void setAvgBrightness(int brightness) {
        avgBrightness = brightness;
    }

    /** Replaces the face rectangle at index (rectangles are in the detect image's pixels). */
    public void setFaceRect(int index, Rect rect) {
        faceRects.set(index, new Rect(rect));
    }

    public FaceData copy() {
        FaceData copy = new FaceData();
        for (int i = 0; i < faceRects.size(); i++) {
            copy.addFace(faceRects.get(i), genders.get(i), ages.get(i));
        }
        copy.setDetectSize(detectWidth, detectHeight);
        copy.avgBrightness = avgBrightness;
        return copy;
    }
}
