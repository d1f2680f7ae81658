/*
 * Stand-in for the youth Banner's ImageLoader (com.youth.banner, not served here): the app says how
 * an image of the banner is put into an ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
