/*
 * Builds the app-wide state once per process in onCreate: one shared BaseViewModel, a factory that
 * hands it out, the Retrofit client and the first ad load. signIn then starts three independent
 * requests. postTo delivers each reply into the view model's LiveData, so observing screens update
 * as each reply arrives, in any order. Other code reaches the client through getRetrofit and the
 * ad counter through getCurrAds and setCurrAds.
 */
package com.welrolia.id.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.welrolia.id.R;
import com.welrolia.id.api.FavoriteEndpoint;
import com.welrolia.id.api.UserEndpoint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.InterstitialAds;
import stubs.SignIn;

/**
 * The app's start: holds the shared BaseViewModel, the Retrofit client for the server setting, the
 * ad counter and the interstitial ad, and loads the signed-in user's data.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    public SharedPreferences preferences;

    private BaseViewModel baseViewModel;
    private ViewModelProvider.Factory viewModelFactory;
    private Retrofit retrofit;
    private final InterstitialAds interstitialAds = new InterstitialAds();
    /**
     * Counts chapter opens since the last ad and is kept only in memory, so it starts from 0 in
     * every new process. AdsDialog raises it and resets it.
     */
    private int currAds = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("welrolia", MODE_PRIVATE);
        // This must exist before setupServerUrl runs, because that method posts into it.
        baseViewModel = new BaseViewModel();
        // The factory returns the same object whatever class is requested. Callers must therefore
        // ask for BaseViewModel or a supertype, and every activity shares one instance.
        viewModelFactory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) baseViewModel;
            }
        };
        // The client has to be built before signIn, which creates its endpoints from it.
        setupServerUrl(getString(R.string.server_url));
        signIn();
        loadInterstitialAd();
    }

    /**
     * Replaces the client: endpoints created afterwards use the new base URL, while calls that
     * were already built keep the old one.
     */
    public void setupServerUrl(String url) {
        // Callbacks run on the main thread, so the screens' callbacks can update views and show
        // toasts directly.
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build();
        baseViewModel.getBaseUrlLiveData().postValue(url);
    }

    /**
     * Signs in, then loads the user (with premium state), the history and the favourites from the
     * server into the shared view model.
     */
    public void signIn() {
        SignIn.Account account = SignIn.getAccount(this);
        UserEndpoint userEndpoint = retrofit.create(UserEndpoint.class);
        // The three requests run in parallel, and nothing orders their replies.
        userEndpoint.userGet(account.uid, account.email).enqueue(postTo(baseViewModel.getUserModelMutableLiveData()));
        userEndpoint.historyGet(account.uid).enqueue(postTo(baseViewModel.getUserHistoryListLiveData()));
        retrofit.create(FavoriteEndpoint.class).favoritesGet(account.uid).enqueue(postTo(baseViewModel.getFavoriteListLiveData()));
    }

    /**
     * Wraps a LiveData in a Retrofit callback. A 200 reply with a body is posted. Any other
     * outcome is only logged and leaves the LiveData unchanged, which means null if nothing has
     * ever arrived. This includes other 2xx codes and network failures.
     */
    private <T> Callback<T> postTo(MutableLiveData<T> liveData) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.code() != 200 || response.body() == null) {
                    Log.d(TAG, "onResponse: not loaded: " + call.request().url() + " " + response.code());
                    return;
                }
                liveData.postValue(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.d(TAG, "onFailure: " + call.request().url() + " " + t.getMessage());
            }
        };
    }

    public ViewModelProvider.Factory getViewModelFactory() {
        return viewModelFactory;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public int getCurrAds() {
        return currAds;
    }

    public void setCurrAds(int currAds) {
        this.currAds = currAds;
    }

    public void loadInterstitialAd() {
        interstitialAds.load(this);
    }

    public InterstitialAds getInterstitialAds() {
        return interstitialAds;
    }

}
