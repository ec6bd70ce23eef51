/*
 * Gates the chapter reader behind an interstitial ad for users who are not premium. openChapter is
 * the entry point the chapter lists use. It counts opens in BaseApplication and then either starts
 * ChapterDetailActivity with the chapter position or shows this dialog, which starts the reader
 * after the ad. The arguments travel in a Bundle, so a recreated dialog keeps them.
 */
package com.welrolia.id.ui.comic.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.model.UserModel;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;

/**
 * Shown when the ad counter is due: shows the interstitial ad, resets the counter, then opens the
 * reader at chapterPos and, with isFinish, closes the current screen.
 */
public class AdsDialog extends DialogFragment {

    public AdsDialog() {
    }

    public AdsDialog(int chapterPos) {
        this(chapterPos, false);
    }

    public AdsDialog(int chapterPos, boolean isFinish) {
        Bundle args = new Bundle();
        args.putInt("chapterPos", chapterPos);
        args.putBoolean("isFinish", isFinish);
        setArguments(args);
    }

    /**
     * Opens the reader at a chapter: premium users directly; for others the ad counter goes up
     * and, from 3 on, this dialog takes over.
     */
    public static void openChapter(FragmentActivity activity, int chapterPos, boolean isFinish) {
        BaseApplication baseApplication = (BaseApplication) activity.getApplication();
        // A null user, as happens before signIn's reply arrives, counts as not premium.
        UserModel userModel = new ViewModelProvider(activity, baseApplication.getViewModelFactory()).get(BaseViewModel.class)
                .getUserModelMutableLiveData().getValue();
        if (userModel == null || !userModel.isPremium()) {
            baseApplication.setCurrAds(baseApplication.getCurrAds() + 1);
            // Starting from 0, the first two opens go straight through with the counter at 1 and
            // then 2, and the third reaches 3 and shows the dialog instead. Until the ad resets
            // it, the counter stays at 3 or more, so every later open shows the dialog again.
            if (baseApplication.getCurrAds() >= 3) {
                new AdsDialog(chapterPos, isFinish).show(activity.getSupportFragmentManager(), "ads_dlg_chapter");
                return;
            }
        }
        activity.startActivity(new Intent(activity, ChapterDetailActivity.class).putExtra("chapterPosition", chapterPos));
        // With isFinish, the calling activity finishes after starting the reader, which removes it
        // from the back stack.
        if (isFinish) activity.finish();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only a positive button is set, so closing the dialog any other way opens nothing and
        // leaves the counter as it was.
        return new AlertDialog.Builder(requireActivity())
                .setMessage("Iklan akan ditampilkan sebelum chapter dibuka")
                .setPositiveButton("Lanjut", (dialog, which) -> showAd())
                .create();
    }

    private void showAd() {
        // The activity is captured now because the ad callback may run after this dialog has
        // closed.
        FragmentActivity activity = requireActivity();
        BaseApplication baseApplication = (BaseApplication) activity.getApplication();
        baseApplication.getInterstitialAds().show(activity, () -> {
            // Resetting the counter, loading the next ad and starting the reader all wait for the
            // callback passed to show.
            baseApplication.setCurrAds(0);
            baseApplication.loadInterstitialAd();
            activity.startActivity(new Intent(activity, ChapterDetailActivity.class)
                    .putExtra("chapterPosition", requireArguments().getInt("chapterPos")));
            if (requireArguments().getBoolean("isFinish")) activity.finish();
        });
    }

}
