/*
 * Lists image folders in a RecyclerView. The buckets are read by AlbumLoader on a shared
 * background thread, and the result is posted to the main thread. refresh runs when the view is
 * created and can be called again later. A tap is reported to the parent fragment, but only when
 * that parent implements BucketListener. The listener is set on attach and cleared on detach, so
 * taps while detached, or under any other parent, do nothing.
 */
package com.renvozo.myxj.album2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.model.AlbumLoader;
import com.renvozo.myxj.album2.model.SelectionSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The list of image folders, "all" first. A tap reports the bucket to the parent fragment.
 */
public class BucketFragment extends Fragment {
    /**
     * Static and single-threaded: every instance shares this one thread, so refreshes run one at a
     * time in the order they were submitted.
     */
    private static final Executor LOADER = Executors.newSingleThreadExecutor();

    /**
     * Results are posted to the main looper because the adapter must be changed on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BucketListener listener;
    /**
     * The adapter lives as long as the fragment, so a recreated view attaches the same adapter
     * with its current items.
     */
    private final BucketAdapter adapter = new BucketAdapter();

    public static BucketFragment newInstance(SelectionSpec spec) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_SPEC", spec);
        BucketFragment fragment = new BucketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getParentFragment is null when an activity hosts the fragment directly, and then no
        // listener is set.
        if (getParentFragment() instanceof BucketListener) {
            listener = (BucketListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album2_bucket_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_album_buckets);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Reads the buckets again off the main thread.
     */
    public void refresh() {
        // Before attach or after detach there is no context, and nothing is loaded.
        if (getContext() == null) {
            return;
        }
        // The context is resolved here, on the calling thread, before the task runs. The task then
        // reads with the application context rather than the fragment's.
        final Context context = getContext().getApplicationContext();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the LOADER thread.
                final ArrayList<AlbumBucketItem> buckets = AlbumLoader.loadBuckets(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This updates the fragment's adapter field, so it reaches whichever
                        // RecyclerView currently shows that adapter.
                        adapter.setItems(buckets);
                    }
                });
            }
        });
    }

    public interface BucketListener {
        void onBucketSelected(AlbumBucketItem bucketItem);
    }

    private class BucketAdapter extends RecyclerView.Adapter<BucketHolder> {
        private ArrayList<AlbumBucketItem> items = new ArrayList<>();

        /**
         * The list reference is replaced rather than copied, so the loader's list becomes the
         * adapter's list.
         */
        void setItems(ArrayList<AlbumBucketItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BucketHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BucketHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album2_bucket_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BucketHolder holder, int position) {
            final AlbumBucketItem item = items.get(position);
            holder.name.setText(item.getBucketName());
            holder.count.setText(String.valueOf(item.getCount()));
            // With no cover path, the placeholder resource is set directly and Glide is not
            // called.
            if (item.getCoverPath() != null) {
                Glide.with(holder.cover).load(new File(item.getCoverPath()))
                        .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.album_gallery_empty_photo_ic))
                        .into(holder.cover);
            } else {
                holder.cover.setImageResource(R.drawable.album_gallery_empty_photo_ic);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a tap after onDetach is ignored.
                    if (listener != null) {
                        listener.onBucketSelected(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static, so holders keep no reference to the fragment; they only cache the three views found
     * once per inflated row.
     */
    private static class BucketHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        BucketHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_album_bucket_cover);
            name = itemView.findViewById(R.id.tv_album_bucket_name);
            count = itemView.findViewById(R.id.tv_album_bucket_count);
        }
    }
}
