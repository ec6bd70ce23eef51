/*
 * Shows the user's reading history in a reversed RecyclerView with a total count. It reads the
 * shared BaseViewModel from the application's factory and rebuilds the adapter each time the
 * history LiveData changes. On back navigation it clears the view model's history state before the
 * activity closes.
 */
package com.welrolia.id.ui.history;

import adapter.HistoryAdapter;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.id.R;
import com.welrolia.id.api.ComicEndpoint;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.model.UserHistoryModel;
import com.welrolia.id.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    public BaseViewModel historyViewModel;
    public FrameLayout historyLoading;
    public TextView totalText;
    public RecyclerView historyRecyclerView;
    public UserModel currentUser;
    public BaseApplication baseApplication;
    public ComicEndpoint comicEndpoint;
    public List<UserHistoryModel> historyList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        baseApplication = (BaseApplication) getApplication();
        historyViewModel = new ViewModelProvider(this, baseApplication.getViewModelFactory())
                .get(BaseViewModel.class);

        totalText = findViewById(R.id.history_tv_total);
        historyLoading = findViewById(R.id.history_loading);
        historyRecyclerView = findViewById(R.id.history_recyclerview);


        // Reverse layout draws items from the bottom up, so the last entry in the list appears at
        // the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        historyRecyclerView.setLayoutManager(linearLayoutManager);


        // The user is read once, with no observing, so a user loaded later is not picked up here.
        // A null user is only logged.
        currentUser = historyViewModel.getUserModelMutableLiveData().getValue();

        Log.d("HistoryActivity", "onCreate: user uid: " + (currentUser != null ? currentUser.getUid() : null));


        comicEndpoint = baseApplication.getRetrofit().create(ComicEndpoint.class);

        // The observer is bound to this activity's lifecycle and fires on every change. Each time,
        // it builds a new adapter rather than updating the old one.
        historyViewModel.getUserHistoryListLiveData().observe(this, new Observer<List<UserHistoryModel>>() {
            @Override
            public void onChanged(List<UserHistoryModel> userHistoryModels) {
                List<UserHistoryModel> fixedHistory;
                // A null list becomes an empty one, so the adapter and the "Total 0" text still
                // work.
                if (userHistoryModels == null) {
                    fixedHistory = new ArrayList<>();
                } else {
                    fixedHistory = userHistoryModels;
                }
                // The stored field keeps the raw value, so historyList can still be null when
                // fixedHistory is empty.
                HistoryActivity.this.historyList = userHistoryModels;
                HistoryAdapter historyAdapter = new HistoryAdapter(
                        fixedHistory,
                        new HistoryItemListener(HistoryActivity.this)
                );
                historyRecyclerView.setAdapter(historyAdapter);
                totalText.setText("Total " + fixedHistory.size());

            }
        });

    }

    @Override
    public final void onBackPressed() {
        // postValue updates asynchronously, so the clear may land after the activity has finished.
        historyViewModel.getHistoryStateLiveData().postValue(null);
        super.onBackPressed();
    }
}
