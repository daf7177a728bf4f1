/*
 * Stand-in for XUpdate's update prompt (XUpdate is not served by any registry here): a dialog with
 * the new version and its notes, not cancelable when the update is forced. Its button downloads the
 * file through the IUpdateHttpService that the app registered, reports to the download listener,
 * and hands the finished file to the system's installer.
 */
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

public class UpdateManager {
    private final Builder builder;
    private AlertDialog dialog;

    private UpdateManager(Builder builder) {
        this.builder = builder;
    }

    public void update(UpdateEntity entity) {
        if (!entity.isHasUpdate()) {
            XUpdate.onFailure(new UpdateException(UpdateException.NO_NEW_VERSION, "已是最新版本"));
            return;
        }
        Context context = builder.context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (builder.topResId != 0) {
            ImageView top = new ImageView(context);
            top.setImageResource(builder.topResId);
            top.setAdjustViewBounds(true);
            content.addView(top);
        }
        TextView title = new TextView(context);
        title.setText("是否升级到" + entity.getVersionName() + "版本？");
        title.setTextSize(18);
        TextView notes = new TextView(context);
        notes.setText(entity.getUpdateContent());
        TextView progress = new TextView(context);
        Button button = new Button(context);
        button.setText("升级");
        button.setBackgroundColor(builder.themeColor);
        // dark text on a light theme colour, light text on a dark one
        button.setTextColor(Color.luminance(builder.themeColor) > 0.5f ? Color.BLACK : Color.WHITE);
        for (android.view.View view : new android.view.View[]{title, notes, progress, button}) {
            view.setPadding(32, 16, 32, 16);
            content.addView(view);
        }
        button.setOnClickListener(v -> download(entity, button, progress));

        dialog = new AlertDialog.Builder(context).setView(content)
                .setCancelable(!entity.isForce()).create();
        dialog.show();
        if (builder.widthRatio > 0 && dialog.getWindow() != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * builder.widthRatio);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void download(UpdateEntity entity, Button button, TextView progress) {
        Context context = builder.context;
        OnFileDownloadListener listener = builder.downloadListener;
        File dir = context.getExternalFilesDir("xupdate");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "xupdate");
        }
        String url = entity.getDownloadUrl();
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            fileName = "update.apk";
        }
        button.setEnabled(false);
        XUpdate.get().httpService.download(url, dir.getAbsolutePath(), fileName,
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        progress.setText("下载中...");
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onProgress(float done, long total) {
                        progress.setText("下载中 " + Math.round(done * 100) + "%");
                        if (listener != null) listener.onProgress(done, total);
                    }

                    @Override
                    public void onSuccess(File file) {
                        progress.setText("下载完成");
                        button.setText("安装");
                        button.setEnabled(true);
                        button.setOnClickListener(v -> install(file));
                        if (listener == null || !listener.onCompleted(file)) {
                            install(file);
                        }
                        if (!entity.isForce()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progress.setText("下载失败");
                        button.setEnabled(true);
                        if (listener != null) listener.onError(throwable);
                        XUpdate.onFailure(new UpdateException(UpdateException.DOWNLOAD_FAILED,
                                String.valueOf(throwable.getMessage())));
                    }
                });
    }

    private void install(File file) {
        Context context = builder.context;
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static class Builder {
        final Context context;
        int themeColor = Color.WHITE;
        int topResId;
        float widthRatio;
        OnFileDownloadListener downloadListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder promptThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder promptTopResId(int topResId) {
            this.topResId = topResId;
            return this;
        }

        public Builder promptWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public Builder setOnFileDownloadListener(OnFileDownloadListener listener) {
            this.downloadListener = listener;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
