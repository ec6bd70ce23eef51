/*
 * Entry activity that takes a comic as a Gson JSON string in the extra "comic". It waits until the
 * shared view model holds the user, the history list and the favourite list. It then stores the
 * comic in the view model, starts the comic detail screen and finishes itself. A missing extra
 * ends the activity at once with a toast.
 */
package com.welrolia.id.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.model.ComicModel;
import com.welrolia.id.ui.comic.ComicDetailActivity;

/**
 * Launcher: given a comic (a Gson JSON string extra "comic"), it waits until the start has loaded
 * the user, the history and the favourites, then opens the comic screen on it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String comicJson = getIntent().getStringExtra("comic");
        if (comicJson == null) {
            Toast.makeText(this, "Komik tidak ditemukan", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Parsed before any waiting, so the same object is stored however late the loaded values
        // arrive.
        ComicModel comicModel = new Gson().fromJson(comicJson, ComicModel.class);
        BaseApplication baseApplication = (BaseApplication) getApplication();
        BaseViewModel baseViewModel = new ViewModelProvider(this, baseApplication.getViewModelFactory()).get(BaseViewModel.class);

        // One observer covers all three values, so whichever arrives last triggers the launch.
        // isFinishing stops a second launch if another value changes after finish has been called.
        Observer<Object> openWhenLoaded = loaded -> {
            if (isFinishing() || baseViewModel.getUserModelMutableLiveData().getValue() == null
                    || baseViewModel.getUserHistoryListLiveData().getValue() == null
                    || baseViewModel.getFavoriteListLiveData().getValue() == null) return;
            baseViewModel.getComicLiveData().setValue(comicModel);
            startActivity(new Intent(this, ComicDetailActivity.class));
            finish();
        };
        // LiveData sends a value that is already set to a new observer once the activity is
        // started, so data loaded before this screen still runs the check.
        baseViewModel.getUserModelMutableLiveData().observe(this, openWhenLoaded);
        baseViewModel.getUserHistoryListLiveData().observe(this, openWhenLoaded);
        baseViewModel.getFavoriteListLiveData().observe(this, openWhenLoaded);
    }

}
