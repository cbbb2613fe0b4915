// Stand-in for the Google Mobile Ads SDK: an ad request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
  /** Sent with every "no fill" answer of the stand-in loaders. */
  public static final int ERROR_CODE_NO_FILL = 3;

  private AdRequest() {}

  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
