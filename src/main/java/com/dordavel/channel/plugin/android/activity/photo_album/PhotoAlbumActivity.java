/*
 * Shows one remote image full-screen in a swipeable pager and lets the user close the screen, copy
 * the image URL or open a download screen. onCreate builds a single file entry from the "url" and
 * "filename" strings and hands it to PhotoAlbumPagerAdapter. The copy-link and download actions
 * both read the entry under the pager's current position. Tapping on or beside the photo fades the
 * button overlay in or out; menuVisible holds the shared shown/hidden state.
 */
package com.dordavel.channel.plugin.android.activity.photo_album;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.model.entity.FileMeta;
import com.dordavel.channel.plugin.android.model.etc.FileMetaImpl;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.UIUtils;
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher;
import com.dordavel.channel.plugin.android.view.layout.PhotoViewPager;

import java.util.Collections;

public class PhotoAlbumActivity extends BaseActivity2 implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {
    private ImageButton closeButton;
    private ImageButton downloadButton;
    private ImageButton copyLinkButton;
    private PhotoViewPager viewPager;
    private PhotoAlbumPagerAdapter adapter;
    private View layoutOverlay;
    /**
     * True while the overlay is shown; the animator listener flips it when each fade starts.
     */
    private boolean menuVisible = true;
    private static final int ANIMATION_DURATION = 200;

    @Override
    @Initializer
    protected boolean onCreate() {
        init(R.layout.ch_plugin_activity_photo_album, Color.BLACK, false);

        layoutOverlay = findViewById(R.id.layout_image);
        viewPager = findViewById(R.id.photo_view_pager);

        copyLinkButton = findViewById(R.id.button_link);
        downloadButton = findViewById(R.id.button_download);
        closeButton = findViewById(R.id.button_close_image);

        downloadButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // getInstance may yield null, which is checked below before the pager is set up.
        FileMetaImpl fileMeta = FileMetaImpl.getInstance(getString("url"), getString("filename"));
        adapter = new PhotoAlbumPagerAdapter(this, this);
        // Without metadata the adapter is never attached to the pager, and onCreate returns false
        // instead of true.
        if(fileMeta != null) {
            adapter.setItems(Collections.singletonList(fileMeta));
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // The three ids are distinct, so at most one branch runs per click.
        final int id = v.getId();
        if(id == R.id.button_close_image) {
            finish();
        }
        if(id == R.id.button_link) {
            copyLink();
        }
        if(id == R.id.button_download) {
            download();
        }
    }

    private void copyLink() {
        // The position is bounds-checked by getItem, so an empty adapter gives null here and
        // nothing is copied.
        FileMeta fileMeta = adapter.getItem(viewPager.getCurrentItem());
        if(fileMeta != null) {
            try {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", fileMeta.getUrl());
                clipboard.setPrimaryClip(clip);
                UIUtils.showToast(this, ResUtils.getString(this, "ch.photo.url_copied_to_clipboard"));
            } catch (Exception e) {
                UIUtils.showToast(this, ResUtils.getString(this, "ch.photo.read_file_info_failed"));
            }

        }
    }

    private void download() {
        FileMeta fileMeta = adapter.getItem(viewPager.getCurrentItem());
        if(fileMeta != null) {
            // Passes the current image's URL and name and an image flag of true, and opens the
            // screen with no transition animation.
            IntentUtils.setNextActivity(this, DownloadActivity.class)
                    .putExtra("url", fileMeta.getUrl())
                    .putExtra("filename", fileMeta.getName())
                    .putExtra("image", Boolean.valueOf(true))
                    .setTransition(Transition.NONE)
                    .startActivity();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        animateOverlay();
    }

    @Override
    public void onOutsidePhotoTap() {
        animateOverlay();
    }

    private void animateOverlay() {
        // The target alpha is chosen from the state before the flip: when shown (true) it fades to
        // 0, when hidden it fades to 1.
        layoutOverlay.animate().alpha(menuVisible ? 0.0f : 1.0f)
                .setDuration(ANIMATION_DURATION).setListener(animatorListener).start();
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Flipping at the start means a second tap aims for the opposite alpha even if this
            // fade has not finished.
            menuVisible = !menuVisible;
            // The overlay must be visible before a fade-in starts, or the alpha change would not
            // be seen.
            if(menuVisible) {
                layoutOverlay.setVisibility(View.VISIBLE);
            }
        }
        @Override public void onAnimationEnd(Animator animation) {
            // Example: shown → tap → flag becomes false at start, alpha runs to 0, and here the
            // view becomes GONE so it no longer takes touches; the next tap reverses it.
            layoutOverlay.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
        @Override public void onAnimationCancel(Animator animation) {};
        @Override public void onAnimationRepeat(Animator animation) {};
    };
}
