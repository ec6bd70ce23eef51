/*
 * Inflates item_comic for each row and fills its cover and title from a ComicModel. InfoFragment
 * builds a new adapter on each comic detail update and maps the reported position back to a comic.
 */
package com.welrolia.id.ui.comic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrolia.id.R;
import com.welrolia.id.event.ComicClickListener;
import com.welrolia.id.model.ComicModel;

import java.util.List;

/**
 * Related comics, each with its cover and title. A tap hands the comic's position to the listener.
 */
public class RelatedAdapter extends RecyclerView.Adapter<RelatedAdapter.ViewHolder> {

    /**
     * Kept by reference; InfoFragment indexes this same list with the position the adapter
     * reports.
     */
    private final List<ComicModel> comicList;
    private final ComicClickListener listener;

    public RelatedAdapter(List<ComicModel> comicList, ComicClickListener listener) {
        this.comicList = comicList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ComicModel comicModel = comicList.get(position);
        holder.tvTitle.setText(comicModel.getTitle());
        // Passing the row view to Glide.with ties the load to that view, and a rebind replaces any
        // earlier load into the same ImageView.
        Glide.with(holder.itemView).load(comicModel.getCover()).into(holder.imgCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it still matches the list after
                // rows shift.
                listener.click(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return comicList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgCover;
        final TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once here rather than on every bind.
            imgCover = itemView.findViewById(R.id.item_comic_img_cover);
            tvTitle = itemView.findViewById(R.id.item_comic_tv_title);
        }
    }

}
