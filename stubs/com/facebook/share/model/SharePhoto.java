// Stand-in for the Facebook SDK (com.facebook.share.model): a photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    private SharePhoto() {
    }

    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
