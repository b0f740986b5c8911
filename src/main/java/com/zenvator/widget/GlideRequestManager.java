/*
 * Subclass of Glide's l whose request builders are GlideRequestBuilder instances and which hands
 * options to its superclass only as GlideRequestOptions. a(Class) and f() forward to asType and
 * asBitmap.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.e_2;

public class GlideRequestManager extends com.bumptech.glide.l {

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.k a(@NonNull Class resourceClass) {
    return asType(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public com.bumptech.glide.k f() {
    return asBitmap();
  }

  public GlideRequestManager(@NonNull e_2 glide, @NonNull com.bumptech.glide.manager.h lifecycle,
	      @NonNull com.bumptech.glide.manager.l treeNode, @NonNull Context context) {
	    super(glide, lifecycle, treeNode, context);
	  }

  @CheckResult
  @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
    // Passes the inherited fields a and b through, together with this manager and the resource
    // class.
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Bitmap> asBitmap() {
    return (GlideRequestBuilder<Bitmap>) super.f();
  }
  
  // Wraps foreign options so that only GlideRequestOptions are stored
  @Override
  protected void a(@NonNull com.bumptech.glide.e.e options) {
    // A plain e is applied onto a new GlideRequestOptions before reaching the superclass, while
    // GlideRequestOptions instances pass through as they are.
    if (options instanceof GlideRequestOptions)
      super.a(options);
    else super.a(new GlideRequestOptions().apply(options));
  }
}
