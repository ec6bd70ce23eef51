/*
 * The tab's whole view is a RecyclerView made in code. It observes the shared comic detail and
 * builds a new ChapterAdapter each time a non-null value arrives. A tap goes through
 * AdsDialog.openChapter with isFinish false, so the comic screen stays beneath the reader.
 */
package com.welrolia.id.ui.comic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.ui.comic.fragment.dialog.AdsDialog;

import adapter.ChapterAdapter;

/**
 * The comic screen's Chapter tab: the chapters, read ones marked. A tap opens the reader there.
 */
public class ChapterFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // There is no layout file: the RecyclerView is the root view, which is why onViewCreated
        // casts view back to it.
        RecyclerView rvChapter = new RecyclerView(requireContext());
        rvChapter.setLayoutManager(new LinearLayoutManager(requireContext()));
        return rvChapter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        BaseApplication baseApplication = (BaseApplication) requireActivity().getApplication();
        // Because of the shared factory, this returns the application-wide instance rather than
        // one per activity.
        BaseViewModel baseViewModel = new ViewModelProvider(requireActivity(), baseApplication.getViewModelFactory()).get(BaseViewModel.class);
        baseViewModel.getComicDetailLiveData().observe(getViewLifecycleOwner(), comicDetailModel -> {
            if (comicDetailModel == null) return;
            ((RecyclerView) view).setAdapter(new ChapterAdapter(comicDetailModel.getChapterList(),
                    position -> AdsDialog.openChapter(requireActivity(), position, false)));
        });
    }

}
