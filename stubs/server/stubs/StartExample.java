package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.welrolia.id.R;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.ui.comic.ComicDetailActivity;
import com.welrolia.id.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The start example (README: mvn -B test -Dtest=StartExample): starts the stub server and the app in
 * its host, points the app at the server, launches the launcher with a comic of the catalogue and
 * prints what the comic screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setupServerUrl(server.url());
        app.signIn();
        Intent launch = new Intent(app, MainActivity.class).putExtra("comic", server.comic("blue-moon").toString());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ComicDetailActivity comic = Robolectric.buildActivity(ComicDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        BaseViewModel baseViewModel = app.getViewModelFactory().create(BaseViewModel.class);
        idleUntil(() -> baseViewModel.getComicDetailLiveData().getValue() != null);
        TabLayout tabs = comic.findViewById(R.id.comic_detail_tab);
        System.out.println("Title: " + ((TextView) comic.findViewById(R.id.comic_detail_tv_title)).getText()
                + "\nRating: " + ((TextView) comic.findViewById(R.id.comic_detail_star_item_tv_rating)).getText()
                + "\nTabs: " + tabs.getTabAt(0).getText() + ", " + tabs.getTabAt(1).getText()
                + "\nChapters: " + baseViewModel.getComicDetailLiveData().getValue().getChapterList().size());
        server.stop();
    }

}
