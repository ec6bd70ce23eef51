/*
 * Tests the history screen against the stub server. Entries saved on the server, or added by
 * opening the reader, appear in a list with a total. Tapping a row either opens the reader at that
 * entry's chapter or shows a not-found toast. Entries use URLs built from the server address, the
 * series slug and the chapter number.
 */
package com.welrolia.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.id.api.UserEndpoint;
import com.welrolia.id.dto.UserHistoryDto;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;
import com.welrolia.id.ui.history.HistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class HistoryTest extends AppTest {

    /**
     * With comic blue-moon and chapter 3 this saves the title "Chapter 3", the comic URL
     * series/blue-moon/ and the chapter URL series/blue-moon/chapter-3/.
     */
    private void saveHistory(String comic, int chapter) throws IOException {
        String uid = viewModel.getUserModelMutableLiveData().getValue().getUid();
        app.getRetrofit().create(UserEndpoint.class).saveHistory(new UserHistoryDto(server.url() + "series/" + comic + "/",
                "Chapter " + chapter, server.url() + "series/" + comic + "/chapter-" + chapter + "/"), uid).execute();
    }

    private static View row(HistoryActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.history_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheHistoryNewestFirstWithTheReadersEntry() throws IOException {
        saveHistory("blue-moon", 3);
        app.signIn();
        openComic("iron-garden");
        // Opening the reader at index 0 of iron-garden, its newest chapter 2, adds a second
        // history entry.
        Robolectric.buildActivity(ChapterDetailActivity.class, new Intent(app, ChapterDetailActivity.class).putExtra("chapterPosition", 0)).setup();
        waitUntil(() -> viewModel.getUserHistoryListLiveData().getValue().size() == 2);
        // The user is cleared before the screen opens, and the list below must still show the two
        // entries the view model holds.
        viewModel.getUserModelMutableLiveData().setValue(null);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Total 2", ((TextView) activity.findViewById(R.id.history_tv_total)).getText().toString());
        // Adapter row 1 holds the later reader entry yet sits above row 0, so the list is drawn
        // newest first.
        assertEquals("iron-garden - Chapter 2", ((TextView) row(activity, 1)).getText().toString());
        assertTrue(row(activity, 1).getTop() < row(activity, 0).getTop());
    }

    @Test
    public void tapOpensTheEntryOrSaysTheComicIsUnknown() throws IOException {
        // The stub has no comic named nothing; blue-moon's chapter 2 sits at index 1 of its list.
        saveHistory("nothing", 1);
        saveHistory("blue-moon", 2);
        app.signIn();
        waitUntil(() -> viewModel.getUserHistoryListLiveData().getValue().size() == 2);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();

        // The unknown comic gives the toast, starts nothing and hides the loader again.
        row(activity, 0).performClick();
        waitUntil(() -> "Komik tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.history_loading).getVisibility());

        // Row 1 is the blue-moon entry, and the reader opens at index 1 with Blue Moon set as the
        // current comic.
        row(activity, 1).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, ComicDetailTest.readerPosition(activity));
        assertEquals("Blue Moon", viewModel.getComicLiveData().getValue().getTitle());
        assertNotNull(viewModel.getHistoryStateLiveData().getValue());
        // Going back from the history screen clears the history state that the tap set.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(viewModel.getHistoryStateLiveData().getValue());
    }

}
