/*
 * Turns history entries into ChapterModel rows so that ChapterAdapter can show them. Each row's
 * url is the chapter URL, and read stays false because the constructor never sets it.
 */
package adapter;

import com.welrolia.id.event.ComicClickListener;
import com.welrolia.id.model.ChapterModel;
import com.welrolia.id.model.UserHistoryModel;

import java.util.List;
import java.util.stream.Collectors;

/**
 * History rows: the comic's id from its URL and the chapter read, in the list's order.
 */
public class HistoryAdapter extends ChapterAdapter {

    public HistoryAdapter(List<UserHistoryModel> historyList, ComicClickListener listener) {
        // The label is the text after "series/" with all slashes removed, then " - ", then the
        // chapter title. A comic URL ending in series/abc/ gives "abc - " followed by the title.
        // The +7 is the length of "series/".
        super(historyList.stream()
                .map(history -> new ChapterModel(history.getComicUrl().substring(history.getComicUrl().indexOf("series/") + 7).replace("/", "")
                        + " - " + history.getChapterTitle(), history.getChapterUrl()))
                .collect(Collectors.toList()), listener);
    }

}
