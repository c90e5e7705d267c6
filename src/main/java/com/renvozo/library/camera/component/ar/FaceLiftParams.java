/*
 * Stores face-lift levels in a SparseArray keyed by the ordinal of
 * MakeupRealTimeRenderer.FaceLiftType, which the first setLevel call creates. writeToParcel writes
 * a clone of that array, or null, and the Parcel constructor reads it back with the enum's class
 * loader.
 */
package com.renvozo.library.camera.component.ar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;

final class FaceLiftParams implements Parcelable {
    SparseArray<Float> levels;

    public static final Parcelable.Creator<FaceLiftParams> CREATOR = new Parcelable.Creator<FaceLiftParams>() {
        public FaceLiftParams createFromParcel(Parcel in) {
            return new FaceLiftParams(in);
        }

        public FaceLiftParams[] newArray(int size) {
            return new FaceLiftParams[size];
        }
    };

    public FaceLiftParams() {
    }

    protected FaceLiftParams(Parcel in) {
        levels = in.readSparseArray(MakeupRealTimeRenderer.FaceLiftType.class.getClassLoader());
    }

    public void setLevel(MakeupRealTimeRenderer.FaceLiftType type, float level) {
        if (levels == null) {
            // 9 is only the starting capacity, and put grows the array past it.
            levels = new SparseArray<>(9);
        }

        // Keys are ordinals, so reordering the enum constants remaps levels already written to a
        // Parcel. Setting the same type twice keeps the last level.
        levels.put(type.ordinal(), level);
    }

    @SuppressWarnings("unchecked")
    public boolean isEmpty() {
        // True both before any setLevel call and after a null array comes back from a Parcel.
        return levels == null || levels.size() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray(levels == null ? null : levels.clone());
    }
}
