package com.jalreza.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * NativeAd.Image used by the Adstir mediation mapper. The image to be displayed has already been
 * loaded and is set in advance.
 */
public class AdstirNativeMappedImage extends NativeAd.Image {

  public Drawable mDrawable;
  public Uri mImageUri;
  /**
   * Returned unchanged by getScale. The mediation adapter passes ADSTIR_SDK_IMAGE_SCALE, 1.0.
   */
  public double mScale;

  /**
   * Nothing is loaded here, so the drawable and URI must already describe the same image.
   */
  public AdstirNativeMappedImage(Drawable drawable, Uri imageUri, double scale) {
    mDrawable = drawable;
    mImageUri = imageUri;
    mScale = scale;
  }

  @Override
  public Drawable getDrawable() {
    return mDrawable;
  }

  @Override
  public double getScale() {
    return mScale;
  }

  @Override
  public Uri getUri() {
    return mImageUri;
  }
}
