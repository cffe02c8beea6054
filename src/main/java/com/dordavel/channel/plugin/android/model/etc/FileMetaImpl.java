/*
 * Builds a file reference from a web address and an optional display name, refusing anything but
 * an absolute http or https address with a host.
 */
package com.dordavel.channel.plugin.android.model.etc;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.FileMeta;

public class FileMetaImpl implements FileMeta {
    private final String url;
    private final String name;

    private FileMetaImpl(String url, String name) {
        this.url = url;
        this.name = name;
    }

    /**
     * Null without an http(s) url; without a filename the url's last segment names the file.
     */
    @Nullable
    public static FileMetaImpl getInstance(@Nullable String url, @Nullable String filename) {
        Uri uri = url == null ? null : Uri.parse(url);
        // A string without a host fails too; for example "https:foo" parses as opaque, has no
        // host, and gives null.
        if (uri == null || uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return null;
        }
        String name = TextUtils.isEmpty(filename) ? uri.getLastPathSegment() : filename;
        return new FileMetaImpl(url, name == null ? uri.getHost() : name);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }
}
