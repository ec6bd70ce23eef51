/*
 * Binds a list of ChapterModel to plain TextViews that are built in code, with no layout file.
 * Each bind sets the title, picks the text colour from the read flag and attaches a new click
 * listener. The adapter keeps a reference to the list, so whoever owns the list must call a notify
 * method after changing it.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.id.R;
import com.welrolia.id.event.ComicClickListener;
import com.welrolia.id.model.ChapterModel;

import java.util.List;

/**
 * A row of text for each chapter; chapters already read are dimmed. A tap hands the row's position
 * to the listener.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {

    /**
     * Kept as given and read live by getItemCount and onBindViewHolder.
     */
    private final List<ChapterModel> chapterList;
    private final ComicClickListener listener;

    public ChapterAdapter(List<ChapterModel> chapterList, ComicClickListener listener) {
        this.chapterList = chapterList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // These padding values are in pixels, not dp.
        textView.setPadding(32, 24, 32, 24);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChapterModel chapterModel = chapterList.get(position);
        holder.tvTitle.setText(chapterModel.getTitle());
        // The colour is set on every bind, read or not, because a recycled view would otherwise
        // keep the previous row's colour.
        holder.tvTitle.setTextColor(holder.tvTitle.getContext().getColor(chapterModel.isRead() ? R.color.color5 : R.color.color1));
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not taken from the bind, so a row
                // that moved since binding reports where it is now. A holder that is no longer
                // bound gives RecyclerView.NO_POSITION.
                listener.click(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvTitle = itemView;
        }
    }

}
