/*
 * Chooses a camera preview width from the total memory reported by MemoryUtils. A memory level
 * indexes into a width table that also depends on memory.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.s10.camera.for_.galaxy.s10.framework.common.util.MemoryUtils;

public class PreviewSizeHelper {
    private static int[] getPreviewWidths() {
        long totalMemory = MemoryUtils.getTotalMemory();
        if (totalMemory <= 1024) {
            return new int[]{854, 1280, 1600};
        } else if (totalMemory <= 3072) {
            return new int[]{1280, 1600, 1920};
        } else {
            return  new int[]{1600, 1920, 2560};
        }
    }

    private static int getMemoryLevel() {
        int memoryLevel = 1;
        long totalMemory = MemoryUtils.getTotalMemory();
        if (totalMemory <= 512) {
            memoryLevel = 0;
        } else if (totalMemory <= 1024) {
            memoryLevel = 1;
        } else if (totalMemory <= 3072) {
            memoryLevel = 1;
        } else {
            memoryLevel = 2;
        }
        return memoryLevel;
    }

    /**
     * For example, a total of 2048 gives the table {1280, 1600, 1920} and level 1, so 1600. Above
     * 3072 gives 2560, and 512 or less gives 854. The guard returns 1920 when the table or level
     * does not fit.
     */
    public static int getPreviewWidth() {
        int level = getMemoryLevel();
        int[] previewWidths = getPreviewWidths();
        if (previewWidths == null || level >= previewWidths.length) {
            return 1920;
        }
        return previewWidths[level];
    }
}
