/*
 * Stand-in for the image selector's list page (the selector library is not served by any registry
 * here): lists the device's images or videos, or the files of one folder, each shown through the
 * caller's ImageLoader; the user selects up to maxNum (one without multiSelect) and confirms.
 * The result carries the chosen paths as the string list "result". The camera entry and the
 * remembering of earlier selections are not offered.
 */
package com.obrador.multiselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrador.multiselector.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ISListActivity extends Activity {
    static final String EXTRA_CONFIG = "config";
    public static final String RESULT = "result";

    final List<String> paths = new ArrayList<>();
    final ArrayList<String> selected = new ArrayList<>();
    private ISListConfig config;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new ISListConfig();
        }
        getWindow().setStatusBarColor(config.statusBarColor);
        paths.addAll(config.readFilePath.isEmpty() ? queryMedia() : listFolder(config.readFilePath));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setBackgroundColor(config.titleBgColor);
        title.setTextSize(18);
        title.setPadding(32, 24, 32, 24);
        root.addView(title);

        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = paths.get(position);
                LinearLayout row = new LinearLayout(ISListActivity.this);
                row.setPadding(16, 8, 16, 8);
                ImageView image = new ImageView(ISListActivity.this);
                row.addView(image, new LinearLayout.LayoutParams(120, 120));
                ISNav.getInstance().displayImage(ISListActivity.this, path, image);
                TextView name = new TextView(ISListActivity.this);
                name.setText(new File(path).getName());
                name.setPadding(24, 0, 0, 0);
                row.addView(name);
                row.setBackgroundColor(selected.contains(path) ? Color.LTGRAY : Color.WHITE);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(paths.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));

        confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setTextColor(config.btnTextColor);
        confirm.setOnClickListener(v -> finishWith(selected));
        root.addView(confirm);
        updateConfirm();
        setContentView(root);
    }

    void toggle(String path) {
        if (!config.multiSelect) {
            finishWith(new ArrayList<>(List.of(path)));
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= config.maxNum) {
            Toast.makeText(this, "最多选择" + config.maxNum + "个", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirm.setText("确定(" + selected.size() + "/" + config.maxNum + ")");
        confirm.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT, chosen));
        finish();
    }

    private List<String> listFolder(String folder) {
        List<String> result = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (file.isFile() && !file.isHidden()) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }

    private List<String> queryMedia() {
        List<String> result = new ArrayList<>();
        Uri uri = config.fileType == ISListConfig.FileType.Video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }
}
