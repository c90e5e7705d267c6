/*
 * Base RecyclerView adapter for a row of packages, each an AbsPackageBean that may hold a selected
 * sub-item. It keeps the bean list, the current aspect ratio and an optional RecyclerView
 * reference. onBindViewHolder fills the shared name, icon and selected-mark views, sends item
 * clicks to the abstract onItemClick, and then calls the subclass hook with the same holder.
 * Positions are found by object identity, so callers must pass the same bean instances that were
 * given to initData.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.RecyclerPositionHelper;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;

import java.util.List;

public abstract class AbstractPackageAdapter<Bean extends AbsPackageBean,
      VH extends AbstractPackageAdapter.PackageViewHolder>
      extends RecyclerView.Adapter<VH> {

   /**
    * Starts from the screen's aspect ratio. It decides whether labels are drawn white (full
    * screen) or black, and changeRatioUI replaces it and rebinds every row.
    */
   private CameraDelegater.AspectRatioEnum mAspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getAspectRatioValue());
   private List<Bean> mDataSource;
   private RecyclerView mRecyclerView;
   protected OnItemClickListener mListener;

   /**
    * Scrolls only when a RecyclerView was set and it uses a LinearLayoutManager.
    * RecyclerPositionHelper maps the index to a scroll target, and -1 means there is nothing to
    * do. With a positive delay the target is computed now, but the scroll is posted to run later.
    */
   protected void autoScrollToPosition(int viewIndex, long delayTime, boolean withAnimation) {
      if (mRecyclerView == null || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
         return;
      }
      final int target = RecyclerPositionHelper.getScrollPosition(mRecyclerView, viewIndex);
      if (target == -1) {
         return;
      }
      if (delayTime > 0) {
         mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (withAnimation) {
                  mRecyclerView.smoothScrollToPosition(target);
               } else {
                  mRecyclerView.scrollToPosition(target);
               }
            }
         }, delayTime);
      } else {
         if (withAnimation) {
            mRecyclerView.smoothScrollToPosition(target);
         } else {
            mRecyclerView.scrollToPosition(target);
         }
      }
   }

   public void changeRatioUI(CameraDelegater.AspectRatioEnum ratio) {
      this.mAspectRatio = ratio;
      notifyDataSetChanged();
   }

   protected void initData(List<Bean> dataSource) {
      this.mDataSource = dataSource;
   }

   protected List<Bean> getDataSource() {
      return mDataSource;
   }

   /**
    * Returns null when no list was set; an index outside the list fails inside List.get.
    */
   public Bean getItemBean(int adapterPosition) {
      return mDataSource == null ? null : mDataSource.get(adapterPosition);
   }

   @Override
   public int getItemCount() {
      return mDataSource == null ? 0 : mDataSource.size();
   }

   /**
    * Compares with ==, not equals, so an equal but distinct bean is not found: a copy of the bean
    * at index 3 yields NO_POSITION. A null target matches the first null entry.
    */
   public int getItemPosition(Bean target) {
      if (mDataSource == null || mDataSource.isEmpty()) {
         return RecyclerView.NO_POSITION;
      }

      for (int i = 0; i < mDataSource.size(); i++) {
         Bean temp = mDataSource.get(i);
         if (temp == target) {
            return i;
         }
      }
      return RecyclerView.NO_POSITION;
   }

   /**
    * Rebinds only the row that holds this exact instance; an unknown bean is ignored.
    */
   public void notifyItemChange(Bean bean) {
      int position = getItemPosition(bean);
      if (position >= 0) {
         notifyItemChanged(position);
      }
   }


   public void onChangeAlphaUp() {

   }

   public void onChangeAlphaUp(Bean bean) {

   }

   /**
    * Stored for subclasses; nothing in this class calls it.
    */
   public void setOnTypeListener(OnItemClickListener listener) {
      this.mListener = listener;
   }

   public void setRecyclerView(RecyclerView recyclerView) {
      this.mRecyclerView = recyclerView;
   }

   @Override
   public void onBindViewHolder(final VH holder, int position) {
      final Bean item = getItemBean(position);
      if (holder.nameView != null) {
         holder.nameView.setText(item.getName());
         if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            holder.nameView.setTextColor(ResUtils.getColor(R.color.white_1));
         } else {
            holder.nameView.setTextColor(ResUtils.getColor(R.color.black_1));
         }
      }
      if (holder.thumbIcon != null) {
         holder.thumbIcon.setText(item.getItemAssetsThumb());
         if (mAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            holder.thumbIcon.setTextColor(ResUtils.getColor(R.color.white_1));
         } else {
            holder.thumbIcon.setTextColor(ResUtils.getColor(R.color.black_1));
         }
      }

      AbsSubNodeBean selectBean = item.getSelectSubItemBean();
      // The mark appears only when a sub-item is chosen and that sub-item is not the original one,
      // so a package whose selection is the original looks unselected. selectedMark is used
      // without a null check, so every holder must provide it.
      if (selectBean == null || selectBean.isOriginal()) {
         holder.selectedMark.setVisibility(View.GONE);
      } else {
         holder.selectedMark.setVisibility(View.VISIBLE);
      }

      // The listener is reattached on each bind so the closure holds the bean for the row's
      // current position; clicks always report fromUser as true.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onItemClick(true, item, holder.itemView);
         }
      });
      // Runs after the shared binding, so a subclass can override anything set above.
      onBindViewHolder(holder, item, position);
   }

   protected void onBindViewHolder(VH holder, Bean item, int position) {
      // Sub-class overrides this method.
   }

   protected abstract void onItemClick(boolean fromUser, Bean targetBean, View itemView);

   public interface OnItemClickListener {
      void onItemSelected(boolean fromUser, AbsPackageBean targetBean, View itemView);
   }

   /**
    * Fields are public and left null by the constructor, so the creator of the holder assigns
    * them; thumbIcon and nameView may stay null.
    */
   public static class PackageViewHolder extends RecyclerView.ViewHolder {

      public IconFontView thumbIcon;
      public TextView nameView;
      public View selectedMark;

      public PackageViewHolder(View itemView) {
         super(itemView);
      }
   }
}
