/*
 * Tests the comic screen, opened through the launcher, against the stub server. It checks rating,
 * tabs, read marks and related covers, finding and toggling the favourite, and the comments link.
 * It also checks the chapter sheet, the ad shown on every third read, the premium gate on
 * downloads, and a related comic loading in place. History and favourites are written straight to
 * the server and reloaded by signIn before the screen opens, so the screen sees them from the
 * start.
 */
package com.welrolia.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.tabs.TabLayout;
import com.welrolia.id.api.FavoriteEndpoint;
import com.welrolia.id.api.UserEndpoint;
import com.welrolia.id.dto.FavoriteChapterDto;
import com.welrolia.id.dto.UserHistoryDto;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.model.FavoriteChapterModel;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;
import com.welrolia.id.ui.comic.ComicDetailActivity;
import com.welrolia.id.ui.premium.PremiumV2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

public class ComicDetailTest extends AppTest {

    /**
     * Runs a bottom-bar menu item as a tap would, then idles so any work it posts runs.
     */
    private static void menu(ComicDetailActivity activity, int id) {
        ((BottomAppBar) activity.findViewById(R.id.comic_detail_botbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the drawable resource the favourite icon was built from, which tells the filled
     * heart apart from the outline.
     */
    private static int iconOf(ComicDetailActivity activity) {
        return shadowOf(((BottomAppBar) activity.findViewById(R.id.comic_detail_botbar)).getMenu()
                .findItem(R.id.filter_favorite).getIcon()).getCreatedFromResId();
    }

    /**
     * Takes the next started activity, checks that it is the reader and returns its
     * chapterPosition, or -1 if absent. Taking it clears it, so each call sees a fresh start.
     */
    static int readerPosition(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChapterDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("chapterPosition", -1);
    }

    @Test
    public void showsTheComicWithItsTabsAndReadMarks() throws IOException {
        String uid = viewModel.getUserModelMutableLiveData().getValue().getUid();
        // A history entry for chapter 2 is saved and then reloaded, so the screen should mark that
        // chapter as read.
        app.getRetrofit().create(UserEndpoint.class).saveHistory(new UserHistoryDto(server.url() + "series/blue-moon/",
                "Chapter 2", server.url() + "series/blue-moon/chapter-2/"), uid).execute();
        app.signIn();
        waitUntil(() -> viewModel.getUserHistoryListLiveData().getValue().size() == 1);

        ComicDetailActivity activity = openComic("blue-moon");
        assertEquals("8.6", ((TextView) activity.findViewById(R.id.comic_detail_star_item_tv_rating)).getText().toString());
        assertEquals(8.6f, ((RatingBar) activity.findViewById(R.id.comic_detail_star_item_rating)).getRating(), 0.1f);
        TabLayout tabs = activity.findViewById(R.id.comic_detail_tab);
        assertEquals("Info", tabs.getTabAt(0).getText().toString());
        assertEquals("Chapter", tabs.getTabAt(1).getText().toString());

        ComicDetailModel detail = viewModel.getComicDetailLiveData().getValue();
        // The list is newest first: index 0 is chapter 3, unread, and index 1 is chapter 2, the
        // one in the history.
        assertFalse(detail.getChapterList().get(0).isRead());
        assertTrue(detail.getChapterList().get(1).isRead());
        assertEquals(server.url() + "img/iron-garden.jpg", detail.getRelated().get(0).getCover());
        // FragmentStateAdapter tags its fragments "f" plus the item id, which by default is the
        // position, so f0 is the info page.
        TextView info = activity.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.info_tv_detail);
        assertTrue(info.getText().toString().startsWith("Rating: 8.6\nStatus: Ongoing"));

        // Selecting the tab and idling makes the chapter page exist before f1 is looked up.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView chapters = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        // The stub's blue-moon has three chapters, one row each.
        assertEquals(3, chapters.getAdapter().getItemCount());
    }

    @Test
    public void relatedCoverWithoutSuffixAndNoDetailsStillShowTheComic() {
        ComicDetailActivity activity = openComic("grey-sky");
        // Even for this comic, the related cover resolves under the server's img path and the
        // title still shows.
        assertEquals(server.url() + "img/greysky.png", viewModel.getComicDetailLiveData().getValue().getRelated().get(0).getCover());
        assertEquals("Grey Sky", ((TextView) activity.findViewById(R.id.comic_detail_tv_title)).getText().toString());
    }

    @Test
    public void favouriteFoundIgnoringCaseAndToggledOnTheServer() throws IOException {
        String uid = viewModel.getUserModelMutableLiveData().getValue().getUid();
        FavoriteEndpoint favoriteEndpoint = app.getRetrofit().create(FavoriteEndpoint.class);
        // The favourite is stored under an upper-cased URL, so the filled heart shows that the
        // screen matches it to the comic ignoring case.
        favoriteEndpoint.saveFavorites(new FavoriteChapterDto(uid, new FavoriteChapterModel("Blue Moon",
                server.url().toUpperCase() + "SERIES/BLUE-MOON/", "", "Chapter 3"))).execute();
        app.signIn();
        waitUntil(() -> viewModel.getFavoriteListLiveData().getValue().size() == 1);
        ComicDetailActivity activity = openComic("blue-moon");
        assertEquals(R.drawable.ic_heart, iconOf(activity));

        // The first tap removes the favourite from the view model and the server, and the icon
        // turns to the outline.
        menu(activity, R.id.filter_favorite);
        waitUntil(() -> viewModel.getFavoriteListLiveData().getValue().isEmpty());
        assertEquals(R.drawable.ic_heart_out, iconOf(activity));
        assertTrue(favoriteEndpoint.favoritesGet(uid).execute().body().isEmpty());

        // The second tap adds it back, now stored under the open comic's lower-case URL.
        menu(activity, R.id.filter_favorite);
        waitUntil(() -> viewModel.getFavoriteListLiveData().getValue().size() == 1);
        assertEquals(R.drawable.ic_heart, iconOf(activity));
        assertEquals(server.url() + "series/blue-moon/", favoriteEndpoint.favoritesGet(uid).execute().body().get(0).getUrl());
    }

    @Test
    public void commentsOpenOnTheComicId() {
        ComicDetailActivity activity = openComic("blue-moon");
        // The discuss item opens a comments page whose id query is the comic's slug, blue-moon.
        menu(activity, R.id.filter_discuss);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://manga-site.example/comments/?id=blue-moon",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void chapterSheetOpensThePickedChapter() {
        ComicDetailActivity activity = openComic("blue-moon");
        menu(activity, R.id.filter_chapter);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bs_chapter_dlg");
        RecyclerView chapters = sheet.requireView().findViewById(R.id.bs_chapter_rv);
        // The second row of the sheet opens the reader at index 1 and counts one read toward the
        // ad.
        chapters.getChildAt(1).performClick();
        assertEquals(1, readerPosition(activity));
        assertEquals(1, app.getCurrAds());
    }

    @Test
    public void everyThirdReadShowsTheAdThenTheReader() {
        ComicDetailActivity activity = openComic("blue-moon");
        // Reads one and two open the reader straight away at index 0.
        for (int read = 1; read <= 2; read++) {
            activity.findViewById(R.id.comic_detail_btn_read).performClick();
            assertEquals(0, readerPosition(activity));
        }
        // The third read starts no activity. It shows the ad dialog instead, and confirming the
        // dialog opens the reader and resets the counter to 0.
        activity.findViewById(R.id.comic_detail_btn_read).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogFragment ads = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ads_dlg_read");
        ((AlertDialog) ads.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, readerPosition(activity));
        assertEquals(0, app.getCurrAds());
    }

    @Test
    public void downloadSendsOthersToPremium() {
        ComicDetailActivity activity = openComic("blue-moon");
        // A user without premium is sent to the premium screen instead of downloading.
        menu(activity, R.id.filter_download);
        assertEquals(PremiumV2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumUserReadsWithoutAdsAndDownloadsPages() throws IOException {
        makePremium();
        ComicDetailActivity activity = openComic("blue-moon");
        // With premium, all three reads open the reader and the counter stays at 0.
        for (int read = 1; read <= 3; read++) {
            activity.findViewById(R.id.comic_detail_btn_read).performClick();
            assertEquals(0, readerPosition(activity));
        }
        assertEquals(0, app.getCurrAds());

        // The first row of the download sheet is chapter 3; its three pages become three
        // DownloadManager requests, and the first is blue-moon-3-1.jpg.
        menu(activity, R.id.filter_download);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bs_download_dlg");
        ((RecyclerView) sheet.requireView().findViewById(R.id.bs_chapter_rv)).getChildAt(0).performClick();
        DownloadManager downloadManager = app.getSystemService(DownloadManager.class);
        waitUntil(() -> shadowOf(downloadManager).getRequestCount() == 3);
        assertEquals(server.url() + "img/blue-moon-3-1.jpg", shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString());
    }

    @Test
    public void relatedComicLoadsOnTheSameScreen() {
        ComicDetailActivity activity = openComic("blue-moon");
        RecyclerView related = activity.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.info_rv_related);
        // The first related comic is Iron Garden, which has two chapters; the wait keys on that
        // count, and the title shows it loaded on the same screen.
        related.getChildAt(0).performClick();
        waitUntil(() -> viewModel.getComicDetailLiveData().getValue().getChapterList().size() == 2);
        assertEquals("Iron Garden", ((TextView) activity.findViewById(R.id.comic_detail_tv_title)).getText().toString());
    }

}
