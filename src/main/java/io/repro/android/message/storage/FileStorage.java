package io.repro.android.message.storage;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class FileStorage {
    private FileStorage() {}

    /**
     * The event files of a session directory, oldest first, without its context.json; null when
     * the directory can't be listed.
     */
    @Nullable
    public static File[] listFiles(File dir) {
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().equals("context.json"));
        if (files != null) {
            // Files with equal modification times are ordered by name, so the order is the same on
            // every call.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        }
        return files;
    }
}
