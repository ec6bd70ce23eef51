/*
 * Builds one ImageView per page in code and hands each URL to Glide on bind. The adapter reads the
 * list by reference, so changes to it need a notify call.
 */
package com.welrolia.id.ui.chapter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrolia.id.event.ComicClickListener;

import java.util.List;

/**
 * The page images of a chapter, one below the other, loaded with Glide. A tap on a page hands its
 * position to the listener.
 */
public class ChapterDetailAdapter extends RecyclerView.Adapter<ChapterDetailAdapter.ViewHolder> {

    /**
     * Used both to create the views and as Glide's context, so image loads follow that context's
     * lifetime.
     */
    private final Context context;
    private final List<String> imgList;
    private final ComicClickListener listener;

    public ChapterDetailAdapter(Context context, List<String> imgList, ComicClickListener listener) {
        this.context = context;
        this.imgList = imgList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // With MATCH_PARENT width and WRAP_CONTENT height, adjustViewBounds lets the height follow
        // the image's aspect ratio, so tall pages are neither cropped nor padded.
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide cancels the holder's earlier request when a new one targets the same view, so a
        // recycled row does not show a stale page.
        Glide.with(context).load(imgList.get(position)).into(holder.imgPage);
        holder.imgPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens; it is NO_POSITION if the holder is no
                // longer bound.
                listener.click(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgPage;

        ViewHolder(ImageView itemView) {
            super(itemView);
            imgPage = itemView;
        }
    }

}
