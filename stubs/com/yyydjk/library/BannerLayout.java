// Stand-in for the banner slider view (not served): shows one image per url, drawn by the given
// image loader, side by side, and reports a click on one by its position. No sliding.
package com.yyydjk.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class BannerLayout extends LinearLayout {
    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private ImageLoader imageLoader;
    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.onBannerItemClickListener = listener;
    }

    public void setViewUrls(List<String> urls) {
        removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            if (imageLoader != null) imageLoader.displayImage(getContext(), urls.get(i), imageView);
            final int position = i;
            imageView.setOnClickListener(v -> {
                if (onBannerItemClickListener != null) onBannerItemClickListener.onItemClick(position);
            });
        }
    }
}
