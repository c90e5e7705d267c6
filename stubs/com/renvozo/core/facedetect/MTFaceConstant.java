package com.renvozo.core.facedetect;

/**
 * Stand-in for the face detection library's constants: the detection modes.
 */
public class MTFaceConstant {

    public enum FaceDetectMode {
        FaceDetectMode_FT_FD_FAST, FaceDetectMode_FT_FD_NORMAL, FaceDetectMode_FT_FD_ACCURATE,
        FaceDetectMode_FT_NOFD_FAST, FaceDetectMode_FT_NOFD_NORMAL, FaceDetectMode_FT_NOFD_ACCURATE,
        FaceDetectMode_FD_FA
    }
}
