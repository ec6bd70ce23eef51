/*
 * Tests the reader screen against the stub server after a comic has been opened. It checks that a
 * failed chapter request is retried and history is saved, and that the sheet's previous and next
 * stop at the ends of the list. It also covers the chapter list, favourite toggling and comments
 * in the sheet, and that both the comic screen and the reader survive recreation. Helpers open the
 * reader at a chapter index, open its settings sheet by tapping a page, and wait until the app's
 * HTTP client has no calls running.
 */
package com.welrolia.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.id.api.FavoriteEndpoint;
import com.welrolia.id.api.UserEndpoint;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;
import com.welrolia.id.ui.comic.ComicDetailActivity;
import com.welrolia.id.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class ReaderTest extends AppTest {

    /** The reader on a chapter of the open comic, with its pages loaded. */
    private ActivityController<ChapterDetailActivity> reader(int position) {
        // Only the index is passed; the comic comes from the view model that openComic filled.
        ActivityController<ChapterDetailActivity> controller = Robolectric.buildActivity(ChapterDetailActivity.class,
                new Intent(app, ChapterDetailActivity.class).putExtra("chapterPosition", position)).setup().visible();
        RecyclerView pages = controller.get().findViewById(R.id.chapter_detail_rv_main);
        // The page adapter appears once the pages have loaded, so its presence marks the end of
        // loading.
        waitUntil(() -> pages.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** A tap on a page, and the settings sheet it opens. */
    private static View sheet(ChapterDetailActivity activity) {
        ((RecyclerView) activity.findViewById(R.id.chapter_detail_rv_main)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bs_settings_dlg")).requireView();
    }

    private static void click(View sheet, int id) {
        sheet.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until every request of the current server client has answered, and runs the replies. */
    private void settle() {
        // Reads the OkHttp dispatcher behind the app's Retrofit instance; runningCallsCount counts
        // calls in flight, not queued ones.
        Dispatcher calls = ((OkHttpClient) app.getRetrofit().callFactory()).dispatcher();
        waitUntil(() -> calls.runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a card of the sheet, which is closed at once, before the server replies. */
    private static void tapAndClose(ChapterDetailActivity activity, View sheet, int id) {
        // The sheet is dismissed right after the tap, before the reply, so the reply is handled
        // with the sheet gone; executePendingTransactions makes the dismissal happen now.
        sheet.findViewById(id).performClick();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bs_settings_dlg")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void readerRetriesShowsPagesAndSavesHistory() throws IOException {
        openComic("blue-moon");
        // The stub fails the next chapter request once, so the reader shows its retry toast and
        // the retry loads chapter 2's three pages.
        server.failNext("/api/v1/chapter", 1);
        ChapterDetailActivity activity = reader(1).get();
        assertEquals("Gagal terhubung ke server, memuat ulang...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.chapter_detail_rv_main)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.chapter_detail_loading).getVisibility());
        // Reading saves a history entry, and the server's copy points at chapter-2, which is index
        // 1.
        waitUntil(() -> viewModel.getUserHistoryListLiveData().getValue().size() == 1);
        String uid = viewModel.getUserModelMutableLiveData().getValue().getUid();
        assertEquals(server.url() + "series/blue-moon/chapter-2/",
                app.getRetrofit().create(UserEndpoint.class).historyGet(uid).execute().body().get(0).getChapterUrl());
    }

    @Test
    public void sheetNextAndPreviousStopAtTheEnds() {
        openComic("blue-moon");
        ChapterDetailActivity newest = reader(0).get();
        View sheet = sheet(newest);
        assertEquals("Blue Moon", ((TextView) sheet.findViewById(R.id.bs_settings_tv_title)).getText().toString());
        assertEquals("Chapter 3", ((TextView) sheet.findViewById(R.id.bs_settings_tv_ch)).getText().toString());
        // Index 0 is the newest chapter, so next starts nothing there; previous opens index 1 and
        // finishes this reader.
        click(sheet, R.id.bs_settings_card_next);
        assertNull(shadowOf(newest).getNextStartedActivity());
        click(sheet, R.id.bs_settings_card_prev);
        assertEquals(1, ComicDetailTest.readerPosition(newest));
        assertTrue(newest.isFinishing());

        ChapterDetailActivity oldest = reader(2).get();
        sheet = sheet(oldest);
        // Index 2 is the oldest, so previous starts nothing and next opens index 1. Together with
        // the move above, that makes two chapter moves, so the ad counter reads 2.
        click(sheet, R.id.bs_settings_card_prev);
        assertNull(shadowOf(oldest).getNextStartedActivity());
        click(sheet, R.id.bs_settings_card_next);
        assertEquals(1, ComicDetailTest.readerPosition(oldest));
        assertEquals(2, app.getCurrAds());
    }

    @Test
    public void sheetChapterListCommentsAndFavourite() throws IOException {
        openComic("blue-moon");
        ChapterDetailActivity activity = reader(1).get();
        // The chapter card opens an inner chapter sheet, and its third row opens index 2 and ends
        // this reader.
        click(sheet(activity), R.id.bs_settings_card_chapter);
        View chapters = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("inner_bs_chapter_dlg")).requireView();
        ((RecyclerView) chapters.findViewById(R.id.bs_chapter_rv)).getChildAt(2).performClick();
        assertEquals(2, ComicDetailTest.readerPosition(activity));
        assertTrue(activity.isFinishing());

        activity = reader(1).get();
        View sheet = sheet(activity);
        tapAndClose(activity, sheet, R.id.bs_settings_card_favorite);
        waitUntil(() -> viewModel.getFavoriteListLiveData().getValue().size() == 1);
        // The heart on the closed sheet's view was still updated when the reply came.
        assertEquals(R.drawable.ic_heart, shadowOf(((android.widget.ImageView) sheet.findViewById(R.id.bs_setting_img_fav)).getDrawable()).getCreatedFromResId());
        String uid = viewModel.getUserModelMutableLiveData().getValue().getUid();
        FavoriteEndpoint favoriteEndpoint = app.getRetrofit().create(FavoriteEndpoint.class);
        assertEquals(1, favoriteEndpoint.favoritesGet(uid).execute().body().size());
        // A second toggle on a fresh sheet removes the favourite on the server as well.
        tapAndClose(activity, sheet(activity), R.id.bs_settings_card_favorite);
        waitUntil(() -> viewModel.getFavoriteListLiveData().getValue().isEmpty());
        assertTrue(favoriteEndpoint.favoritesGet(uid).execute().body().isEmpty());

        click(sheet(activity), R.id.bs_settings_card_disqus);
        // A final copy for the lambda, since activity is reassigned above.
        ChapterDetailActivity finalActivity = activity;
        waitUntil(() -> shadowOf(finalActivity).peekNextStartedActivity() != null);
        // The comments link carries the slug and chapter 2, the chapter at index 1.
        assertEquals("https://reader.example/comments/?id=blue-moon&chapter=2",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void screensComeBackFromSavedState() {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("comic", server.comic("iron-garden").toString())).setup();
        // Built straight after the launcher, this screen uses the comic the launcher put in the
        // view model.
        ActivityController<ComicDetailActivity> comicController = Robolectric.buildActivity(ComicDetailActivity.class).setup();
        // Settling before and after recreate lets each instance's detail request finish before the
        // title is read.
        settle();
        comicController.recreate();
        settle();
        assertEquals("Iron Garden", ((TextView) comicController.get().findViewById(R.id.comic_detail_tv_title)).getText().toString());
        comicController.pause().stop();

        ActivityController<ChapterDetailActivity> controller = reader(1);
        settle();
        sheet(controller.get());
        // The reader is recreated with its sheet showing; afterwards it has its pages, is not
        // finishing, and the restored sheet still names Chapter 1, iron-garden's index 1.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ChapterDetailActivity activity = controller.get();
        settle();
        assertNotNull(((RecyclerView) activity.findViewById(R.id.chapter_detail_rv_main)).getAdapter());
        assertEquals(2, viewModel.getUserHistoryListLiveData().getValue().size());
        assertFalse(activity.isFinishing());
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bs_settings_dlg")).requireView();
        assertEquals("Chapter 1", ((TextView) sheet.findViewById(R.id.bs_settings_tv_ch)).getText().toString());
    }

}
