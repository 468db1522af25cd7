/*
 * Renders the current activity's windows into one downscaled, reused bitmap for session recording,
 * masking sensitive areas along the way. captureActivity optionally waits for a WebView check,
 * then calls drawRootsToBitmap, which picks a scale, reuses the shared cached bitmap, tries a
 * direct Flutter surface copy and otherwise draws each root window by PixelCopy or View.draw. Over
 * each window it paints masks for secure windows, WebViews, touch views and leftover highlight
 * rectangles, then adds keyboard and timestamp overlays. Static fields hold state shared across
 * captures: cached bitmaps, the computed keyboard threshold, keyboard and text watcher flags,
 * registered surface views and the mask rectangles carried over.
 */
package ic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import common.CurrencyCodes;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.server.model.response.VideoQuality;

/**
 * Stateless entry points plus static shared state; concurrent captures would share and overwrite
 * the same cached bitmaps and lists.
 */
public final class BitmapCapture {
    /**
     * Pixel height above which the obscured screen area counts as a keyboard; 0 means not yet
     * computed, and it is filled once from the display density.
     */
    public static final AtomicInteger keyboardThreshold = new AtomicInteger(0);
    /**
     * Output bitmap reused by every capture and returned to callers, so each new capture
     * overwrites what an earlier caller received.
     */
    public static Bitmap cachedMainBitmap = null;
    /**
     * Scratch target for per-window PixelCopy; it is erased to transparent after each use so the
     * next window starts blank.
     */
    public static Bitmap cachedPixelCopyBitmap = null;
    /**
     * One shared listener instance, attached to EditTexts when the keyboard appears.
     */
    public static final InputReporter textWatcher = new InputReporter();
    /**
     * True while the keyboard is seen as shown and watchers have been attached; it switches the
     * injection logic between attach and reset.
     */
    public static final AtomicBoolean textWatcherInjected = new AtomicBoolean(false);
    /**
     * Keyboard visibility as seen by the most recent capture that reached the keyboard check.
     */
    public static final AtomicBoolean keyboardShown = new AtomicBoolean(false);
    /**
     * Surface views registered for explicit copying; entries that are detached, hidden or from
     * another activity are pruned during drawing.
     */
    public static final List<SurfaceView> userSurfaceViews = Collections.synchronizedList(new ArrayList<SurfaceView>());
    /**
     * Mask rectangles kept from the previous root when keepMaskedRects is on, painted again on the
     * next root drawn.
     */
    public static final List<Rect> highlightRects = Collections.synchronizedList(new ArrayList<Rect>());

