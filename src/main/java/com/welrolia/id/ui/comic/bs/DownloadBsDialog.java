/*
 * Reuses the chapter sheet, but a pick fetches that chapter's page URLs and queues one
 * DownloadManager request per page. The sheet is dismissed immediately. The reply is handled with
 * the application context, so the downloads are still queued after the sheet is gone.
 */
package com.welrolia.id.ui.comic.bs;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrolia.id.api.ComicEndpoint;
import com.welrolia.id.model.ChapterDetailModel;
import com.welrolia.id.model.ChapterModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Premium sheet: the chosen chapter's pages are downloaded into the app's files through Android's
 * DownloadManager.
 */
public class DownloadBsDialog extends ChapterBsDialog {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText("Download");
    }

    @Override
    protected void onChapterClick(int position) {
        // Reads the detail the sheet is showing; position indexes the same chapter list the
        // adapter was built from.
        ChapterModel chapterModel = baseViewModel.getComicDetailLiveData().getValue().getChapterList().get(position);
        // The application context outlives the dismissed fragment, and the callback uses only this
        // context and chapterModel.
        Context context = baseApplication;
        baseApplication.getRetrofit().create(ComicEndpoint.class).chapterDetailGet(chapterModel.getUrl()).enqueue(new Callback<ChapterDetailModel>() {
            @Override
            public void onResponse(Call<ChapterDetailModel> call, Response<ChapterDetailModel> response) {
                if (response.code() != 200 || response.body() == null) {
                    Toast.makeText(context, "Gagal mengunduh chapter", Toast.LENGTH_SHORT).show();
                    return;
                }
                DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
                List<String> imgList = response.body().getImgList();
                // The chapter URL's path becomes the file prefix. For example, the path /x/ch-1/
                // gives /x/ch-1/1.jpg, /x/ch-1/2.jpg and so on under the app's Pictures folder,
                // with pages numbered from 1.
                String folder = Uri.parse(chapterModel.getUrl()).getPath();
                for (int i = 0; i < imgList.size(); i++) {
                    // setDestinationInExternalFilesDir writes to app-specific storage, which needs
                    // no storage permission and is removed when the app is uninstalled.
                    downloadManager.enqueue(new DownloadManager.Request(Uri.parse(imgList.get(i)))
                            .setTitle(chapterModel.getTitle())
                            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_PICTURES, folder + (i + 1) + ".jpg"));
                }
                Toast.makeText(context, "Mengunduh " + imgList.size() + " halaman", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ChapterDetailModel> call, Throwable t) {
                Toast.makeText(context, "Gagal mengunduh chapter", Toast.LENGTH_SHORT).show();
            }
        });
        dismiss();
    }

}
