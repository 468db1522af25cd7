// Stand-in for the uCrop image-cropping library: it has no crop screen, so start() completes at
// once, writing the whole source image to the destination as the crop result. The options are kept.
package com.yalantis.ucrop;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the whole source image to the destination in place of a crop; the options are kept but
 * never used.
 */
public final class UCrop {
    private final Uri source;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    /**
     * uCrop opens a crop activity and returns a result; this copies synchronously and delivers no
     * result.
     */
    public void start(Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = activity.getContentResolver().openOutputStream(destination)) {
            if (in == null || out == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.w("UCrop", "crop of " + source + " failed", e);
        }
    }

    public static final class Options {
        private boolean showCropGrid = true;
        private int statusBarColor;
        private int toolbarColor;
        private int toolbarWidgetColor;
        private int rootViewBackgroundColor;
        private int activeControlsWidgetColor;

        public void setShowCropGrid(boolean show) {
            showCropGrid = show;
        }

        public void setStatusBarColor(int color) {
            statusBarColor = color;
        }

        public void setToolbarColor(int color) {
            toolbarColor = color;
        }

        public void setToolbarWidgetColor(int color) {
            toolbarWidgetColor = color;
        }

        public void setRootViewBackgroundColor(int color) {
            rootViewBackgroundColor = color;
        }

        public void setActiveControlsWidgetColor(int color) {
            activeControlsWidgetColor = color;
        }
    }
}
