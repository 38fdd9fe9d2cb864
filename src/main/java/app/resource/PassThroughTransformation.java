/*
 * A Glide Transformation that leaves every resource untouched, shared as a single instance across
 * all type parameters. transform returns the resource it is given, and updateDiskCacheKey writes
 * no bytes into the digest, so applying it changes neither the image nor the cache key.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class PassThroughTransformation<T> implements Transformation<T> {
    private static final Transformation<?> instance = new PassThroughTransformation<>();

    private PassThroughTransformation() { }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource,
                                     int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    @SuppressWarnings("unchecked")
    public static <T> PassThroughTransformation<T> getInstance() {
        // The unchecked cast works for any T because the instance holds no state tied to T and
        // returns whatever resource it receives.
        return (PassThroughTransformation<T>) instance;
    }
}
