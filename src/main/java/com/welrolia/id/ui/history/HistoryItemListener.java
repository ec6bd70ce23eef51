/*
 * Handles a tap on a history row. The entry at the tapped position is read from the activity's
 * list, and that comic's detail is fetched asynchronously through the activity's endpoint. The
 * code then looks for the chapter whose URL equals the entry's chapter URL. On a match it sets the
 * comic, the detail and a combined state on the activity's view model, then starts the reader with
 * the chapter's index; otherwise it shows a toast. The loading view is shown for the request and
 * hidden again in both callbacks.
 */
package com.welrolia.id.ui.history;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welrolia.id.event.ComicClickListener;
import com.welrolia.id.model.ChapterModel;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.model.ComicFullModel;
import com.welrolia.id.model.ComicModel;
import com.welrolia.id.model.UserHistoryModel;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A tap on a history row: loads that comic's detail from the server, puts the comic and its detail
 * in the shared view model and opens the reader on the entry's chapter.
 */
public class HistoryItemListener implements ComicClickListener {

    private final HistoryActivity activity;

    public HistoryItemListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void click(int position) {
        // The position indexes the activity's historyList directly, so the adapter and that list
        // must stay in the same order.
        UserHistoryModel history = activity.historyList.get(position);
        activity.historyLoading.setVisibility(View.VISIBLE);
        activity.comicEndpoint.comicDetailGet(history.getComicUrl()).enqueue(new Callback<ComicDetailModel>() {
            @Override
            public void onResponse(Call<ComicDetailModel> call, Response<ComicDetailModel> response) {
                activity.historyLoading.setVisibility(View.GONE);
                ComicDetailModel detail = response.body();
                // -1 means "not found". It also covers a non-200 reply and an empty body, because
                // the loop is skipped in those cases and the same toast branch runs.
                int chapterPosition = -1;
                if (response.code() == 200 && detail != null) {
                    List<ChapterModel> chapterList = detail.getChapterList();
                    for (int i = 0; i < chapterList.size(); i++) {
                        // URLs are compared exactly, case included. There is no break, so if two
                        // chapters share a URL, the last matching index wins.
                        if (chapterList.get(i).getUrl().equals(history.getChapterUrl())) chapterPosition = i;
                    }
                }
                if (chapterPosition == -1) {
                    Toast.makeText(activity, "Komik tidak ditemukan", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comic URL comes from the history entry, not the detail. The last field is
                // the title of the first list entry, and the list cannot be empty here because a
                // match was found in it.
                ComicModel comic = new ComicModel(detail.getTitle(), history.getComicUrl(), detail.getCover(),
                        detail.getChapterList().get(0).getTitle());
                activity.historyViewModel.getComicLiveData().setValue(comic);
                activity.historyViewModel.getComicDetailLiveData().setValue(detail);
                activity.historyViewModel.getHistoryStateLiveData().setValue(new ComicFullModel(comic, detail));
                // Only the index travels in the intent. The comic and its detail reach the reader
                // through the view model values set just above.
                activity.startActivity(new Intent(activity, ChapterDetailActivity.class).putExtra("chapterPosition", chapterPosition));
            }

            @Override
            public void onFailure(Call<ComicDetailModel> call, Throwable t) {
                // A network failure also hides the loader, so it never stays visible after the
                // call ends.
                activity.historyLoading.setVisibility(View.GONE);
                Toast.makeText(activity, "Gagal terhubung ke server", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
