/*
 * Observes the shared comic detail. For each non-null value, it writes all detail entries into one
 * TextView and rebuilds the horizontal related list. Picking a related comic posts it to the comic
 * LiveData and opens nothing directly.
 */
package com.welrolia.id.ui.comic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.id.R;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.ui.comic.adapter.RelatedAdapter;

/**
 * The comic screen's Info tab: the comic's detail entries and its related comics. A tap on a
 * related comic posts it, and the comic screen loads it.
 */
public class InfoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvDetail = view.findViewById(R.id.info_tv_detail);
        RecyclerView rvRelated = view.findViewById(R.id.info_rv_related);
        // The list is horizontal and not reversed, so related comics scroll sideways in list
        // order.
        rvRelated.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));

        BaseApplication baseApplication = (BaseApplication) requireActivity().getApplication();
        BaseViewModel baseViewModel = new ViewModelProvider(requireActivity(), baseApplication.getViewModelFactory()).get(BaseViewModel.class);
        baseViewModel.getComicDetailLiveData().observe(getViewLifecycleOwner(), comicDetailModel -> {
            if (comicDetailModel == null) return;
            // Each entry becomes "name: value" on its own line. For example, entries
            // Status/Ongoing and Genre/Action give "Status: Ongoing\nGenre: Action" once trim
            // removes the final newline.
            StringBuilder detail = new StringBuilder();
            for (ComicDetailModel.Detail entry : comicDetailModel.getDetailList()) {
                detail.append(entry.getName()).append(": ").append(entry.getValue()).append('\n');
            }
            tvDetail.setText(detail.toString().trim());
            rvRelated.setAdapter(new RelatedAdapter(comicDetailModel.getRelated(),
                    position -> baseViewModel.getComicLiveData().postValue(comicDetailModel.getRelated().get(position))));
        });
    }

}
