/*
 * Bottom sheet of actions for the chapter being read: open the chapter list, move to the next or
 * previous chapter, open a comments page in a custom tab, and toggle the comic as a favorite. It
 * takes its instance of `BaseViewModel` from the host activity, so it reads the comic, user,
 * favorites and chapter list held by that activity. Moving to another chapter starts a new
 * `ChapterDetailActivity` with the neighbouring index and finishes the current one; for users who
 * are not premium, this goes through `showAds`. A favorite change is sent to the server first, and
 * the icon and shared list are updated only after a 200 reply.
 */
package com.welrolia.id.ui.chapter.bs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.welrolia.id.R;
import com.welrolia.id.api.FavoriteEndpoint;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.dto.FavoriteChapterDto;
import com.welrolia.id.event.PlainListener;
import com.welrolia.id.model.ChapterModel;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.model.ComicModel;
import com.welrolia.id.model.FavoriteChapterModel;
import com.welrolia.id.model.UserModel;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;
import com.welrolia.id.ui.comic.bs.ChapterBsDialog;
import com.welrolia.id.ui.comic.fragment.dialog.AdsDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingBsDialog extends BottomSheetDialogFragment {

    private static final String TAG = "SettingBsDialog";
    private BaseApplication baseApplication;
    private MaterialCardView cardChapter, cardPrevious, cardNext, cardDisqus, cardSetting, cardFavorite;
    private TextView tvTitle, tvChapter;
    private BaseViewModel baseViewModel;
    private CircularProgressIndicator loading;
    private ComicModel comicData;
    private ChapterModel chapterModel;
    private UserModel userModel;
    private FavoriteEndpoint favoriteEndpoint;
    private List<FavoriteChapterModel> favoriteList;
    private ImageView imgFav;
    /**
     * Stays -1 when the sheet is built with the no-argument constructor and nothing was saved;
     * both navigation buttons ignore -1.
     */
    private int chapterPosition = -1;
    /**
     * Number of chapters, taken from the latest detail value; the upper bound for "previous".
     */
    private int chapterSize = 0;
    /**
     * Local mirror of whether the comic's URL is in the favorites list; chooses between save and
     * remove on tap.
     */
    private boolean isFavorite = false;

    /**
     * Used when the framework recreates the fragment; the index then comes from the saved state
     * instead.
     */
    public SettingBsDialog() {
    }

    public SettingBsDialog(int chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Restores the index written in `onSaveInstanceState`.
        if (savedInstanceState != null) {
            Log.d(TAG, "onViewCreated: settings bs instance not null");
            chapterPosition = savedInstanceState.getInt("chapterPosition");
        }
        tvTitle = view.findViewById(R.id.bs_settings_tv_title);
        tvChapter = view.findViewById(R.id.bs_settings_tv_ch);
        cardChapter = view.findViewById(R.id.bs_settings_card_chapter);
        cardPrevious = view.findViewById(R.id.bs_settings_card_prev);
        cardNext = view.findViewById(R.id.bs_settings_card_next);
        cardDisqus = view.findViewById(R.id.bs_settings_card_disqus);
        cardSetting = view.findViewById(R.id.bs_settings_card_setting);
        cardFavorite = view.findViewById(R.id.bs_settings_card_favorite);
        imgFav = view.findViewById(R.id.bs_setting_img_fav);
        loading = view.findViewById(R.id.bs_settings_loading);
        baseApplication = (BaseApplication) requireActivity().getApplication();
        // Scoped to the activity, so with the same factory and class this returns the activity's
        // own view model instance.
        baseViewModel = new ViewModelProvider(requireActivity(), baseApplication.getViewModelFactory()).get(BaseViewModel.class);
        comicData = baseViewModel.getComicLiveData().getValue();
        // Without a comic, the sheet closes and no click listeners are attached.
        if (comicData == null) {
            if (getDialog() != null) getDialog().dismiss();
            return;
        }
        tvTitle.setText(comicData.getTitle());
        userModel = baseViewModel.getUserModelMutableLiveData().getValue();
        favoriteEndpoint = baseApplication.getRetrofit().create(FavoriteEndpoint.class);
        favoriteList = baseViewModel.getFavoriteListLiveData().getValue();
        if (favoriteList != null) {
            for (int i = 0; i < favoriteList.size(); i++) {
                // URLs are compared ignoring case, and the first match is enough to show the
                // filled heart.
                if (favoriteList.get(i).getUrl().equalsIgnoreCase(comicData.getUrl())) {
                    isFavorite = true;
                    imgFav.setImageDrawable(AppCompatResources.getDrawable(baseApplication, R.drawable.ic_heart));
                    break;
                }
            }
        }

        // The sheet's view is the lifecycle owner, so this observer ends when the sheet closes.
        // chapterSize stays 0 until a detail arrives, so "previous" does nothing before then.
        baseViewModel.getComicDetailLiveData().observe(getViewLifecycleOwner(), new Observer<ComicDetailModel>() {
            @Override
            public void onChanged(ComicDetailModel comicDetailModel) {
                if (comicDetailModel == null) return;
                chapterSize = comicDetailModel.getChapterList().size();
                // Uses the same index the activity read, so this title matches the open chapter.
                chapterModel = comicDetailModel.getChapterList().get(chapterPosition);
                tvChapter.setText(chapterModel.getTitle());
            }
        });

        cardChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterBsDialog chapterBsDialog = new ChapterBsDialog(true);
                // Shown with the parent fragment manager, the same one this sheet was shown with.
                chapterBsDialog.show(getParentFragmentManager(), "inner_bs_chapter_dlg");
            }
        });

        cardNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Next" moves to the lower index, so index 0 has no next chapter; for example,
                // from index 3 it opens index 2.
                if (chapterPosition != 0 && chapterPosition != -1) {
                    // Premium users go straight to the new chapter; others go through the ad
                    // counter, which also finishes this activity.
                    if (userModel != null && userModel.isPremium()) {
                        Intent nextChap = new Intent(requireActivity(), ChapterDetailActivity.class);
                        nextChap.putExtra("chapterPosition", chapterPosition - 1);
                        startActivity(nextChap);
                        requireActivity().finish();
                    }
                    else showAds(chapterPosition - 1, true);
                }
            }
        });

        cardPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Previous" moves to the higher index and must stay below `chapterSize`; with 10
                // chapters, index 9 would give 10 and nothing happens.
                if (chapterPosition + 1 < chapterSize && chapterPosition != -1) {
                    if (userModel != null && userModel.isPremium()) {
                        Intent prevChap = new Intent(requireActivity(), ChapterDetailActivity.class);
                        prevChap.putExtra("chapterPosition", chapterPosition + 1);
                        startActivity(prevChap);
                        requireActivity().finish();
                    }
                    else showAds(chapterPosition + 1, true);
                }
            }
        });

        cardDisqus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `chapterModel` is null until a detail value has arrived.
                if (chapterModel == null) return;
                String urlChap = chapterModel.getUrl();
                // The part after the last "/chapter-" (9 characters) with slashes removed; for
                // ".../series/abc/chapter-12/" this gives "12".
                String chapt = urlChap.substring(urlChap.lastIndexOf("/chapter-") + 9);
                chapt = chapt.replace("/", "");
                Log.d(TAG, "onClick: chapt get: " + chapt);

                // The text between "series/" and the last "/chapter", with slashes removed; in the
                // same example this gives "abc".
                String id = urlChap.substring(urlChap.indexOf("series/") + 7, urlChap.lastIndexOf("/chapter"));
                id = id.replace("/", "");

                String url = "https://reader.example/comments/?id="+id+"&chapter="+chapt;
                Log.d(TAG, "onClick: url chap: "+url);
                // The custom tab is launched from a new single-thread executor, which ends after
                // it. The sheet is dismissed right after scheduling, without waiting for the
                // launch, so the activity is taken before.
                FragmentActivity activity = requireActivity();
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(activity.getColor(R.color.second2))
                                .build();
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                                .setUrlBarHidingEnabled(true)
                                .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
                                .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, params)
                                .build();
                        customTabsIntent.launchUrl(activity, Uri.parse(url));

                    }
                });
                // Shutdown still lets the task already handed over run; it only stops new tasks
                // and lets the thread end afterwards.
                executor.shutdown();
                if (getDialog() != null) getDialog().dismiss();
            }
        });

        cardFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a favorites list has been loaded into the view model.
                if (baseViewModel.getFavoriteListLiveData().getValue() == null) return;
                if (isFavorite) {
                    requestRemoveFavorite(new PlainListener() {
                        @Override
                        public void action() {
                            isFavorite = false;
                            imgFav.setImageDrawable(AppCompatResources.getDrawable(baseApplication, R.drawable.ic_heart_out));
                            // `favoriteList` is the view model's own list, so the first entry
                            // whose URL matches (ignoring case) is removed from it before it is
                            // posted again.
                            for (int i = 0; i < favoriteList.size(); i++) {
                                if (favoriteList.get(i).getUrl().equalsIgnoreCase(comicData.getUrl())) {
                                    favoriteList.remove(i);
                                    break;
                                }
                            }
                            baseViewModel.getFavoriteListLiveData().postValue(favoriteList);
                        }
                    });
                }
                else {
                    requestSaveFavorite(new PlainListener() {
                        @Override
                        public void action() {
                            isFavorite = true;
                            imgFav.setImageDrawable(AppCompatResources.getDrawable(baseApplication, R.drawable.ic_heart));
                            // The local entry uses the same four comic fields as the one sent in
                            // `requestSaveFavorite`.
                            favoriteList.add(new FavoriteChapterModel(comicData.getTitle(), comicData.getUrl(), comicData.getCover(), comicData.getLatestChapter()));
                            baseViewModel.getFavoriteListLiveData().postValue(favoriteList);
                        }
                    });
                }
            }
        });
    }

    /**
     * `isFinish` decides whether the current activity ends after a direct switch.
     */
    private void showAds(int chapterPos, boolean isFinish) {

        // Counts navigations on the application. Each call adds one first: from 0 it becomes 1 and
        // 2 on the next call, both below 3, so the chapter opens directly. The call that makes it
        // 3, and any later call, shows `AdsDialog` instead. This method never resets the count.
        baseApplication.setCurrAds(baseApplication.getCurrAds()+1);
        Log.d(TAG, "showAds: curr ads: "+baseApplication.getCurrAds());

        if (baseApplication.getCurrAds() < 3) {
            loading.setVisibility(View.GONE);
            Intent chapIntent = new Intent(requireActivity(), ChapterDetailActivity.class);
            chapIntent.putExtra("chapterPosition", chapterPos);
            startActivity(chapIntent);
            baseApplication.loadInterstitialAd();
            if (isFinish) requireActivity().finish();
            if (getDialog() != null) getDialog().dismiss();
        } else {
            if (getDialog() != null) getDialog().dismiss();
            // The sheet is dismissed first, and the dialog is shown on the parent manager with the
            // target index.
            AdsDialog adsDialog = new AdsDialog(chapterPos, true);
            adsDialog.show(getParentFragmentManager(), "ads_settings_dlg");
        }

    }

    private void requestRemoveFavorite(PlainListener listener) {
        // Without a user, no request is sent and the listener never runs, so the icon and list
        // stay as they were.
        if (userModel == null) return;
        favoriteEndpoint.deleteFavorites(userModel.getUid(), comicData.getUrl()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A status other than 200 is only logged; the listener is skipped, so the local
                // state keeps matching what was last confirmed.
                if (response.code() != 200) {
                    Log.d(TAG, "onResponse: save favorites not 200: " + response.code());
                    return;
                }
                Log.d(TAG, "onResponse: favorite removed");
                listener.action();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(baseApplication, "Faield to save data...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestSaveFavorite(PlainListener listener) {
        if (userModel == null) return;
        // The same uid and comic fields, wrapped in a DTO; the listener runs only on a 200 reply.
        favoriteEndpoint.saveFavorites(new FavoriteChapterDto(userModel.getUid(), new FavoriteChapterModel(comicData.getTitle(), comicData.getUrl(), comicData.getCover(), comicData.getLatestChapter()))).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() != 200) {
                    Log.d(TAG, "onResponse: save favorites not 200: " + response.code());
                    return;
                }
                Log.d(TAG, "onResponse: favorite saved");
                listener.action();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(baseApplication, "Faield to save data...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: settings bs save instance");
        // Read back in `onViewCreated` when the sheet is recreated.
        outState.putInt("chapterPosition", chapterPosition);
    }
}
