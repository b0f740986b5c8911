/*
 * Sets up the image-loading module: the builder gets a 10 MB size object and a factory for a
 * "cache" folder under FileUtils.getStorageRoot, and String models are registered to load
 * InputStream through WidthUrlLoader.Factory.
 */
package com.zenvator.widget;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.b.a_2;
import com.bumptech.glide.load.b.b.e;
import com.bumptech.glide.load.b.b.g;
import com.zenvator.image.FileUtils;

import java.io.File;
import java.io.InputStream;

public final class CustomAppGlideModule extends com.bumptech.glide.c.a_2 {

    @Override
    public void a(final Context context, f_2 builder) {
        //设置默认的缓存
        builder.a(new g(10 * 1024 * 1024L));

        builder.a(new a_2.a_3() {
            @Override
            public a_2 a() {
                // The folder is created only when the factory's method runs, and it reuses the
                // same 10 MB limit.
                File cacheDir = new File(FileUtils.getStorageRoot(context), "cache");
                cacheDir.mkdirs();
                return e.a(cacheDir, 10 * 1024 * 1024L);
            }
        });
    }

    @Override
    public void a(Context context, e_2 glide, j registry) {
        registry.a(String.class, InputStream.class,  new WidthUrlLoader.Factory());
    }

    @Override
    public boolean c() {
        return false;
    }
}
