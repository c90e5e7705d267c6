/*
 * Base adapter for a row of sub-items with a single selected bean, tracked by identity rather than
 * by index. setDataSource installs the list and the selection, and bindItem draws each row from
 * that selection and the aspect ratio. A tap moves the selection, rebinds the old and new rows,
 * scrolls to the new one and reports through the abstract onItemClick. setSelectedBean moves the
 * selection the same way but without reporting, and setClickLocked can block taps. Subclasses add
 * their own views through onBindItem.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.RecyclerPositionHelper;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.transform.CircleBorderTransform;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;

import java.util.List;

public abstract class AbstractSubNodeAdapter<Bean extends AbsSubNodeBean,
      VH extends AbstractSubNodeAdapter.SubNodeViewHolder>
      extends RecyclerView.Adapter {

   /**
    * Held by reference and may be null or a bean no longer in the list; then getItemPosition gives
    * NO_POSITION and no row is drawn as selected.
    */
   private Bean selectedBean;
   private List<Bean> dataSource;
   /**
    * While true, row taps are ignored; setSelectedBean still changes the selection.
    */
   protected boolean clickLocked;
   protected CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getAspectRatioValue());
   protected RecyclerView recyclerView;

   /**
    * Created lazily by getTransformation and then shared by every thumbnail request.
    */
   private ThumbnailTransformation transformation;

   /**
    * Does nothing without a RecyclerView that uses a LinearLayoutManager, or when
    * RecyclerPositionHelper returns -1 for the index. A positive delay defers the scroll by
    * posting it to the view.
    */
   private void autoScrollToPosition(int viewIndex, long delayTime, boolean withAnimation) {
      if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
         return;
      }
      final int target = RecyclerPositionHelper.getScrollPosition(recyclerView, viewIndex);
      if (target == -1) {
         return;
      }
      if (delayTime > 0) {
         recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (withAnimation) {
                  recyclerView.smoothScrollToPosition(target);
               } else {
                  recyclerView.scrollToPosition(target);
               }
            }
         }, delayTime);
      } else {
         if (withAnimation) {
            recyclerView.smoothScrollToPosition(target);
         } else {
            recyclerView.scrollToPosition(target);
         }
      }
   }

   private ThumbnailTransformation getTransformation() {
      if (transformation == null) {
         // Built with border width 0 and border color 0.
         transformation = new ThumbnailTransformation(0, 0);
      }
      return transformation;
   }

   public Bean getSelectedBean() {
      return selectedBean;
   }

   public Bean getItemBean(int adapterPosition) {
      return dataSource == null ? null : dataSource.get(adapterPosition);
   }

   /**
    * Does nothing without a selection; a selection missing from the list gives NO_POSITION, which
    * is then passed to RecyclerPositionHelper.
    */
   public void scrollToSelected(long delayTime, boolean withAnimation) {
      Bean target = getSelectedBean();
      if (target == null) {
         return;
      }

      int position = getItemPosition(target);
      autoScrollToPosition(position, delayTime, withAnimation);
   }

   public void setRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
      this.aspectRatio = aspectRatio;
      notifyDataSetChanged();
   }

   /**
    * 选中指定的项，不会触发点击回调
    */
   public void setSelectedBean(Bean bean) {
      if (selectedBean == bean) {
         return;
      }
      // Both positions are computed before the field changes, so the old row can still be found.
      // For example, moving from index 2 to 5 rebinds rows 2 and 5 and then jumps to 5 without
      // animation.
      int oldSelectPosition = getItemPosition(selectedBean);
      int newSelectPosition = getItemPosition(bean);
      this.selectedBean = bean;
      if (oldSelectPosition >= 0) {
         notifyItemChanged(oldSelectPosition);
      }
      if (newSelectPosition >= 0) {
         notifyItemChanged(newSelectPosition);
      }

      scrollToSelected(0L, false);
   }

   /**
    * Every view state is rebuilt on each bind because holders are recycled, so text, size, color
    * and visibility are reset rather than kept from a previous row.
    */
   public void bindItem(final VH holder, int position) {
      final Bean item = getItemBean(position);

      if (holder.nameView != null) {
         holder.nameView.setText(item.getItemName());
         if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            holder.nameView.setTextColor(ResUtils.getColor(R.color.white_1));
         } else {
            holder.nameView.setTextColor(ResUtils.getColor(R.color.black_1));
         }
      }
      if (holder.iconView != null) {
         // The original item shows only this icon and hides the thumbnail; every other item shows
         // the thumbnail and hides the icon.
         holder.iconView.setVisibility(item.isOriginal() ? View.VISIBLE : View.GONE);
         holder.iconView.setText(R.string.icon_selfie_beauty_original);
         holder.iconView.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
         // When the original item is selected its icon text is cleared, and the select icon draws
         // the original glyph instead.
         if (item.isOriginal() && selectedBean == item) {
            holder.iconView.setText("");
            holder.iconView.setTextColor(ResUtils.getColor(R.color.white_1));
         } else {
            holder.iconView.setTextColor(ResUtils.getColor(R.color.black_1));
         }
      }
      if (holder.thumbView != null) {
         // Loads the bean's asset thumbnail with the shared transformation, passing the
         // empty-thumb drawable to the request options.
         RequestOptions glideOptions = ImageLoader.getInstance()
               .getRequestOptions(0, R.drawable.selfie_camera_item_empty_thumb_ic)
               .transform(getTransformation());
         ImageLoader.getInstance()
               .loadImage(holder.thumbView, ImageLoader.getAssetUri(item.getItemAssetsThumb()), glideOptions);
         holder.thumbView.setVisibility(item.isOriginal() ? View.GONE : View.VISIBLE);
      }
      if (holder.selectIcon != null) {
         holder.selectIcon.setText(R.string.icon_selfie_suit_panel_select);
         holder.selectIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
         // Only the selected row shows this icon: the select glyph at 30dp, or the original glyph
         // at 40dp when the selected bean is the original.
         if (selectedBean == item) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (item.isOriginal()) {
               holder.selectIcon.setText(R.string.icon_selfie_beauty_original);
               holder.selectIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f);
            }
         } else {
            holder.selectIcon.setVisibility(View.GONE);
         }
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A tap on the already-selected row still rebinds it and calls onItemClick with
            // isChanged false, but it does not scroll. Example: with the selection at 1, a tap on
            // row 4 rebinds rows 1 and 4, scrolls smoothly toward 4, then calls onItemClick(true,
            // true, item).
            if (clickLocked) {
               return;
            }
            int oldSelectPosition = getItemPosition(selectedBean);
            boolean isChanged = false;
            if (selectedBean != item) {
               isChanged = true;
               selectedBean = item;
            }
            int newSelectPosition = getItemPosition(selectedBean);
            if (oldSelectPosition >= 0) {
               notifyItemChanged(oldSelectPosition);
            }
            if (newSelectPosition >= 0) {
               notifyItemChanged(newSelectPosition);
            }
            if (isChanged) {
               autoScrollToPosition(newSelectPosition, 0, true);
            }
            onItemClick(true, isChanged, item);
         }
      });
      onBindItem(holder, item, position);
   }

   protected void onBindItem(VH holder, Bean item, int position) {
      // Subclass overrides this method.
   }

   protected abstract void onItemClick(boolean fromUser, boolean isChanged, Bean targetBean);

   /**
    * Replaces the list and the selection without calling notifyDataSetChanged. If a RecyclerView
    * is set, it jumps straight to the selected bean's index, which is NO_POSITION when selected is
    * null or absent.
    */
   public void setDataSource(List<Bean> dataSource, Bean selected) {
      this.dataSource = dataSource;
      this.selectedBean = selected;
      if (recyclerView != null) {
         recyclerView.scrollToPosition(getItemPosition(selected));
      }
   }

   public void setClickLocked(boolean locked) {
      this.clickLocked = locked;
   }

   /**
    * Identity lookup: an equal but different instance is not found, and a null target matches the
    * first null entry.
    */
   public int getItemPosition(Bean target) {
      if (dataSource == null || dataSource.isEmpty()) {
         return RecyclerView.NO_POSITION;
      }

      for (int i = 0; i < dataSource.size(); i++) {
         Bean temp = dataSource.get(i);
         if (temp == target) {
            return i;
         }
      }
      return RecyclerView.NO_POSITION;
   }

   @Override
   public int getItemCount() {
      return dataSource == null ? 0 : dataSource.size();
   }

   /**
    * The class extends the raw RecyclerView.Adapter, so holders arrive untyped and are cast to VH
    * here; the subclass's onCreateViewHolder must therefore return a VH.
    */
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((VH) holder, position);
   }

   /**
    * Fields are assigned by whoever creates the holder; any of them may stay null, and bindItem
    * then skips it.
    */
   public static class SubNodeViewHolder extends RecyclerView.ViewHolder {

      public IconFontView iconView;
      public ImageView thumbView;
      public TextView nameView;
      public IconFontView selectIcon;

      public SubNodeViewHolder(View itemView) {
         super(itemView);
      }
   }

   /**
    * Adds no behavior to CircleBorderTransform; it only fixes the constructor arguments used in
    * this adapter.
    */
   private static class ThumbnailTransformation extends CircleBorderTransform {

      public ThumbnailTransformation(int borderWidth, int borderColor) {
         super(borderWidth, borderColor);
      }
   }
}
