/*
 * Builds four Universal Image Loader display option sets on the first getInstance call and hands
 * them out from one shared instance. Every set caches in memory and on disk. The sets differ only
 * in their placeholder drawables: male and female avatars, a generic widget image with separate
 * loading and error drawables, and an article image.
 */
package com.zenmevel.app;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenmevel.R;

public class ImageOptions {
    private DisplayImageOptions options;//默认(头像)
    private DisplayImageOptions optionsWoman;//女人
    private DisplayImageOptions optionsDefault;//默认（控件）
    private DisplayImageOptions optionsDefault2;//默认（文章）
    private static ImageOptions instance = null;

    public static ImageOptions getInstance() {
        if (instance == null) {
            instance = new ImageOptions();
            // init fills all four fields on this first call, before the instance is handed back.
            instance.init();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.man01)
                .showImageForEmptyUri(R.drawable.man01)
                .showImageOnFail(R.drawable.man01).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        optionsWoman = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.woman01)
                .showImageForEmptyUri(R.drawable.woman01)
                .showImageOnFail(R.drawable.woman01).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Unlike the other sets, loading and failure use different drawables here; an empty URI
        // shows the error image.
        optionsDefault = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_loading)
                .showImageForEmptyUri(R.drawable.ic_default_error)
                .showImageOnFail(R.drawable.ic_default_error).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        optionsDefault2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_img)
                .showImageForEmptyUri(R.drawable.ic_default_img)
                .showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public DisplayImageOptions getOptions(int SexInt) {
        // Only 0 selects the female avatar set; 1, -1 or any other value gets the male default.
        if (SexInt == 0)
            return optionsWoman;
        return options;
    }

    public DisplayImageOptions getOptionsDefault() {
        return optionsDefault;
    }

    public DisplayImageOptions getOptionsDefault2() {
        return optionsDefault2;
    }
}
