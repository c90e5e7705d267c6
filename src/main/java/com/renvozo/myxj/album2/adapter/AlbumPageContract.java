/*
 * Callbacks through which the full-screen picture pages reach their host: taps on the check mark
 * and the image, whether the check is hidden, and an item's checked index.
 */
package com.renvozo.myxj.album2.adapter;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.widget.CheckView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.layerimage.GestureImageView;

public interface AlbumPageContract {

    /**
     * The parent of the full-screen picture pages.
     */
    interface AlbumHost {
        void onCheckClick(CheckView checkView);

        void onImageClick(GestureImageView imageView);

        boolean isCheckHidden();

        int getCheckedIndex(AlbumMediaItem item);
    }
}
