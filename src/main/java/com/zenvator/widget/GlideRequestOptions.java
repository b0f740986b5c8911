/*
 * Final subclass of Glide's e that gives each single-letter option setter a descriptive name
 * returning GlideRequestOptions. Every override, clone included, only forwards to a named final
 * method, and every named method calls the superclass version with the same signature and casts
 * its result, so the class adds no state of its own. Calls made by either name reach the same
 * superclass method, and chains keep the GlideRequestOptions type. Overloads of a and b are picked
 * by argument type at compile time, so b(int) means placeholder while b(boolean) means
 * useAnimation.
 */
package com.zenvator.widget;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

public final class GlideRequestOptions extends com.bumptech.glide.e.e implements Cloneable {

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // FloatRange is checked by lint only; nothing here rejects a value outside 0 to 1 at run time.
    return sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(int width, int height) {
    return overrideSize(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.e.e requestOptions) {
    // GlideRequestManager.a reaches the superclass a(e) this way too, through apply, when wrapping
    // options of another class.
    return apply(requestOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.i priority) {
    return priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.load.d.a.j downsampleStrategy) {
    return downsample(downsampleStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.load.h option, @NonNull Object value) {
    // Raw h and Object here; called through setOptionValue, the compiler ties the value's type to
    // the option.
    return setOptionValue(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.load.l transformation) {
    // Raw l here, while bitmapTransform declares it as l<Bitmap>.
    return bitmapTransform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e a(boolean skipMemoryCache) {
    // a(boolean) is skipMemoryCache whereas b(boolean) is useAnimation, so the name used decides
    // which flag is set.
    return skipMemoryCache(skipMemoryCache);
  }

  @Override
  @CheckResult
  public com.bumptech.glide.e.e b() {
    return cloneOptions();
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e b(@NonNull com.bumptech.glide.load.b.i strategy) {
    return diskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e b(@NonNull com.bumptech.glide.load.g transformation) {
    return transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e b(@NonNull Class resourceClass) {
    return decodeType(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e b(boolean value) {
    return useAnimation(value);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e b(@DrawableRes int resourceId) {
    // b(int) sets the placeholder and c(int) the error drawable, both as resource ids.
    return placeholder(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e c(@DrawableRes int resourceId) {
    return error(resourceId);
  }

  @Override
  @CheckResult
  public Object clone() throws CloneNotSupportedException {
    // Declares CloneNotSupportedException but only returns cloneOptions(), which calls the
    // superclass b().
    return cloneOptions();
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e f() {
    return fitCenterCopy();
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e g() {
    return centerInsideCopy();
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e h() {
    return circleCropCopy();
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e i() {
    return dontTransformCopy();
  }

  @Override
  @NonNull
  public com.bumptech.glide.e.e j() {
    return optionalCopy();
  }

  @Override
  @NonNull
  public com.bumptech.glide.e.e k() {
    return noTransformCopy();
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.e.e e() {
    return centerCropCopy();
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // Like every named method below, casts the superclass result and expects an instance of this
    // class; any other type would throw ClassCastException.
    return (GlideRequestOptions) super.a(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestOptions) super.a(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.b.i strategy) {
    return (GlideRequestOptions) super.b(strategy);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions priority(@NonNull com.bumptech.glide.i priority) {
    return (GlideRequestOptions) super.a(priority);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions placeholder(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.b(resourceId);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions error(@DrawableRes int resourceId) {
    return (GlideRequestOptions) super.c(resourceId);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions useAnimation(boolean useAnimationPool) {
    // Its parameter is named useAnimationPool; it forwards to the superclass b(boolean).
    return (GlideRequestOptions) super.b(useAnimationPool);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions overrideSize(int width, int height) {
    // Width comes before height, matching a(int, int).
    return (GlideRequestOptions) super.a(width, height);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions transform(@NonNull com.bumptech.glide.load.g transformation) {
    return (GlideRequestOptions) super.b(transformation);
  }

  @CheckResult
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.b();
  }
  
  @CheckResult
  @NonNull
  public final <T> GlideRequestOptions setOptionValue(@NonNull com.bumptech.glide.load.h<T> option, @NonNull T value) {
      return (GlideRequestOptions) super.a(option, value);
  }
  
  /**
   * Accepts Class<?>, and b(Class) forwards raw classes here.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions decodeType(@NonNull Class<?> decodeType) {
      return (GlideRequestOptions) super.b(decodeType);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.d.a.j downsampleStrategy) {
      return (GlideRequestOptions) super.a(downsampleStrategy);
  }

  /**
   * The methods ending in Copy map to the superclass's no-argument methods: centerCrop to e,
   * fitCenter to f, centerInside to g, circleCrop to h, dontTransform to i, optional to j and
   * noTransform to k.
   */
  @CheckResult
  @NonNull
  public final  GlideRequestOptions centerCropCopy() {
      return (GlideRequestOptions) super.e();
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions fitCenterCopy() {
      return (GlideRequestOptions) super.f();
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions centerInsideCopy() {
      return (GlideRequestOptions) super.g();
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions bitmapTransform(@NonNull com.bumptech.glide.load.l<Bitmap> transformation) {
      return (GlideRequestOptions) super.a(transformation);
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions circleCropCopy() {
      return (GlideRequestOptions) super.h();
  }

  @CheckResult
  @NonNull
  public final  GlideRequestOptions dontTransformCopy() {
      return (GlideRequestOptions) super.i();
  }
  
  @CheckResult
  @NonNull
  public final  GlideRequestOptions apply(@NonNull com.bumptech.glide.e.e requestOptions) {
      return (GlideRequestOptions) super.a(requestOptions);
  }
  
  @NonNull
  public final GlideRequestOptions optionalCopy() {
    return (GlideRequestOptions) super.j();
  }
  
  @NonNull
  public final  GlideRequestOptions noTransformCopy() {
      return (GlideRequestOptions) super.k();
  }
}