    /**
     * Falls back to the tracked current activity when none is passed and returns null if there is
     * none. Drawing errors are logged, not thrown, so a failed capture can still return the partly
     * drawn cached bitmap.
     */
    public static Bitmap captureActivity(ArrayList<PopupLayout> roots, Activity activity, boolean isCheckInputMethod, boolean isWithCurrentTime, VideoQuality videoQuality, boolean screenshotDimmingViews) {
        if (activity == null) {
            activity = ActivityTracker.getCurrentActivity();
            if (activity == null) return null;
        }
        Activity finalActivity = activity;
        // One-element array, so drawRootsToBitmap can hand back the bitmap through a parameter.
        Bitmap[] bitmap = new Bitmap[]{null};

        WebView webview = WebViewMasker.getWebView(finalActivity);
        if (webview != null) {
            try {
                // A fresh latch per capture; the await below has no timeout, so the calling thread
                // stays blocked until something counts this latch down.
                WebViewMasker.hideLatch = new CountDownLatch(1);
                // The checker is posted to the main looper rather than run here, because it
                // touches the WebView.
                new Handler(SessionRecorder.getApplicationContext().getMainLooper()).post(new WebViewLoadChecker(webview));
                WebViewMasker.hideLatch.await();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        try {
            drawRootsToBitmap(roots, finalActivity, bitmap, videoQuality, isCheckInputMethod, isWithCurrentTime, screenshotDimmingViews);
        } catch (Throwable tw) {
            Logger2.logThrowable("ScreenshotUtils", tw);
        }
        return bitmap[0];
    }

    /**
     * Maps each live tracked view in the same window as the root to a mask rectangle in window
     * coordinates. Views that were collected, are hidden, are detached or belong to another window
     * are skipped. Each rectangle is shifted by the root's scroll offset and grown by maskPadding
     * on every side. For example, (10,20,110,70) with padding 4 becomes (6,16,114,74).
     */
    public static ArrayList<Rect> getViewRects(ArrayList<WeakReference<View>> views, PopupLayout root) {
        final ArrayList<Rect> rects = new ArrayList<>();
        final Rect visibleFrame = new Rect();

        final View rootView = root.view;
        // The visible display frame is used only to compare against the root bounds below.
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int scrollY = 0;
        try {
            // mRootScrollY is read by reflection when the root view's class has it; any failure
            // leaves scrollY at 0.
            Field scrollYField = ReflectionUtils.findField(rootView.getClass(), "mRootScrollY");
            if (scrollYField != null) {
                scrollYField.setAccessible(true);
                Object value = scrollYField.get(rootView);
                if (value instanceof Integer) {
                    scrollY = (int) value;
                }
            }
        } catch (Exception ignore) {
        }

        for (WeakReference<View> viewRef : views) {
            final View view = viewRef.get();
            if (view == null) continue;

            Rect itemRect = null;
            // When either window id is null the view is still accepted, so only a known, different
            // window excludes it.
            if (view.isShown() && view.isAttachedToWindow() && (view.getWindowId() == null || rootView.getWindowId() == null || view.getWindowId().equals(rootView.getWindowId()))) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                itemRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

                if (Math.max(root.bounds.top - visibleFrame.top, root.bounds.bottom - visibleFrame.bottom) > 100) {
                    itemRect.bottom = location[1] + itemRect.height();
                    itemRect.top = location[1];
                }
                // Applying the root scroll keeps the mask aligned with content that the window has
                // scrolled.
                itemRect.top += scrollY;
                itemRect.bottom += scrollY;
                int padding = SessionRecorder.instance.settings.maskPadding;
                if (padding > 0) {
                    itemRect.top -= padding;
                    itemRect.bottom += padding;
                    itemRect.left -= padding;
                    itemRect.right += padding;
                }
            }
            if (itemRect != null) {
                rects.add(itemRect);
            }
        }

        return rects;
    }

    @SuppressLint("NewApi")
    public static void drawUserSurfaceViews(Activity activity, Canvas canvas) {
        ArrayList<SurfaceView> deadSurfaceViews = new ArrayList<>();
        // A copy is iterated; the synchronized list copies itself under its lock.
        for (SurfaceView surfaceView : new ArrayList<>(userSurfaceViews)) {
            // Identity comparison with the activity limits drawing to surface views created with
            // this exact activity as their context.
            boolean isAlive = surfaceView.isAttachedToWindow() && surfaceView.getContext() == activity && surfaceView.getVisibility() == View.VISIBLE;
            if (!isAlive) {
                deadSurfaceViews.add(surfaceView);
                continue;
            }
            try {
                // A new full-size bitmap is allocated per surface view per capture.
                Bitmap surfaceBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                final AtomicBoolean bitmapTaked = new AtomicBoolean(false);
                // The generation id changes when the bitmap's pixels change; comparing it with
                // this value is how a finished copy is detected.
                int oldVal = surfaceBitmap.getGenerationId();
                final CountDownLatch latch = new CountDownLatch(1);
                PixelCopy.request(surfaceView, surfaceBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public final void onPixelCopyFinished(int copyResult) {
                        bitmapTaked.set(true);
                        latch.countDown();
                    }
                }, new Handler(Looper.getMainLooper()));

                // Wait for PixelCopy result or for screenshot bitmap changed
                if (surfaceBitmap.getGenerationId() > oldVal) {
                    bitmapTaked.set(true);
                } else {
                    // Waits at most 50 ms. Whatever the callback reported, the copy counts as
                    // taken only if the generation id has changed, so a callback without new
                    // pixels is treated as a failure.
                    latch.await(50, TimeUnit.MILLISECONDS);
                    if (surfaceBitmap.getGenerationId() == oldVal) {
                        bitmapTaked.set(false);
                    }
                }
                if (bitmapTaked.get()) {
                    drawViewWithOcclusion(surfaceView, surfaceBitmap, canvas);
                } else {
                    Logger2.logDebug("ScreenshotUtils", "drawUserDefinedSurfaceViews, bitmapTaked is " + bitmapTaked.get());
                }
            } catch (Exception e) {
                Logger2.logWarning("ScreenshotUtils", "Unable to draw user defined surface view!");
            }
        }
        if (userSurfaceViews.removeAll(deadSurfaceViews)) {
            Logger2.logDebug("ScreenshotUtils", "released " + deadSurfaceViews.size() + " user defined surface views");
        }
    }

