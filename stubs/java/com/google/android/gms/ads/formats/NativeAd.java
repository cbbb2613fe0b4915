// Stand-in for the Google Mobile Ads SDK: holds the image type of native ad assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
  public abstract static class Image {
    public abstract Drawable getDrawable();
  }
}
