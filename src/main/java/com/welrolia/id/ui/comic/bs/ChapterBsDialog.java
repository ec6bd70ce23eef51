/*
 * A bottom sheet that lists the current comic's chapters from the shared view model and reports
 * each pick through onChapterClick, which subclasses override. DownloadBsDialog reuses the layout,
 * the list and the observer. The isFinish flag lives in the arguments Bundle, so it survives when
 * the framework recreates the sheet through the empty constructor.
 */
package com.welrolia.id.ui.comic.bs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.welrolia.id.R;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.ui.comic.fragment.dialog.AdsDialog;

import adapter.ChapterAdapter;

/**
 * Chapter list sheet. A pick opens the reader at that chapter; opened from the reader (isFinish),
 * it closes that reader.
 */
public class ChapterBsDialog extends BottomSheetDialogFragment {

    /**
     * These are protected and set in onViewCreated, so a subclass can use them only after calling
     * super.onViewCreated.
     */
    protected BaseApplication baseApplication;
    protected BaseViewModel baseViewModel;
    protected TextView tvTitle;

    /**
     * The framework needs this constructor to recreate the sheet. Arguments are restored
     * separately, and when there are none, isFinish reads as false.
     */
    public ChapterBsDialog() {
    }

    public ChapterBsDialog(boolean isFinish) {
        Bundle args = new Bundle();
        args.putBoolean("isFinish", isFinish);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs_chapter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tvTitle = view.findViewById(R.id.bs_chapter_tv_title);
        RecyclerView rvChapter = view.findViewById(R.id.bs_chapter_rv);
        rvChapter.setLayoutManager(new LinearLayoutManager(requireContext()));
        baseApplication = (BaseApplication) requireActivity().getApplication();
        baseViewModel = new ViewModelProvider(requireActivity(), baseApplication.getViewModelFactory()).get(BaseViewModel.class);
        // Each new comic detail replaces the adapter. A null value is skipped, so the previous
        // list stays on screen.
        baseViewModel.getComicDetailLiveData().observe(getViewLifecycleOwner(), comicDetailModel -> {
            if (comicDetailModel == null) return;
            rvChapter.setAdapter(new ChapterAdapter(comicDetailModel.getChapterList(), this::onChapterClick));
        });
    }

    protected void onChapterClick(int position) {
        // The activity is captured before dismiss, because the sheet may detach afterwards and
        // requireActivity would then throw.
        FragmentActivity activity = requireActivity();
        dismiss();
        AdsDialog.openChapter(activity, position, getArguments() != null && getArguments().getBoolean("isFinish"));
    }

}