    /**
     * Clears from the bitmap every region where another child of each ancestor overlaps the view,
     * walking up the parent chain, and then draws the result onto the output at the view's global
     * visible position. Siblings are cleared regardless of their drawing order.
     */
    public static void drawViewWithOcclusion(View view, Bitmap bitmap, Canvas output) {
        Rect bounds = new Rect();
        Point offset = new Point();
        // The offset converts global coordinates into the view's local coordinates, which match
        // the bitmap's pixels.
        view.getGlobalVisibleRect(bounds, offset);
        Canvas currentCanvas = new Canvas(bitmap);
        while (true) {
            ViewParent grandparent = view.getParent();
            if (grandparent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) grandparent;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    // The loop stops at the first parent that is not a ViewGroup, such as the view
                    // root, and only then draws the bitmap.
                    View child = vg.getChildAt(i);
                    if (child != view) {
                        Rect overlappingBounds = new Rect();
                        child.getGlobalVisibleRect(overlappingBounds);
                        overlappingBounds.left -= offset.x;
                        overlappingBounds.right -= offset.x;
                        overlappingBounds.top -= offset.y;
                        overlappingBounds.bottom -= offset.y;

                        // The global visible bounds are shifted the same way before intersecting.
                        Rect intersection = new Rect(bounds);
                        intersection.offset(-offset.x, -offset.y);
                        if (intersection.intersect(overlappingBounds)) {
                            // Clear the parts of the surface covered by sibling views
                            if (PaintCache.clearPaint == null) {
                                PaintCache.clearPaint = new Paint();
                                PaintCache.clearPaint.setStyle(Paint.Style.FILL);
                                PaintCache.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            // CLEAR mode makes the covered pixels fully transparent, so whatever
                            // is under the surface on the output canvas shows through.
                            currentCanvas.drawRect(intersection, PaintCache.clearPaint);
                        }
                    }
                }
                // The same view's bounds and offset stay in use; only the level whose siblings are
                // checked moves up.
                view = vg;
            } else {
                output.drawBitmap(bitmap, bounds.left, bounds.top, null);
                return;
            }
        }
    }

    /**
     * Same as captureActivity, but any throwable that escapes is logged and turned into a null
     * result.
     */
    public static Bitmap captureActivitySafe(ArrayList<PopupLayout> roots, Activity activity, boolean isCheckInputMethod, boolean isWithCurrentTime, VideoQuality videoQuality, boolean screenshotDimmingViews) {
        try {
            return captureActivity(roots, activity, isCheckInputMethod, isWithCurrentTime, videoQuality, screenshotDimmingViews);
        } catch (Throwable err) {
            Logger2.logErrorTagged("ScreenshotUtils", "Unable to take screenshot to bitmap of activity " + err.getMessage());
            return null;
        }
    }

    /**
     * Draws the given root windows, or the activity's own roots when the list is null or empty,
     * into the shared cached bitmap and stores it in outBitmap[0]. If a Flutter surface copy
     * succeeds, nothing else is drawn, including masks and overlays. Otherwise it checks the
     * keyboard, draws each root with masks, then adds the keyboard and time overlays.
     */
    public static void drawRootsToBitmap(List<PopupLayout> views, Activity activity, Bitmap[] outBitmap, VideoQuality videoQuality, boolean isCheckInputMethod, boolean isWithCurrentTime, boolean applyDimeOverlay) {
        if (activity == null) return;

        List<PopupLayout> roots;
        if (views != null && !views.isEmpty()) {
            roots = views;
        } else {
            roots = ViewHierarchy.getRootViews(activity);
        }
        // The output size covers the right and bottom edges of every root; roots starting past the
        // origin still leave the area before them in the bitmap.
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;
        for (PopupLayout window : roots) {
            Rect bounds = window.bounds;
            if (bounds.right > maxRight) {
                maxRight = bounds.right;
            }
            if (bounds.bottom > maxBottom) {
                maxBottom = bounds.bottom;
            }
        }
        // The scale divides the size down but never so far that the width drops below about 250
        // px. For example, maxRight 1080 with quality 2 gives min(4.32, 2) = 2 and 540 px; quality
        // 5 gives 4.32 and about 250 px.
        float bitmapScaleFactor = Math.min(maxRight * 1.f / 250, videoQuality.getValue());
        final int width = (int) (maxRight / bitmapScaleFactor);
        final int height = (int) (maxBottom / bitmapScaleFactor);
        // All-zero bounds make the scale 0 and the division NaN, which casts to 0, so the method
        // returns here without touching the bitmap.
        if (width == 0 || height == 0) return;

        if (cachedMainBitmap == null) {
            cachedMainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else if (cachedMainBitmap.getWidth() != width || cachedMainBitmap.getHeight() != height) {
            try {
                // reconfigure reuses the existing allocation and throws when the new size needs
                // more memory than it has; the catch then allocates a fresh bitmap.
                cachedMainBitmap.reconfigure(width, height, cachedMainBitmap.getConfig());
            } catch (Exception e) {
                cachedMainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Logger2.logErrorDetailed("ScreenshotUtils", "bitmapCachedMain.reconfigure error! Create new bitmap.", e);
            }
        }

        outBitmap[0] = cachedMainBitmap;
        boolean flutterScreenLogicApplied = false;

        try {
            // The Flutter class is looked up by name, so this branch runs only when that class is
            // present at runtime.
            Class<?> flutterSurfaceView = ReflectionUtils.classForName("io.flutter.embedding.android.FlutterSurfaceView");
            if (flutterSurfaceView != null) {
                View flutterView = ViewHierarchy.findViewByClass(((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0), flutterSurfaceView);
                if (flutterView != null) {
                    int snapshot = cachedMainBitmap.getGenerationId();
                    CountDownLatch pixelLatch = new CountDownLatch(1);
                    // The copy goes straight into the scaled main bitmap; PixelCopy scales the
                    // source to the destination size.
                    PixelCopy.request((SurfaceView) flutterView, cachedMainBitmap, new ScreenshotLatchListener(pixelLatch), new Handler(Looper.getMainLooper()));
                    if (cachedMainBitmap.getGenerationId() > snapshot) {
                        flutterScreenLogicApplied = true;
                    } else {
                        // A copy counts as applied if pixels changed right away or within 50 ms;
                        // otherwise the regular window drawing below runs.
                        pixelLatch.await(50, TimeUnit.MILLISECONDS);
                        if (cachedMainBitmap.getGenerationId() != snapshot) {
                            flutterScreenLogicApplied = true;
                        } else {
                            flutterScreenLogicApplied = false;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        if (!flutterScreenLogicApplied) {
            // Unless the input method check runs and finds a keyboard, this default-constructed
            // info is what the later keyboard logic uses.
            KeyboardInfo keyboardInfo = new KeyboardInfo();
            if (isCheckInputMethod) {
                AtomicInteger keyboardThresholdVal = keyboardThreshold;
                if (keyboardThresholdVal.get() == 0) {
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                    int densityDpi = displayMetrics.densityDpi;
                    int density = DisplayMetrics.DENSITY_DEFAULT;
                    // Density bucket times 100, so the threshold scales with the screen: 480 dpi
                    // gives 480 / 160 × 100 = 300 px.
                    float ratio = (float) densityDpi / (float) density * 100;
                    keyboardThresholdVal.set(Math.round(ratio));
                }

                View contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                if (contentView != null) {
                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    View root = contentView.getRootView();
                    int screenHeight = root.getHeight();
                    // The keyboard height is estimated as the root height minus the visible frame
                    // height, e.g. 2340 − 1500 = 840, which exceeds a 300 threshold and marks the
                    // keyboard visible.
                    int keyboardHeight = screenHeight - r.height();
                    int threshold = keyboardThresholdVal.get();
                    if (keyboardHeight > threshold) {
                        keyboardInfo = new KeyboardInfo(keyboardHeight, screenHeight, root.getWidth());
                    }
                }
            }
            boolean keyboardVisible = keyboardInfo.isVisible;
            boolean currentState = textWatcherInjected.get();
            try {
                // Watchers are attached only when the keyboard first appears. On hide, only the
                // flag is reset and the listeners stay attached. The remove-before-add below
                // keeps a later show from adding a duplicate listener.
                if (keyboardVisible && !currentState) {
                    textWatcherInjected.set(true);
                    View contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                    if (contentView != null) {
                        ArrayList<View> allEditTexts = new ArrayList<>();
                        if (EditText.class.isInstance(contentView)) {
                            allEditTexts.add(contentView);
                        } else if (contentView instanceof ViewGroup) {
                            ViewGroup vg = (ViewGroup) contentView;
                            int vc = vg.getChildCount();
                            for (int i = 0; i < vc; i++) {
                                // findViewByClass returns one view, so at most one EditText is
                                // collected from each direct child of the content view.
                                View editText = ViewHierarchy.findViewByClass(vg.getChildAt(i), EditText.class);
                                if (editText != null) {
                                    allEditTexts.add(editText);
                                }
                            }
                        }
                        for (View editText : allEditTexts) {
                            EditText writable = (EditText) editText;
                            writable.removeTextChangedListener(textWatcher);
                            writable.addTextChangedListener(textWatcher);
                        }
                    }
                    Logger2.logDebug("ScreenshotUtils", "Text watcher injected");
                }
                else if (!keyboardVisible && currentState) {
                    textWatcherInjected.set(false);
                    Logger2.logDebug("ScreenshotUtils", "Release text watcher");
                }
            } catch (Exception e) {
                Logger2.logErrorDetailed("ScreenshotUtils", "error in getKeyboardInfo!", e);
            }
            // Recorded on every capture that reaches this point, whether or not the injection
            // branch changed state.
            keyboardShown.set(keyboardVisible);

            // Counts roots so that WebViewMasker.drawMasks can tell the first root apart from the
            // rest.
            int i = 0;
            for (PopupLayout root : roots) {
                boolean shouldDim = false;
                if (applyDimeOverlay) {
                    // The window is taken from the root view's mWindow field, or from this$0 when
                    // that is absent; roots without either are never treated as secure.
                    Object rootWindow = ReflectionUtils.getFieldValue("mWindow", root.view);
                    if (rootWindow == null) {
                        rootWindow = ReflectionUtils.getFieldValue("this$0", root.view);
                    }
                    if (rootWindow instanceof Window) {
                        shouldDim = (((Window) rootWindow).getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE;
                    }
                }
                try {
                    WindowManager.LayoutParams attrs = root.layoutParams;
                    Rect bounds = root.bounds;
                    View view = root.view;
                    // The dim is drawn over everything already in the bitmap before this root, and
                    // without the root's translation; dimAmount 0.6 gives alpha 153 of black.
                    if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                        Canvas outputCanvas = new Canvas(outBitmap[0]);
                        int alpha = (int) (root.layoutParams.dimAmount * 255);
                        outputCanvas.drawARGB(alpha, 0, 0, 0);
                    }
                    boolean useFallbackToDraw = true;
                    int[] position = new int[2];
                    view.getLocationInWindow(position);
                    Canvas currentCanvas = new Canvas(outBitmap[0]);
                    // After translating to the root's top-left plus its in-window top offset and
                    // then scaling, the root can draw in its own unscaled coordinates.
                    currentCanvas.translate(bounds.left / bitmapScaleFactor, (bounds.top + position[1]) / bitmapScaleFactor);
                    currentCanvas.scale( 1.f / bitmapScaleFactor, 1.f / bitmapScaleFactor);
                    if (shouldDim) {
                        // Secure windows are covered instead of drawn
                        float x1 = position[0] + view.getWidth();
                        float y1 = position[1] + view.getHeight();
                        currentCanvas.drawRect(x1, y1, position[0], position[1], PaintCache.getFillPaint());
                    } else {
                        // A copy of the touch view list is taken before computing the rectangles.
                        ArrayList<Rect> viewRectangles = getViewRects(new ArrayList<>(SessionRecorder.touchViews), root);
                        boolean optimizeDrawingByRectangles = SessionRecorder.instance.settings.optimizeDrawingByRectangles;
                        Drawable background = view.getBackground();
                        if (background != null) {
                            // The background is drawn even when PixelCopy succeeds later and draws
                            // over it.
                            background.draw(currentCanvas);
                        }
                        if (!optimizeDrawingByRectangles) {
                            Window window = (Window) ReflectionUtils.getFieldValue("mWindow", view);
                            if (window != null) {
                                try {
                                    int wSize = view.getMeasuredWidth();
                                    int hSize = view.getMeasuredHeight();
                                    // Unmeasured views fall back to the root's right and bottom
                                    // bounds as the copy size.
                                    if (wSize == 0 || hSize == 0) {
                                        wSize = bounds.right;
                                        hSize = bounds.bottom;
                                    }
                                    if (cachedPixelCopyBitmap == null) {
                                        cachedPixelCopyBitmap = Bitmap.createBitmap(wSize, hSize, Bitmap.Config.ARGB_8888, true);
                                    } else if (cachedPixelCopyBitmap.getWidth() != wSize || cachedPixelCopyBitmap.getHeight() != hSize) {
                                        try {
                                            // The resize uses the main bitmap's config; on failure
                                            // a new ARGB_8888 bitmap replaces the cached one.
                                            cachedPixelCopyBitmap.reconfigure(wSize, hSize, cachedMainBitmap.getConfig());
                                        } catch (Exception e) {
                                            cachedPixelCopyBitmap = Bitmap.createBitmap(wSize, hSize, Bitmap.Config.ARGB_8888);
                                            Logger2.logErrorDetailed("ScreenshotUtils", "bitmapCachedPixelCopy.reconfigure error! Create new bitmap.", e);
                                        }
                                    }
                                    int oldValue = cachedPixelCopyBitmap.getGenerationId();
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    PixelCopy.request(window, cachedPixelCopyBitmap, new ScreenCaptureLatchListener(latch), new Handler(Looper.getMainLooper()));
                                    // Success means only that the generation id changed, either
                                    // right away or within the 50 ms wait; the listener's result
                                    // is not read here.
                                    if (cachedPixelCopyBitmap.getGenerationId() > oldValue) {
                                        useFallbackToDraw = false;
                                    } else {
                                        latch.await(50, TimeUnit.MILLISECONDS);
                                        if (cachedPixelCopyBitmap.getGenerationId() == oldValue) {
                                        } else {
                                            useFallbackToDraw = false;
                                        }
                                    }
                                    if (!useFallbackToDraw) {
                                        // The copy is drawn at the canvas origin, which the
                                        // translation and scale above already place at the root's
                                        // position.
                                        currentCanvas.drawBitmap(cachedPixelCopyBitmap, 0, 0, null);
                                    }
                                    cachedPixelCopyBitmap.eraseColor(Color.TRANSPARENT);
                                } catch (Exception e) {
                                    useFallbackToDraw = true;
                                }
                            }
                        }
                        // Fallback drawing is done only in compat mode
                        if (useFallbackToDraw) {
                            // Turning compat drawing off leaves a root with no successful copy
                            // showing only its background and the masks.
                            useFallbackToDraw = SessionRecorder.instance.settings.compatDrawEnabled;
                        }
                        if (useFallbackToDraw) {
                            try {
                                view.draw(currentCanvas);
                            } catch (Exception e) {
                                Logger2.logErrorTagged("ScreenshotUtils", "View.draw in compat logic error! Msg: " + e.getMessage());
                            }
                        }
                        // Masks are painted after the content so they cover it; the order below is
                        // WebView areas, touch views, then rectangles kept from the previous root.
                        WebViewMasker.drawMasks(activity, i == 0, position, currentCanvas);
                        for (Rect touchedRect : viewRectangles) {
                            currentCanvas.drawRect(touchedRect, PaintCache.getFillPaint());
                        }
                        for (Rect touchedRect : highlightRects) {
                            currentCanvas.drawRect(touchedRect, PaintCache.getFillPaint());
                        }
                        // The list is emptied and then refilled with this root's rectangles, so
                        // masks found for one root are painted again on the next root, or on the
                        // first root of the next capture.
                        highlightRects.clear();
                        if (SessionRecorder.instance.settings.keepMaskedRects) {
                            highlightRects.addAll(viewRectangles);
                        }
                        if (useFallbackToDraw) {
                            // The map snapshot overlay is added only when View.draw was used,
                            // since a pixel copy already contains what is on screen.
                            MapSnapshotCapture.drawSnapshotOverlay(view, currentCanvas);
                        }
                        try {
                            MapSnapshotCapture.drawYandexMap(activity, currentCanvas);
                        } catch (Exception e) {
                            Logger2.logErrorDetailed("MapsService", "drawYandexMap error!", e);
                        }
                        // Surface views are drawn through this root's transformed canvas, and this
                        // happens once for each non-secure root.
                        drawUserSurfaceViews(activity, currentCanvas);
                    }
                } catch (Throwable err) {
                    Logger2.logErrorDetailed("ScreenshotUtils", "DrawRootsToBitmapError!", err);
                }
                i++;
            }
            // The keyboard area is painted black with a label instead of showing its contents; the
            // canvas is scaled but not translated, so screen coordinates are used.
            if (keyboardVisible) {
                Canvas canvas = new Canvas(outBitmap[0]);
                float scaleFactor = 1.f / bitmapScaleFactor;
                canvas.scale(scaleFactor, scaleFactor);

                float top = keyboardInfo.screenHeight - keyboardInfo.keyboardHeight;
                float right = keyboardInfo.screenWidth;
                float bottom = keyboardInfo.screenHeight;
                if (PaintCache.keyboardBackgroundPaint == null) {
                    PaintCache.keyboardBackgroundPaint = new Paint();
                    PaintCache.keyboardBackgroundPaint.setStyle(Paint.Style.FILL);
                    PaintCache.keyboardBackgroundPaint.setColor(Color.BLACK);
                }
                canvas.drawRect(0f, top, right, bottom, PaintCache.keyboardBackgroundPaint);

                // The label sits left of center and at five sixths of the height: width 1080 and
                // height 2340 give x 440 and y 1950.
                float x = (keyboardInfo.screenWidth / 2) - 100;
                float y = keyboardInfo.screenHeight - (keyboardInfo.screenHeight / 6);
                if (PaintCache.keyboardTextPaint == null) {
                    PaintCache.keyboardTextPaint = new Paint();
                    PaintCache.keyboardTextPaint.setStyle(Paint.Style.FILL);
                    PaintCache.keyboardTextPaint.setColor(Color.WHITE);
                    PaintCache.keyboardTextPaint.setTextSize(50);
                }
                canvas.drawText("Keyboard", x, y, PaintCache.keyboardTextPaint);
            }

            // The time band spans the system display width at a height of 50 px and is drawn last,
            // over everything else.
            if (isWithCurrentTime) {
                Canvas canvas = new Canvas(outBitmap[0]);
                float scaleFactor = 1.f / bitmapScaleFactor;
                canvas.scale(scaleFactor, scaleFactor);
                // Задаем фон серого цвета с непрозрачностью около 60%
                Paint backgroundPaint = new Paint();
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setColor(Color.GRAY);
                // An alpha of 150 out of 255 is about 59% opacity.
                backgroundPaint.setAlpha(150);  // Непрозрачность около 60%
                canvas.drawRect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, 50, backgroundPaint);
                // Задаем цвет текста
                Paint textPaint = new Paint();
                textPaint.setColor(Color.WHITE);  // Цвет текста
                textPaint.setTextSize(40);  // Размер текста

                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
                String currentTime = sdf.format(new Date(CurrencyCodes.currentTimeMillis()));
                // Starting 250 px left of center roughly centers the text: a width of 1080 gives x
                // = 290.
                float x = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - 250;  // Центрирование текста
                float y = 40;  // Позиция текста по вертикали
                canvas.drawText(currentTime, x, y, textPaint);

            }

        }
    }
}
