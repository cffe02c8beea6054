package com.dordavel.channel.plugin.android.activity.download;

import android.os.Environment;

import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the "url" extra into the app's download folder as "filename", says how it went and
 * closes.
 */
public class DownloadActivity extends BaseActivity2 {

    @Override
    @Initializer
    protected boolean onCreate() {
        String url = getString("url");
        String filename = getString("filename");
        if (url == null || filename == null) {
            return false;
        }
        showProgress(ResUtils.getString(this, "ch.download.downloading"));
        File target = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(filename).getName());
        new Thread(() -> {
            boolean saved = download(url, target);
            runOnUiThread(() -> {
                hideProgress();
                UIUtils.showToast(this, ResUtils.getString(this, saved ? "ch.download.complete" : "ch.download.failed"));
                finish();
            });
        }, "DownloadActivity").start();
        return true;
    }

    private static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
