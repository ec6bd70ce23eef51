/*
 * Robolectric checks of start-up and the API, using the app, viewModel and server inherited from
 * AppTest. One test launches with a comic and expects its detail screen and a loaded user. One
 * launches without a comic and expects the launcher to close. One calls the Retrofit endpoint
 * straight against the server.
 */
package com.welrolia.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welrolia.id.api.ComicEndpoint;
import com.welrolia.id.model.ChapterDetailModel;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.ui.comic.ComicDetailActivity;
import com.welrolia.id.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheComicWithTheUserLoaded() {
        ComicDetailActivity activity = openComic("blue-moon");
        assertEquals("Blue Moon", ((TextView) activity.findViewById(R.id.comic_detail_tv_title)).getText().toString());
        // By the time the detail screen is up, a signed-in user with a non-empty uid must be
        // loaded. This user's history and favourites are expected to be empty.
        assertTrue(viewModel.getUserModelMutableLiveData().getValue().getUid().length() > 0);
        assertEquals(0, viewModel.getUserHistoryListLiveData().getValue().size());
        assertEquals(0, viewModel.getFavoriteListLiveData().getValue().size());
    }

    @Test
    public void launcherWithoutComicFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(main.isFinishing());
        // The message is compared word for word, so changing the app's string breaks this test.
        assertEquals("Komik tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endpointsReadTheCatalogue() throws IOException {
        ComicEndpoint comicEndpoint = app.getRetrofit().create(ComicEndpoint.class);
        ComicDetailModel detail = comicEndpoint.comicDetailGet(server.url() + "series/paper-crown/").execute().body();
        assertEquals("9.1", detail.getDetailList().get(0).getValue());
        assertEquals(4, detail.getChapterList().size());
        // Chapters are listed newest first, so paper-crown's four chapters put Chapter 4 at index
        // 0.
        assertEquals("Chapter 4", detail.getChapterList().get(0).getTitle());
        ChapterDetailModel chapter = comicEndpoint.chapterDetailGet(detail.getChapterList().get(0).getUrl()).execute().body();
        assertEquals(2, chapter.getImgList().size());
        assertEquals(404, comicEndpoint.comicDetailGet(server.url() + "series/nothing/").execute().code());
        // A chapter past the last one gives a failed response, for which Retrofit's body() is
        // null.
        assertNull(comicEndpoint.chapterDetailGet(server.url() + "series/paper-crown/chapter-5/").execute().body());
    }

}
