package com.dordavel.channel.plugin.android.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dordavel.channel.plugin.android.model.rest.File;

/**
 * An attached file's name, with the number of files when there are more: "report.pdf (3)".
 */
public class FileRowTextView extends AppCompatTextView {

    public FileRowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // One line only, so a long name is cut.
        setSingleLine();
    }

    public void setFile(File file, int fileCount) {
        // The count shows only above one: "report.pdf (3)". One file, or zero, shows the bare
        // name.
        setText(fileCount > 1 ? String.format("%s (%d)", file.getName(), fileCount) : file.getName());
    }
}
