/*
 * Shows one comic's detail screen (cover, title, rating and an Info/Chapter pager), driven by
 * LiveData in BaseViewModel. When the comic LiveData gets a value, its observer draws the header,
 * checks the cached favorite list and calls requestComicDetail. That request fetches the detail,
 * trims related cover names, marks chapters found in the user's history as read, and posts the
 * result to the comic detail LiveData for the rating observer. Bottom bar actions open comments in
 * a custom tab, open the chapter or download sheets, or add or remove a favorite on the server and
 * then update the local list. User, comic, base URL and history survive recreation as Gson JSON in
 * the bundle.
 */
package com.welrolia.id.ui.comic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolia.id.R;
import com.welrolia.id.api.ComicEndpoint;
import com.welrolia.id.api.FavoriteEndpoint;
import com.welrolia.id.base.BaseApplication;
import com.welrolia.id.base.BaseViewModel;
import com.welrolia.id.dto.FavoriteChapterDto;
import com.welrolia.id.event.PlainListener;
import com.welrolia.id.model.ChapterModel;
import com.welrolia.id.model.ComicDetailModel;
import com.welrolia.id.model.ComicModel;
import com.welrolia.id.model.FavoriteChapterModel;
import com.welrolia.id.model.UserHistoryModel;
import com.welrolia.id.model.UserModel;
import com.welrolia.id.ui.chapter.ChapterDetailActivity;
import com.welrolia.id.ui.comic.bs.ChapterBsDialog;
import com.welrolia.id.ui.comic.bs.DownloadBsDialog;
import com.welrolia.id.ui.comic.fragment.ChapterFragment;
import com.welrolia.id.ui.comic.fragment.InfoFragment;
import com.welrolia.id.ui.comic.fragment.dialog.AdsDialog;
import com.welrolia.id.ui.comic.pager.ComicDetailPager;
import com.welrolia.id.ui.premium.PremiumV2Activity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComicDetailActivity extends AppCompatActivity {
    private static final String TAG = "ComicDetailActivity";

    private BaseApplication baseApplication;

    /**
     * View model built with the application's factory; its LiveData hold the user, comic, comic
     * detail, history, favorites and base URL that this screen reads and writes.
     */
    private BaseViewModel baseViewModel;

    /**
     * URL of the current comic, set by the comic observer; the comments action takes the id from
     * it, so it is empty until a comic arrives.
     */
    private String url = "";

    /**
     * Whether the current comic is in the favorite list; picks which request the favorite action
     * sends, and flips only after the server answers 200.
     */
    private boolean isFavorite = false;
    private ComicDetailViewModel comicDetailViewModel;

    private ImageView imgCover;
    private ImageView imgBg;
    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvRating;
    private RatingBar ratingBar;
    private MaterialButton btnRead;
    private BottomAppBar bottomAppBar;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    private ComicEndpoint comicEndpoint;
    private FavoriteEndpoint favoriteEndpoint;
    /**
     * Comic last delivered by the comic LiveData; null until then, and the favorite action does
     * nothing while it is null.
     */
    private ComicModel comicData;

    /**
     * Local copy of the favorite list read from the view model in the comic observer, changed in
     * place after a successful add or remove and posted back.
     */
    private List<FavoriteChapterModel> favoriteList;

    /**
     * Null means favorite requests return at once and the read and download actions treat the user
     * as non-premium.
     */
    private UserModel userModel;
    /**
     * Server base URL, kept in step with the view model and written to the bundle on save.
     */
    private String baseUrl;
    private Gson gson;

    /**
     * Becomes true when the activity is rebuilt from a saved bundle; while true the favorite
     * action returns without a request, and nothing in this class sets it back to false.
     */
    private boolean isRestoreState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comic_detail);

        baseApplication = (BaseApplication) getApplication();
        baseViewModel = new ViewModelProvider(this, baseApplication.getViewModelFactory()).get(BaseViewModel.class);
        gson = new Gson();

        imgCover = findViewById(R.id.comic_detail_img_cover);
        imgBg = findViewById(R.id.comic_detail_img_bg);
        imgBack = findViewById(R.id.comic_detail_back);
        tvTitle = findViewById(R.id.comic_detail_tv_title);
        tvRating = findViewById(R.id.comic_detail_star_item_tv_rating);
        ratingBar = findViewById(R.id.comic_detail_star_item_rating);
        btnRead = findViewById(R.id.comic_detail_btn_read);

        bottomAppBar = findViewById(R.id.comic_detail_botbar);

        tabLayout = findViewById(R.id.comic_detail_tab);
        viewPager = findViewById(R.id.comic_detail_viewpager);

        // Page 0 is InfoFragment and page 1 is ChapterFragment; the tab titles below follow the
        // same order.
        ComicDetailPager pagerAdapter = new ComicDetailPager(this, new InfoFragment(), new ChapterFragment());
        viewPager.setAdapter(pagerAdapter);

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position){
                    case 0:
                        tab.setText("Info");
                        break;
                    case 1:
                        tab.setText("Chapter");
                        break;
                }
            }
        });
        // Without attach the tabs are not created or kept in step with the pager.
        mediator.attach();

        // The bundle holds Gson JSON strings written by onSaveInstanceState. Putting them back
        // into the view model lets the observers registered below run just as on a normal start.
        if(savedInstanceState != null){
            Log.d(TAG, "onCreate: comicDetail saveState not null");
            userModel = gson.fromJson(savedInstanceState.getString("userModel"), UserModel.class);
            ComicModel comicModel = gson.fromJson(savedInstanceState.getString("comicModel"), ComicModel.class);
            baseUrl = savedInstanceState.getString("baseUrl");
            Type t = new TypeToken<List<UserHistoryModel>>(){}.getType();
            List<UserHistoryModel> userHistoryModel = gson.fromJson(savedInstanceState.getString("userHistory"), t);

            // The server URL is set up again before the endpoints below are created from the
            // application's retrofit instance.
            baseApplication.setupServerUrl(baseUrl);
            baseViewModel.getUserModelMutableLiveData().postValue(userModel);
            baseViewModel.getUserHistoryListLiveData().postValue(userHistoryModel);
            baseViewModel.getBaseUrlLiveData().postValue(baseUrl);
            // Set at once, not posted, so the comic observer below fires once on start.
            baseViewModel.getComicLiveData().setValue(comicModel);

            isRestoreState = true;
        } else {
            // On a fresh start the user is read once from the view model; later user changes are
            // not observed here.
            userModel = baseViewModel.getUserModelMutableLiveData().getValue();
        }

        comicEndpoint = baseApplication.getRetrofit().create(ComicEndpoint.class);
        favoriteEndpoint = baseApplication.getRetrofit().create(FavoriteEndpoint.class);

        // Keeps baseUrl current so onSaveInstanceState writes the latest value.
        baseViewModel.getBaseUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                baseUrl = s;
            }
        });
        bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.filter_discuss){
                    // The comic id is the part of url after "series/" with every slash removed;
                    // for example ".../series/one-piece/" gives "one-piece". If "series/" is
                    // absent, indexOf gives -1 and the substring starts at index 6.
                    String comicId = url.substring(url.indexOf("series/") + 7).replace("/", "");

                    String disqusUrl = "https://manga-site.example/comments/?id=" + comicId;
                    Log.d(TAG, "onMenuItemClick: disqus url: " + disqusUrl);

                    // The launch runs on a one-thread executor; shutdown lets that one queued task
                    // finish and then ends the thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The custom tab uses the dark scheme with the app's toolbar color.
                            CustomTabColorSchemeParams param = new CustomTabColorSchemeParams.Builder()
                                    .setToolbarColor(getColor(R.color.second2))
                                    .build();

                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                    .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
                                    .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, param)
                                    .build();

                            customTabsIntent.launchUrl(ComicDetailActivity.this, Uri.parse(disqusUrl));

                        }
                    });
                    executor.shutdown();
                    return true;
                }
                else if(item.getItemId() == R.id.filter_chapter){
                    ChapterBsDialog chapterBsDialog = new ChapterBsDialog();
                    chapterBsDialog.show(getSupportFragmentManager(), "bs_chapter_dlg");

                    return true;
                }
                else if(item.getItemId() == R.id.filter_favorite) {
                    // No favorite change is made before a comic is loaded or after a restore from
                    // saved state.
                    if (comicData == null) return true;
                    if (isRestoreState) return true;

                    // The icon and local list change only inside the listener, which runs after a
                    // 200 answer; other answers and failures leave both as they were.
                    if (isFavorite) {
                        requestRemoveFavorite(new PlainListener() {
                            @Override
                            public void action() {
                                isFavorite = false;
                                item.setIcon(AppCompatResources.getDrawable(ComicDetailActivity.this, R.drawable.ic_heart_out));

                                // remove from favorite list:
                                for (int i = 0; i < favoriteList.size(); i++) {
                                    if (favoriteList.get(i).getUrl().equalsIgnoreCase(comicData.getUrl())) {
                                        favoriteList.remove(i);
                                        break;
                                    }
                                }
                                baseViewModel.getFavoriteListLiveData().postValue(favoriteList);
                            }
                        });
                    } else {
                        requestSaveFavorite(new PlainListener() {
                            @Override
                            public void action() {
                                isFavorite = true;
                                item.setIcon(AppCompatResources.getDrawable(ComicDetailActivity.this, R.drawable.ic_heart));

                                // insert to favorite list:
                                favoriteList.add(new FavoriteChapterModel(comicData.getTitle(), comicData.getUrl(),
                                        comicData.getCover(), comicData.getLatestChapter()));

                                baseViewModel.getFavoriteListLiveData().postValue(favoriteList);
                            }
                        });
                    }
                    return true;
                }
                else if(item.getItemId() == R.id.filter_download){
                    // Downloads need a premium user; anyone else is sent to the premium screen.
                    if(userModel == null || !userModel.isPremium()){
                        startActivity(new Intent(ComicDetailActivity.this, PremiumV2Activity.class));
                        return true;
                    }

                    DownloadBsDialog downloadBsDialog = new DownloadBsDialog();
                    downloadBsDialog.show(getSupportFragmentManager(), "bs_download_dlg");
                    return true;
                }

                return false;
            }
        });
        // Runs for each new comic, including the value set during restore; it records the comic,
        // starts the detail request and redraws the header.
        baseViewModel.getComicLiveData().observe(this, new Observer<ComicModel>() {
            @Override
            public void onChanged(ComicModel comicModel) {
                comicData = comicModel;

                url = comicModel.getUrl();
                requestComicDetail(comicModel.getUrl());

                // The cover is loaded twice, into the cover and background views, at original size
                // and decoded as RGB_565.
                Glide.with(ComicDetailActivity.this)
                        .load(comicModel.getCover())
                        .apply(new RequestOptions()
                        .fitCenter()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .override(Target.SIZE_ORIGINAL))
                        .into(imgCover);
                Glide.with(ComicDetailActivity.this)
                        .load(comicModel.getCover())
                        .apply(new RequestOptions()
                                .fitCenter()
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(Target.SIZE_ORIGINAL))
                        .into(imgBg);

                tvTitle.setText(comicModel.getTitle());

                // With no favorite list in the view model an empty one is created and the heart
                // check is skipped.
                favoriteList = baseViewModel.getFavoriteListLiveData().getValue();
                if(favoriteList == null) {
                    favoriteList = new ArrayList<>();
                    return;
                }

                // A case-insensitive URL match marks the comic as favorite and sets the filled
                // heart on menu item index 3; with no match isFavorite keeps its earlier value.
                for(int i = 0; i < favoriteList.size(); i++){
                    if(favoriteList.get(i).getUrl().equalsIgnoreCase(comicModel.getUrl())){
                        isFavorite = true;
                        bottomAppBar.getMenu().getItem(3).setIcon(AppCompatResources.getDrawable(baseApplication, R.drawable.ic_heart));
                        break;
                    }
                }
            }
        });

        // Null is ignored here; onBackPressed posts null to clear the detail.
        baseViewModel.getComicDetailLiveData().observe(this, new Observer<ComicDetailModel>() {
            @Override
            public void onChanged(ComicDetailModel comicDetailModel) {
                if(comicDetailModel == null) return;
                try {
                    // The rating is the first detail entry's value. A non-numeric value or an empty
                    // detail list is logged and leaves the rating bar unchanged.
                    float rating = Float.parseFloat(comicDetailModel.getDetailList().get(0).getValue());
                    ratingBar.setRating(rating);
                    tvRating.setText(String.valueOf(rating));
                } catch (NumberFormatException | IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        });
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Premium users open ChapterDetailActivity at chapter position 0 without touching
                // the ad counter.
                if(userModel != null && userModel.isPremium()) {
                    Intent intent = new Intent(ComicDetailActivity.this, ChapterDetailActivity.class);
                    intent.putExtra("chapterPosition", 0);
                    startActivity(intent);
                    return;
                }

                // non-premium users get an ad dialog once the read counter reaches 3
                baseApplication.setCurrAds(baseApplication.getCurrAds() + 1);
                Log.d(TAG, "showAds: curr ads: " + baseApplication.getCurrAds());
                // The counter lives in the application. Starting from 0, the first and second taps
                // open the chapter (counts 1 and 2); the third tap (count 3) and every later one
                // show AdsDialog, since nothing here lowers the counter.
                if(baseApplication.getCurrAds() < 3) {
                    Intent intent = new Intent(ComicDetailActivity.this, ChapterDetailActivity.class);
                    intent.putExtra("chapterPosition", 0);
                    startActivity(intent);
                    return;
                }

                // AdsDialog is given 0, the same value the direct path passes as chapterPosition.
                AdsDialog adsDialog = new AdsDialog(0);
                adsDialog.show(getSupportFragmentManager(), "ads_dlg_read");
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends a delete for this user's uid and the comic URL and calls listener only on a 200
     * answer. With no user it returns with no request and no callback. It reads comicData, which
     * the caller has already checked is non-null. Non-200 answers are only logged; failures show a
     * toast.
     */
    private void requestRemoveFavorite(PlainListener listener){
        if(userModel == null) return;

        favoriteEndpoint.deleteFavorites(userModel.getUid(), comicData.getUrl()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() != 200){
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

    /**
     * Posts a FavoriteChapterDto holding the user's uid and the comic's title, URL, cover and
     * latest chapter. Null user, non-200 and failure are handled as in requestRemoveFavorite.
     */
    private void requestSaveFavorite(PlainListener listener){
        if(userModel == null) return;

        FavoriteChapterDto dto = new FavoriteChapterDto(userModel.getUid(), new FavoriteChapterModel(comicData.getTitle(),
                comicData.getUrl(), comicData.getCover(), comicData.getLatestChapter()));

        favoriteEndpoint.saveFavorites(dto).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() != 200){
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

    /**
     * Fetches the detail for url and posts it to the comic detail LiveData after two changes:
     * related covers lose their size suffix, and chapters whose URL is in the user history are
     * marked read. Non-200 answers and failures show a toast; a null body is dropped without a
     * message.
     */
    public void requestComicDetail(String url){
        comicEndpoint.comicDetailGet(url).enqueue(new Callback<ComicDetailModel>() {
            @Override
            public void onResponse(Call<ComicDetailModel> call, Response<ComicDetailModel> response) {
                if(response.code() != 200){
                    Toast.makeText(baseApplication, "Failed to load detail data", Toast.LENGTH_SHORT).show();
                    return;
                }

                ComicDetailModel resp = response.body();
                if(resp == null) return;

                // strip the size suffix from related comic covers:
                resp.getRelated().forEach(new Consumer<ComicModel>() {
                    @Override
                    public void accept(ComicModel comicModel) {
                        String cover = comicModel.getCover();
                        // The suffix between the last "-" and the last "." is cut out. For
                        // example, "img/cover-350x500.jpg" becomes "img/cover.jpg". A cover
                        // without a "-" before its last "." is kept as it is.
                        int lastIdx = cover.lastIndexOf("-");
                        int dot = cover.lastIndexOf(".");
                        // A cover with a dash but no dot also returns here, since dot is then -1
                        // and so less than lastIdx.
                        if (lastIdx == -1 || dot < lastIdx) return;
                        comicModel.setCover(cover.substring(0, lastIdx) + cover.substring(dot));
                    }
                });

                // With no history there is nothing to mark, so the detail is posted as it came.
                List<UserHistoryModel> userHistoryModelList = baseViewModel.getUserHistoryListLiveData().getValue();
                if(userHistoryModelList == null || userHistoryModelList.size() == 0) {
                    baseViewModel.getComicDetailLiveData().postValue(resp);
                    return;
                }

                // Each chapter URL is looked up in this list with contains, an exact,
                // case-sensitive match, unlike the case-insensitive favorite checks.
                List<String> userHistoryChapterUrl = userHistoryModelList.stream().map(new Function<UserHistoryModel, String>() {
                    @Override
                    public String apply(UserHistoryModel userHistoryModel) {
                        return userHistoryModel.getChapterUrl();
                    }
                }).collect(Collectors.toList());

                // The map changes the same ChapterModel objects in place and only ever sets read
                // to true, never to false.
                List<ChapterModel> mapped = resp.getChapterList().stream().map(new Function<ChapterModel, ChapterModel>() {
                    @Override
                    public ChapterModel apply(ChapterModel chapterModel) {
                        if(userHistoryChapterUrl.contains(chapterModel.getUrl())){
                            chapterModel.setRead(true);
                        }

                        return chapterModel;
                    }
                }).collect(Collectors.toList());

                resp.setChapterList(mapped);

                baseViewModel.getComicDetailLiveData().postValue(resp);
            }

            @Override
            public void onFailure(Call<ComicDetailModel> call, Throwable t) {
                Log.d(TAG, "onFailure: comic detail call failed");
                Toast.makeText(baseApplication, "Failed to load detail data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onCreate: comicDetail call onSaveInstanceState");

        // Models are written as JSON strings, the form onCreate reads back with Gson.
        outState.putString("userModel", gson.toJson(userModel, UserModel.class));
        outState.putString("comicModel", gson.toJson(comicData, ComicModel.class));
        outState.putString("baseUrl", baseUrl);
        // History is written without a type; onCreate reads it back with a List<UserHistoryModel>
        // TypeToken.
        outState.putString("userHistory", gson.toJson(baseViewModel.getUserHistoryListLiveData().getValue()));

    }


    @Override
    public void onBackPressed() {
        // Clears the comic detail in the view model before the activity finishes; the rating
        // observer here ignores the null.
        baseViewModel.getComicDetailLiveData().postValue(null);
        super.onBackPressed();
    }
}
