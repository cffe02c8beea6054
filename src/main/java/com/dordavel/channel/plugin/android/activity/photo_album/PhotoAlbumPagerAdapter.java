/*
 * Supplies the pages of the photo pager, one page per file entry, each showing the entry's URL
 * loaded by Glide. The page view itself serves as the page key, which isViewFromObject and
 * destroyItem depend on. Every photo view forwards taps to the listener given at construction,
 * which the activity uses to toggle its overlay.
 */
package com.dordavel.channel.plugin.android.activity.photo_album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.entity.FileMeta;
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoView;
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher;
import com.dordavel.com.bumptech.glide.Glide;
import com.dordavel.com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumPagerAdapter extends PagerAdapter {
    /**
     * Starts empty and is never null; setItems adds to it.
     */
    @NonNull private List<FileMeta> filemetas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private PhotoViewAttacher.OnPhotoTapListener listener;

    public PhotoAlbumPagerAdapter(Context context, PhotoViewAttacher.OnPhotoTapListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    public void setItems(@NonNull List<FileMeta> filemetas) {
        // Appends rather than replaces, so calling it twice keeps the earlier entries.
        this.filemetas.addAll(filemetas);
    }

    @Nullable
    public FileMeta getItem(int position) {
        // Out-of-range positions, including -1 or any index on an empty list, return null instead
        // of throwing.
        if(position >= 0 && position < filemetas.size()) {
            return filemetas.get(position);
        }
        return null;
    }


    @Override
    public int getCount() {
        return filemetas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the inflated view, so identity of the two objects
        // is the whole test.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(container != null && object != null && object instanceof View) {
            container.removeView((View)object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike getItem this is not bounds-checked; the pager only asks for positions below
        // getCount.
        FileMeta fileMeta = filemetas.get(position);
        View view = inflater.inflate(R.layout.ch_plugin_item_photo_album, container, false);
        PhotoView photoView = view.findViewById(R.id.iv_accessary_image);
        photoView.setOnPhotoTapListener(listener);
        Glide.with(context)
                .load(fileMeta.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(photoView);
        // The page must be added to the container here, because destroyItem removes the same view.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages whenever the data set is
        // announced as changed.
        return POSITION_NONE;
    }
}
