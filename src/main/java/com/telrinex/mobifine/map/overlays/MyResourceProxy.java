/*
 * Supplies osmdroid with map strings and images, preferring the app's own resources and falling
 * back to the osmdroid defaults when a lookup throws. Strings are matched by name and images are
 * replaced outright.
 */
package com.telrinex.mobifine.map.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.telrinex.mobifine.R;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

import java.lang.reflect.Field;

public class MyResourceProxy extends DefaultResourceProxyImpl {

    private final Resources mResources;

    public MyResourceProxy(final Context pContext) {
        super(pContext);
        mResources = pContext.getResources();
    }

    @Override
    public String getString(final ResourceProxy.string pResId) {
        // Look up an app string with the same name, else fall back to the default
        try {
            // The enum constant's name is used as the field name in R.string, so a missing app
            // string throws NoSuchFieldException and falls through to the default.
            Field field = R.string.class.getDeclaredField(pResId.name());
            int id = field.getInt(null);
            return mResources.getString(id);
        } catch (Exception e) {
            return super.getString(pResId);
        }
    }

    @Override
    public Bitmap getBitmap(final ResourceProxy.bitmap pResId) {
        try {
            // Every requested bitmap gets the same person image; pResId only matters in the
            // fallback.
            return BitmapFactory.decodeResource(mResources, R.drawable.person);
        } catch (Exception e) {
            return super.getBitmap(pResId);
        }
    }

    @Override
    public Drawable getDrawable(final ResourceProxy.bitmap pResId) {
        try {
            // Like getBitmap, this ignores pResId unless the lookup throws.
            return mResources.getDrawable(R.drawable.person);
        } catch (Exception e) {
            return super.getDrawable(pResId);
        }
    }

}
