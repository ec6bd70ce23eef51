/*
 * Shows the page images of one chapter in a vertical list and records the read in the user's
 * history. User, comic, history and base URL are shared with other screens through a
 * `BaseViewModel` built from the application's factory. After a process restart, the activity
 * rebuilds all of these from JSON strings in the saved Bundle and pushes them back into the view
 * model. Each comic detail value that arrives through the observer starts two requests: one for
 * the chapter's images and one to save the history entry. Tapping any image opens
 * `SettingBsDialog` with the current chapter index.
 */
package com.welrolia.id.ui.chapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolia.id.R;
import com.welrolia.id.api.ComicEndpoint;
import com.welrolia.id.api.UserEndpoint;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.dto.UserHistoryDto;
import com.welrolia.id.event.ComicClickListener;
import com.welrolia.id.model.ChapterDetailModel;
import com.welrolia.id.model.ChapterModel;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.model.ComicModel;
import com.welrolia.id.model.UserHistoryModel;
import com.welrolia.id.model.UserModel;
import com.welrolia.id.ui.chapter.adapter.ChapterDetailAdapter;
import com.welrolia.id.ui.chapter.bs.SettingBsDialog;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterDetailActivity extends AppCompatActivity {
    private static final String TAG = "ChapterActivity";
    private RecyclerView rvChapterDetail;
    private CircularProgressIndicator loading;
    private ComicEndpoint comicEndpoint;
    private UserEndpoint userEndpoint;
    private BaseViewModel baseViewModel;
    private BaseApplication baseApplication;
    private String baseUrl;
    /**
     * Index into the comic detail's chapter list. -1 means no chapter was given, and the activity
     * then closes before any request is made.
     */
    private int chapterPosition;
    private Gson gson;
    private UserModel userModel;
    private ComicDetailModel comicDetailModelData;
    private ComicModel comicModelData;
    /**
     * In the non-restored path this is the same list object the view model holds, so entries added
     * after a saved read also change the view model's value before it is posted again.
     */
    private List<UserHistoryModel> userHistoryList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        baseApplication = (BaseApplication) getApplication();
        baseViewModel = new ViewModelProvider(this, baseApplication.getViewModelFactory()).get(BaseViewModel.class);

        loading = findViewById(R.id.chapter_detail_loading);
        rvChapterDetail = findViewById(R.id.chapter_detail_rv_main);
        rvChapterDetail.setLayoutManager(new LinearLayoutManager(this));

        gson = new Gson();
        if (getIntent() != null) {
            // Defaults to -1 when the extra is absent.
            chapterPosition = getIntent().getIntExtra("chapterPosition", -1);
        }
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate: chapterDetail saveState not null");
            userModel = gson.fromJson(savedInstanceState.getString("userModel"), UserModel.class);
            comicDetailModelData = gson.fromJson(savedInstanceState.getString("comicDetailModel"), ComicDetailModel.class);
            comicModelData = gson.fromJson(savedInstanceState.getString("comicModel"), ComicModel.class);
            Type type = new TypeToken<List<UserHistoryModel>>() {}.getType();
            userHistoryList = gson.fromJson(savedInstanceState.getString("userHistory"), type);
            // The saved index overrides the intent extra, so a recreated screen stays on the
            // chapter it was showing.
            chapterPosition = savedInstanceState.getInt("chapterPosition", -1);

            // The base URL is restored and passed to the application before the Retrofit endpoints
            // are created further down.
            baseUrl = savedInstanceState.getString("baseUrl");
            baseApplication.setupServerUrl(baseUrl);

            // Set at once, not posted, so the observer below fires once on start, even when the
            // view model still holds the detail.
            baseViewModel.getComicDetailLiveData().setValue(comicDetailModelData);
            // Posted values reach observers later on the main thread; the fields above already
            // hold the same objects, so the request code does not wait for them.
            baseViewModel.getComicLiveData().postValue(comicModelData);
            baseViewModel.getUserHistoryListLiveData().postValue(userHistoryList);
            baseViewModel.getUserModelMutableLiveData().postValue(userModel);
            baseViewModel.getBaseUrlLiveData().postValue(baseUrl);
        } else {
            // Without saved state the values come straight from the view model and may be null if
            // it holds none. The comic detail is not read here; it arrives through the observer
            // below.
            userModel = baseViewModel.getUserModelMutableLiveData().getValue();
            userHistoryList = baseViewModel.getUserHistoryListLiveData().getValue();
            comicModelData = baseViewModel.getComicLiveData().getValue();
        }

        // Checked after both paths so a missing index from either the intent or the saved state
        // ends the screen.
        if (chapterPosition == -1) {
            finish();
            return;
        }
        comicEndpoint = baseApplication.getRetrofit().create(ComicEndpoint.class);
        userEndpoint = baseApplication.getRetrofit().create(UserEndpoint.class);

        // Keeps the field in step with the view model so `onSaveInstanceState` stores the latest
        // URL.
        baseViewModel.getBaseUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String url) {
                baseUrl = url;
            }
        });

        // Every non-null detail delivered, including the first one on start, fetches the images
        // again and saves another history entry.
        baseViewModel.getComicDetailLiveData().observe(this, new Observer<ComicDetailModel>() {
            @Override
            public void onChanged(ComicDetailModel comicDetailModel) {
                if (comicDetailModel == null) {
                    finish();
                    return;
                }
                comicDetailModelData = comicDetailModel;
                // The index is used directly on the chapter list; a null entry at that index
                // closes the screen.
                ChapterModel currChapter = comicDetailModel.getChapterList().get(chapterPosition);
                if (currChapter == null) {
                    finish();
                    return;
                }
                requestChapterDetail(currChapter.getUrl());
                requestSaveHistory(currChapter);
            }
        });
    }

    private void requestSaveHistory(ChapterModel chapterModel) {
        // Relies on `comicModelData` and `userModel` being set. The request carries the comic URL,
        // chapter title and chapter URL, with the user's uid as a separate argument.
        userEndpoint.saveHistory(new UserHistoryDto(comicModelData.getUrl(), chapterModel.getTitle(), chapterModel.getUrl()), userModel.getUid()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(TAG, "onResponse: save history complete: " + chapterModel.getUrl() + " " + response.code());
                // Only a 200 answer adds the entry locally. It is added with id -1 and the same
                // fields that were sent, then posted so other observers see the updated list.
                if (response.code() != 200) return;
                userHistoryList.add(new UserHistoryModel(-1, comicModelData.getUrl(), chapterModel.getTitle(), chapterModel.getUrl()));
                baseViewModel.getUserHistoryListLiveData().postValue(userHistoryList);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "onResponse: save history failure: " + chapterModel.getUrl() + " " + t.getMessage());
            }
        });
    }

    private void requestChapterDetail(String url) {
        Log.d(TAG, "requestChapterDetail: chap detail request: " + url);
        // Each retry below calls this method again with the same URL, as a new asynchronous call
        // with no delay and no attempt count.
        comicEndpoint.chapterDetailGet(url).enqueue(new Callback<ChapterDetailModel>() {
            @Override
            public void onResponse(Call<ChapterDetailModel> call, Response<ChapterDetailModel> response) {
                // Any status other than 200 shows a toast and requests again.
                if (response.code() != 200) {
                    Log.d(TAG, "onResponse: chapter detail response not 200");
                    Toast.makeText(baseApplication, "Gagal terhubung ke server, memuat ulang...", Toast.LENGTH_LONG).show();
                    requestChapterDetail(url);
                    return;
                }
                ChapterDetailModel chapterDetailModel = response.body();
                // With a 200 status but no body, a toast is shown and no retry is made, so the
                // loading indicator stays visible.
                if (chapterDetailModel == null) {
                    Toast.makeText(baseApplication, "Terjadi kesalahan sistem, coba untuk restart aplikasi", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onResponse: chapterDetail null");
                    return;
                }
                // The indicator is hidden only after the adapter is set.
                setupChapterDetail(chapterDetailModel.getImgList());
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ChapterDetailModel> call, Throwable t) {
                Log.d(TAG, "onFailure: fetch chapter detail failed");
                Toast.makeText(baseApplication, "Gagal terhubung ke server, memuat ulang...", Toast.LENGTH_LONG).show();
                requestChapterDetail(url);
            }
        });
    }

    /**
     * A new adapter replaces any earlier one each time images arrive.
     */
    private void setupChapterDetail(List<String> imgList) {
        ChapterDetailAdapter chapterDetailAdapter = new ChapterDetailAdapter(this, imgList, new ComicClickListener() {
            @Override
            public void click(int position) {
                // The sheet gets the index this screen was opened with, and saves it itself across
                // recreation.
                SettingBsDialog settingBsDialog = new SettingBsDialog(chapterPosition);
                settingBsDialog.show(getSupportFragmentManager(), "bs_settings_dlg");
            }
        });
        rvChapterDetail.setAdapter(chapterDetailAdapter);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onCreate: chapterDetail call onSaveInstanceState");
        // Objects are stored as Gson JSON strings so `onCreate` can parse them back with the
        // matching types.
        outState.putInt("chapterPosition", chapterPosition);
        outState.putString("userModel", gson.toJson(userModel, UserModel.class));
        outState.putString("comicDetailModel", gson.toJson(comicDetailModelData, ComicDetailModel.class));
        outState.putString("comicModel", gson.toJson(comicModelData, ComicModel.class));
        // History is read from the view model rather than the field, so values posted by other
        // screens are saved too.
        outState.putString("userHistory", gson.toJson(baseViewModel.getUserHistoryListLiveData().getValue()));
        outState.putString("baseUrl", baseUrl);
    }
}
