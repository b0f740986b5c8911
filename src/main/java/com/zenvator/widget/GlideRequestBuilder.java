/*
 * Subclass of Glide's k that gives its single-letter request methods descriptive names returning
 * GlideRequestBuilder<TranscodeType>. Each override forwards to a named method, which calls the
 * superclass method with the same signature and casts the result, so chained calls keep this type;
 * clone() returns cloneRequest() the same way.
 */
package com.zenvator.widget;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.k a(@NonNull com.bumptech.glide.e.e options) {
    // apply reaches super.a, not this override, so the forwarding does not loop.
    return apply(options);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.k a(@Nullable Object model) {
    return loadModel(model);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.k a(@Nullable String url) {
    return loadUrl(url);
  }

  @Override
  @CheckResult
  public com.bumptech.glide.k b() {
    return cloneRequest();
  }

  @Override
  @CheckResult
  public Object clone() throws CloneNotSupportedException {
    return cloneRequest();
  }

  /**
   * Package-private; GlideRequestManager.asType creates the instances.
   */
  GlideRequestBuilder(@NonNull e_2 glide, @NonNull com.bumptech.glide.l requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.e.e options) {
    // The cast expects the superclass to return an instance of this class; any other type throws
    // ClassCastException.
    return (GlideRequestBuilder<TranscodeType>) super.a(options);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> loadModel(@Nullable Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.a(model);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> loadUrl(@Nullable String url) {
    return (GlideRequestBuilder<TranscodeType>) super.a(url);
  }

  @CheckResult
  public GlideRequestBuilder<TranscodeType> cloneRequest() {
    return (GlideRequestBuilder<TranscodeType>) super.b();
  }
}
