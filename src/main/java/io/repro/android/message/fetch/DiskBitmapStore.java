/*
 * Keeps downloaded image bytes as files in a named directory under the app's files directory, one
 * file per URL. Each file name is the SHA-1 hex digest of the URL, so the same URL always maps to
 * the same file. Reads can decode the full bitmap or only its size. Every public operation is
 * synchronized on the store instance, but a second instance opened on the same name has its own
 * lock.
 */
package io.repro.android.message.fetch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import androidx.annotation.Nullable;

import io.repro.android.Logger;
import io.repro.android.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Image files kept under the app's files directory, one file per URL, named by the URL's hash.
 */
class DiskBitmapStore {

    /**
     * Equality and hashing use only the file, so two entries made for the same path collapse to
     * one in a set.
     */
    static class DiskBitmapEntry {
        final File file;

        DiskBitmapEntry(File file) {
            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DiskBitmapEntry && file.equals(((DiskBitmapEntry) o).file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }
    }

    private final File dir;

    private DiskBitmapStore(File dir) {
        this.dir = dir;
    }

    static DiskBitmapStore open(Context context, String storeName) {
        File dir = new File(context.getFilesDir(), storeName);
        // A failed mkdirs is only logged; the store is still returned, and later saves then fail
        // and are logged.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn("DiskBitmapStore: failed to create " + dir);
        }
        return new DiskBitmapStore(dir);
    }

    /**
     * The name is 40 hex characters, two per digest byte. For example, a byte of -1 formats as
     * "ff" and a byte of 10 as "0a", because %02x pads to two digits and prints a byte as
     * unsigned.
     */
    private File fileFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path turns a checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * An existing file for the same URL is overwritten; write errors are logged and not thrown.
     */
    synchronized void save(String url, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(data);
        } catch (IOException e) {
            Logger.debug("DiskBitmapStore: failed to save " + url, e);
        }
    }

    @Nullable
    synchronized Bitmap getBitmap(String url) {
        File file = fileFor(url);
        // decodeFile returns null when the file exists but is not a decodable image.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    synchronized Point getBitmapSize(String url) {
        File file = fileFor(url);
        if (!file.isFile()) {
            return new Point(0, 0);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read to fill outWidth and outHeight, and
        // no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        // On a decode failure the out fields are -1. Clamping makes an unreadable file report (0,
        // 0), the same as a missing one.
        return new Point(Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0));
    }

    synchronized Set<DiskBitmapEntry> getEntries() {
        Set<DiskBitmapEntry> entries = new HashSet<>();
        // A missing or unreadable directory gives null here, so the result is an empty set.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                entries.add(new DiskBitmapEntry(file));
            }
        }
        return entries;
    }

    @Nullable
    synchronized DiskBitmapEntry getEntry(String url) {
        File file = fileFor(url);
        return file.isFile() ? new DiskBitmapEntry(file) : null;
    }

    synchronized void remove(DiskBitmapEntry entry) {
        // Utils.delete logs, rather than throws, if the file cannot be removed.
        Utils.delete(entry.file);
    }
}
