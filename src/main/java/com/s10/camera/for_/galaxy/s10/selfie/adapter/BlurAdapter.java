/*
 * Adapter for a blur picker row whose selection is an index, not a bean. Clicks reach onClick
 * through a listener set on each inflated row, and the holder is found through the view tag set
 * while binding. A change of selection rebinds the two rows, scrolls to the new one and notifies
 * OnBlurSelectedListener. setSelectedBlur stores an ID and alpha that setBlurList later uses to
 * pick the selected entry, so it must be called first. Position 0 is always drawn as the original
 * entry.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.RecyclerPositionHelper;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.transform.CircleBorderTransform;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class BlurAdapter extends RecyclerView.Adapter implements View.OnClickListener {

   private Context context;
   private List<BlurBean> blurList;
   /**
    * Starts at 0, the original entry; setBlurList keeps the previous value when no bean matches
    * the stored ID.
    */
   private int selectedIndex = 0;
   private RequestOptions glideOptions;
   private RecyclerView recyclerView;
   /**
    * Null until setAspectRatio is called, so labels are black until then.
    */
   private CameraDelegater.AspectRatioEnum aspectRatio;
   /**
    * Written by setSelectedBlur and read only by setBlurList.
    */
   private String blurId;
   private int alpha;
   private OnBlurSelectedListener listener;

   public BlurAdapter(Context context, List<BlurBean> blurList) {
      this.context = context;
      this.blurList = blurList;
      // One options object with the zero-border thumbnail transform is reused for every thumbnail
      // load.
      glideOptions = new RequestOptions().transform(new ThumbnailTransformation(0, 0));
   }

   /**
    * Does nothing without a RecyclerView that uses a LinearLayoutManager, or when
    * RecyclerPositionHelper returns -1. A positive delay posts the scroll to run later.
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

   public BlurAdapter.BlurViewHolder createBlurViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.selfie_camera_picture_confirm_blur_item, parent, false);
      // The adapter itself is the click listener for every row; onClick finds the holder through
      // the tag that bindViewHolder sets.
      view.setOnClickListener(this);
      return new BlurAdapter.BlurViewHolder(view);
   }

   /**
    * Subclasses override this to choose which model's readiness gates clicks.
    */
   public OxygenSuitModelProxy.TypeEnum getType() {
      return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
   }

   /**
    * Rebinds the previous and the new row. For example, going from 2 to 5 refreshes rows 2 and 5,
    * and selecting the current index refreshes it twice; no scrolling happens here.
    */
   public void setSelectedIndex(int selected) {
      int lastSelected = selectedIndex;
      selectedIndex = selected;
      notifyItemChanged(lastSelected);
      notifyItemChanged(selectedIndex);
   }

   /**
    * Uses the stored index, with the same conditions as autoScrollToPosition.
    */
   public void scrollToSelected(long delayTime, boolean withAnimation) {
      autoScrollToPosition(selectedIndex, delayTime, withAnimation);
   }

   public void setRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   /**
    * Only stores the ratio; rows use it on their next bind.
    */
   public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
      this.aspectRatio = aspectRatio;
   }

   public void setListener(OnBlurSelectedListener listener) {
      this.listener = listener;
   }

   public void bindViewHolder(BlurViewHolder holder, int position) {
      // The tag is set on every bind so a recycled row always points to its current holder when
      // onClick reads it.
      holder.itemView.setTag(holder);
      BlurBean blurBean = blurList.get(position);
      holder.nameView.setText(blurBean.getBlurShowName());
      if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
         holder.nameView.setTextColor(ResUtils.getColor(R.color.white_1));
      } else {
         holder.nameView.setTextColor(ResUtils.getColor(R.color.black_1));
      }
      // Row 0 ignores its bean's thumbnail and shows the original glyph at 40dp. It is white on
      // the pressed background when selected and black on the open background otherwise.
      if (position == 0){
         holder.thumbView.setVisibility(View.GONE);
         holder.innerIconView.setVisibility(View.VISIBLE);
         holder.innerIconView.setText(R.string.icon_selfie_beauty_original);
         holder.innerIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f);
         if (selectedIndex == position){
            holder.innerIconView.setTextColor(ResUtils.getColor(R.color.white_1));
            holder.innerIconView.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
         }else{
            holder.innerIconView.setTextColor(ResUtils.getColor(R.color.black_1));
            holder.innerIconView.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
         }
      }else{
         holder.thumbView.setVisibility(View.VISIBLE);
         ImageLoader.getInstance()
                 .loadImage(holder.thumbView, ImageLoader.getAssetUri(blurBean.getItemAssetsThumb()), glideOptions);
         // Other rows show their thumbnail and, only when selected, the check glyph at 30dp. The
         // icon's text and size are set again here because a recycled row may still carry row 0's
         // settings.
         if (selectedIndex == position){
            holder.innerIconView.setText(R.string.icon_selfie_suit_panel_select);
            holder.innerIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
            holder.innerIconView.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
            holder.innerIconView.setTextColor(context.getResources().getColor(R.color.white_1));
            holder.innerIconView.setVisibility(View.VISIBLE);
         }else{
            holder.innerIconView.setVisibility(View.GONE);
         }
      }
   }

   public void setSelectedBlur(String blurId, int alpha) {
      this.blurId = blurId;
      this.alpha = alpha;
   }

   public void setBlurList(List<BlurBean> blurBeanList) {
      this.blurList = blurBeanList;
      BlurBean selectedBlur = null;
      if (blurList != null) {
         int position = -1;
         for (BlurBean blurBean : blurList) {
            position++;
            // TextUtils.equals treats two nulls as equal. Example: a blurId matching the third
            // entry sets selectedIndex to 2 and gives that bean the stored alpha.
            if (TextUtils.equals(blurBean.getID(), blurId)) {
               selectedBlur = blurBean;
               selectedBlur.setAlpha(alpha);
               selectedIndex = position;
               break;
            }
         }
      }

      // Reported with triggeredByClick false; selectedBlur is null when no ID matched, while the
      // index stays at its previous value.
      if (listener != null) {
         listener.onBlurSelected(selectedIndex, selectedBlur, false);
      }
      notifyDataSetChanged();
      // recyclerView is used here without a check, so setRecyclerView must be called before this
      // method.
      recyclerView.smoothScrollToPosition(selectedIndex);
   }

   /**
    * Writes the alpha into the selected bean only when the index lies inside a non-empty list;
    * otherwise nothing changes.
    */
   public void setAlpha2(int alpha) {
      if (blurList != null && !blurList.isEmpty() && selectedIndex >= 0 && selectedIndex < blurList.size()) {
         blurList.get(selectedIndex).setAlpha(alpha);
      }
   }

   @Override
   public int getItemCount() {
      return blurList != null ? blurList.size() : 0;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindViewHolder((BlurAdapter.BlurViewHolder) holder, position);
   }

   @Override
   public void onClick(View v) {
      // Taps are ignored until the model for getType() reports its data ready.
      if(!OxygenSuitModelProxy.getInstance().isDataReady(getType())){
         return;
      }
      BlurAdapter.BlurViewHolder holder = (BlurAdapter.BlurViewHolder) v.getTag();
      int index = holder.getAdapterPosition();
      // Tapping the already-selected row does nothing.
      if (selectedIndex == (index)) {
         return;
      }
      // The selection changes only when a listener is set. The rows are then rebound, the list
      // scrolls smoothly to the row, and the change is reported with triggeredByClick true.
      if (listener != null) {
         setSelectedIndex(index);
         autoScrollToPosition(index, 0, true);
         listener.onBlurSelected(index, blurList.get(index), true);
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createBlurViewHolder(parent, viewType);
   }

   public interface OnBlurSelectedListener {
      void onBlurSelected(int position, BlurBean blurBean, boolean triggeredByClick);
   }

   /**
    * Views are looked up once from the inflated row layout; as a non-static inner class, each
    * holder keeps a reference to its adapter.
    */
   public class BlurViewHolder extends RecyclerView.ViewHolder {

      private AppCompatImageView thumbView;
      private IconFontView innerIconView;
      private TextView nameView;

      public BlurViewHolder(View itemView) {
         super(itemView);
         thumbView = (AppCompatImageView) itemView.findViewById(R.id.iv_selfie_confirm_blur_thumnb);
         innerIconView = (IconFontView) itemView.findViewById(R.id.tv_selfie_confirm_blur_inner_icon);
         nameView = (TextView) itemView.findViewById(R.id.tv_selfie_blur_name);
      }
   }

   private static class ThumbnailTransformation extends CircleBorderTransform {

      public ThumbnailTransformation(int borderWidth, int borderColor) {
         super(borderWidth, borderColor);
      }
   }
}
