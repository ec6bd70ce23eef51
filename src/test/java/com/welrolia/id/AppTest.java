/*
 * Base class for the Robolectric tests. Before each test it starts a stub server, points the
 * application at it, signs in, and waits until the shared view model holds the user, the history
 * and the favourites. After each test it stops the server. Helpers poll for asynchronous results,
 * take the launcher through to the comic screen, start whatever activity an activity asked for,
 * and make the signed-in user premium through the payment endpoints.
 */
package com.welrolia.id;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welrolia.id.api.PaymentEndpoint;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.dto.PaymentDto;
import com.welrolia.id.dto.PaymentValidateDto;
import com.welrolia.id.ui.comic.ComicDetailActivity;
import com.welrolia.id.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The app as its start leaves it, pointed at a fresh stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected BaseApplication app;
    protected BaseViewModel viewModel;

    @Before
    public void startApp() throws IOException {
        server = new StubServer(0);
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Built by the app's own factory, the one MainActivity also uses, so the tests read the
        // values the screens set.
        viewModel = app.getViewModelFactory().create(BaseViewModel.class);
        // The URL must be set before signIn so that the sign-in requests go to the stub.
        app.setupServerUrl(server.url());
        app.signIn();
        waitUntil(() -> viewModel.getUserModelMutableLiveData().getValue() != null
                && viewModel.getUserHistoryListLiveData().getValue() != null
                && viewModel.getFavoriteListLiveData().getValue() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 200 times, sleeping 20 ms and then running pending main-looper work each round,
     * which is about four seconds at most. Callbacks posted to the main thread run only during
     * idleMainLooper. After the last round the condition is asserted, so a timeout fails the test.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The launcher given a catalogue comic, and the comic screen it opens, with the detail loaded. */
    protected ComicDetailActivity openComic(String id) {
        // The comic is passed as the JSON text of the stub's record, which MainActivity parses
        // with Gson.
        Intent launch = new Intent(app, MainActivity.class).putExtra("comic", server.comic(id).toString());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // startApp has already loaded all three values, so MainActivity asks for the comic screen
        // during setup, before this call reads the next start.
        ComicDetailActivity activity = startNext(main, ComicDetailActivity.class);
        waitUntil(() -> viewModel.getComicDetailLiveData().getValue() != null);
        // One more idle lets observers of the new detail update the views before the test reads
        // them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the activity that the given one asked for, checking its class. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The message is the intent's text, so a failure shows what was started instead.
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** A paid order, as only a test may make one: the user becomes premium through validate. */
    protected void makePremium() throws IOException {
        PaymentEndpoint paymentEndpoint = app.getRetrofit().create(PaymentEndpoint.class);
        // The token from snap names the order; marking it paid on the stub lets the following
        // validate succeed.
        String token = paymentEndpoint.snap(new PaymentDto(new PaymentDto.TransactionDetails("test-order", 15000))).execute().body().getToken();
        server.markPaid(token);
        // Validate for 30 days with the user's email; signIn then reloads the user until isPremium
        // is true.
        paymentEndpoint.validate(new PaymentValidateDto(viewModel.getUserModelMutableLiveData().getValue().getEmail(), token, 30), "test").execute();
        app.signIn();
        waitUntil(() -> viewModel.getUserModelMutableLiveData().getValue().isPremium());
    }

}
