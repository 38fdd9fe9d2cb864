package app.resource;

import android.content.Context;

import b2.v_2;

import com.bumptech.glide.load.m_2;

import java.security.MessageDigest;

public final class PassThroughTransformation<T> implements m_2<T> {
    private static final m_2<?> instance = new PassThroughTransformation<>();

    private PassThroughTransformation() { }

    @Override
    public v_2<T> a(Context context, v_2<T> resource,
                                     int outWidth, int outHeight) {
        // Returns the same resource unchanged, whatever output width and height are asked for.
        return resource;
    }

    @Override
    public void b(MessageDigest messageDigest) {

    }

    @SuppressWarnings("unchecked")
    public static <T> PassThroughTransformation<T> getInstance() {
        // One shared instance serves every T. Generics are erased and the class keeps no T-typed
        // state, so the unchecked cast cannot fail at runtime.
        return (PassThroughTransformation<T>) instance;
    }
}
