/*
 * Holds LiveData for the user, the history, the favourites, the server URL and the comic being
 * viewed. The application's factory returns this one object to every activity. As a result, values
 * outlive the screen that set them, and any screen can observe or post another screen's data.
 */
package com.welrolia.id.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.model.ComicFullModel;
import com.welrolia.id.model.ComicModel;
import com.welrolia.id.model.FavoriteChapterModel;
import com.welrolia.id.model.UserHistoryModel;
import com.welrolia.id.model.UserModel;

import java.util.List;

/**
 * The state every screen shares; BaseApplication hands out one instance of it.
 */
public class BaseViewModel extends ViewModel {

    /**
     * Filled by BaseApplication.signIn and null until its reply arrives; AdsDialog treats null as
     * not premium.
     */
    private final MutableLiveData<UserModel> userModelMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<UserHistoryModel>> userHistoryListLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<FavoriteChapterModel>> favoriteListLiveData = new MutableLiveData<>();
    /**
     * setupServerUrl posts each new base URL here.
     */
    private final MutableLiveData<String> baseUrlLiveData = new MutableLiveData<>();
    /**
     * InfoFragment posts a comic here when one of its related comics is tapped.
     */
    private final MutableLiveData<ComicModel> comicLiveData = new MutableLiveData<>();
    /**
     * The chapter tab, the info tab and both chapter sheets observe this value, and all of them
     * skip null.
     */
    private final MutableLiveData<ComicDetailModel> comicDetailLiveData = new MutableLiveData<>();
    // The comic opened from the history screen; that screen's back clears it.
    private final MutableLiveData<ComicFullModel> historyStateLiveData = new MutableLiveData<>();

    public MutableLiveData<UserModel> getUserModelMutableLiveData() {
        return userModelMutableLiveData;
    }

    public MutableLiveData<List<UserHistoryModel>> getUserHistoryListLiveData() {
        return userHistoryListLiveData;
    }

    public MutableLiveData<List<FavoriteChapterModel>> getFavoriteListLiveData() {
        return favoriteListLiveData;
    }

    public MutableLiveData<String> getBaseUrlLiveData() {
        return baseUrlLiveData;
    }

    public MutableLiveData<ComicModel> getComicLiveData() {
        return comicLiveData;
    }

    public MutableLiveData<ComicDetailModel> getComicDetailLiveData() {
        return comicDetailLiveData;
    }

    public MutableLiveData<ComicFullModel> getHistoryStateLiveData() {
        return historyStateLiveData;
    }

}
