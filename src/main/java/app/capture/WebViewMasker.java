/*
 * Hides sensitive parts of one tracked WebView in drawn frames. injectScript runs JavaScript that
 * finds matching elements and reports their rectangles to MaskJsBridge.hideViews, which scales
 * them and stores them in pendingMasks. drawMasks paints filled rectangles over those regions and
 * copies each into activeMasks with the draw time. It keeps drawing remembered masks for up to
 * timeoutMillis, so they survive gaps between script results. All state is static, so every caller
 * shares one WebView reference and one set of masks.
 */
package app.capture;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import pro.userx.RemoteFlags;

public final class WebViewMasker {

    /**
     * Used twice: as the grace period in getWebView and as the lifetime of an entry in
     * activeMasks.
     */
    public static long timeoutMillis = 110;
    public static String[] extraSelectors;
    public static String[] maskSelectors;
    /**
     * hideViews counts this down on success and on failure, so it must be assigned before the
     * script runs; a waiter is released even when the page reports nothing.
     */
    public static CountDownLatch hideLatch;

    public static final AtomicBoolean hideAllowed = new AtomicBoolean(true);
    public static final AtomicLong lastSeenTime = new AtomicLong(0);

    public static float scale = 1;
    public static int contentHeight = 0;
    public static float baseScale = 0;

    /**
     * Both maps are keyed by an IntArrayKey's hashCode, so a rectangle reported again replaces the
     * earlier one instead of adding a duplicate.
     */
    public static final ConcurrentHashMap<Integer, IntArrayKey> pendingMasks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, MaskEntry> activeMasks = new ConcurrentHashMap<>();

    public static String cachedValue = null;
    public static final AtomicBoolean activeFlag = new AtomicBoolean(false);
    /**
     * While true, onDocumentScroll does nothing.
     */
    public static final AtomicBoolean scrollListening = new AtomicBoolean(true);

    public static WeakReference<WebView> webViewRef;

    /**
     * Returns the tracked WebView when it belongs to activity and is visible. Otherwise it keeps
     * returning it for a grace period: the first miss stamps the time, and after timeoutMillis the
     * reference is dropped. Example with 110: a miss at 1000 returns it, 1050 returns it, 1120
     * returns null. A null activity drops the reference at once.
     */
    public static WebView getWebView(Activity activity) {
        if (webViewRef == null || webViewRef.get() == null) {
            return null;
        }
        WebView webView = webViewRef.get();
        if (activity == null) {
            webViewRef = null;
            return null;
        }
        if (webView.getContext() == activity && webView.getVisibility() == View.VISIBLE) {
            lastSeenTime.set(0);
            return webView;
        }

        if (lastSeenTime.get() == 0) {
            lastSeenTime.set(System.currentTimeMillis());
            return webView;
        }
        if (System.currentTimeMillis() - lastSeenTime.get() < timeoutMillis) {
            return webView;
        }

        lastSeenTime.set(0);
        webViewRef = null;

        return null;
    }

    /**
     * Pads the rectangle by 15 px on each side and shifts it down by the window offset and up by
     * the vertical scroll; horizontal scroll is not applied. Example: left 100, top 200, keyX 50,
     * keyY 30, scroll y 40, window y 60 give (85, 205, 165, 265).
     */
    public static void drawMask(Rect clip, IntArrayKey key, int[] scrollOffset, int[] windowOffset, Canvas canvas) {
        int[] values = key.values;
        float offsetY = -scrollOffset[1];
        int left = values[0];
        int top = values[1];
        float windowY = windowOffset[1];
        float right = left + key.keyX + 15.0F;
        float bottom = key.keyY + top + offsetY + windowY + 15.0F;
        Rect rect = new Rect((int) (left - 15.0F), (int) (top + offsetY + windowY - 15.0F), (int) right, (int) bottom);
        // setIntersect trims rect to the clip and returns false when they don't overlap, so
        // nothing is drawn outside the WebView.
        if (rect.setIntersect(clip, rect)) {
            canvas.drawRect(rect, PaintCache.getFillPaint());
        }
    }

    /**
     * Returns the entries still to draw and removes the rest from activeMasks. An entry stays if
     * it is younger than timeoutMillis, or if the page isn't fully loaded and hideAllowed is set.
     * Example: time 1000 is kept at 1080 but dropped at 1200 unless that exception applies.
     */
    public static ArrayList<MaskEntry> collectExpiredMasks(WebView webView, long currentTime) {
        ArrayList<MaskEntry> enabledEntries = new ArrayList<>();
        ArrayList<Integer> expiredMasks = new ArrayList<>();
        boolean notReady = false;
        try {
            AtomicInteger progress = new AtomicInteger(0);
            CountDownLatch latch = new CountDownLatch(1);
            webView.post(new WebViewProgressCheck(progress, webView, latch));
            // The counter starts at 0, so if it isn't 100 after at most 50 ms the page counts as
            // not ready.
            latch.await(50, TimeUnit.MILLISECONDS);
            if (progress.get() != 100) {
                notReady = true;
            }
        } catch (Exception e) {
            Logger2.logThrowable("u0", e);
        }
        for (Integer key : activeMasks.keySet()) {
            MaskEntry entry = activeMasks.get(key);
            if (entry == null) {
                continue;
            }
            if (currentTime - entry.time < timeoutMillis || (notReady && hideAllowed.get())) {
                enabledEntries.add(entry);
            } else {
                expiredMasks.add(key);
            }
        }
        // Keys are removed after the scan rather than during it.
        Iterator<Integer> iterator = expiredMasks.iterator();
        while (iterator.hasNext()) {
            Integer expiredKey = iterator.next();
            activeMasks.remove(expiredKey);
        }
        return enabledEntries;
    }

    /**
     * With preDraw and pending masks, fresh rectangles are drawn at the current window location
     * and their activeMasks entries refreshed. Otherwise only remembered entries are drawn, each
     * at the location stored with it.
     */
    public static void drawMasks(Activity activity, boolean preDraw, int[] scrollOffset, Canvas canvas) {
        WebView webView = getWebView(activity);
        if (webView == null) {
            return;
        }

        Rect viewRect = new Rect();
        webView.getGlobalVisibleRect(viewRect);

        long currentTime = System.currentTimeMillis();

        if (preDraw && !pendingMasks.isEmpty()) {
            // Collected before the pending masks are stored, so this list holds only entries from
            // earlier frames.
            ArrayList<MaskEntry> activeEntries = collectExpiredMasks(webView, currentTime);
            int[] windowOffset = new int[2];
            webView.getLocationInWindow(windowOffset);

            for (Integer key : pendingMasks.keySet()) {
                IntArrayKey maskKey = pendingMasks.get(key);
                if (maskKey == null) {
                    continue;
                }

                activeMasks.put(maskKey.hashCode(), new MaskEntry(windowOffset, currentTime, maskKey));
                drawMask(viewRect, maskKey, scrollOffset, windowOffset, canvas);
            }

            for (MaskEntry entry : activeEntries) {
                // Skips any entry whose hash is a pending key, leaving those to the loop above.
                if (pendingMasks.containsKey(entry.hashCode())) {
                    continue;
                }
                drawMask(viewRect, entry.mask, scrollOffset, windowOffset, canvas);
            }
        } else {
            for (MaskEntry entry : collectExpiredMasks(webView, currentTime)) {
                drawMask(viewRect, entry.mask, scrollOffset, entry.location, canvas);
            }
        }
    }

    /**
     * scale becomes the WebView's scale times contentHeight over the view height; e.g. height
     * 1000, content 2000 and scale 2 give 4.
     */
    public static void injectScript(WebView webView) {
        int localContentHeight = webView.getContentHeight();
        if (contentHeight != localContentHeight) {
            contentHeight = localContentHeight;
            scale = 1;
        }
        float snapRate1 = (1.0f * ((float) webView.getHeight())) / contentHeight;
        float snapRate2 = (1.0f * webView.getScale()) / snapRate1;
        scale = snapRate2;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(function() { try {   if (!window.userxKeyDownListenerInstalled) {      var originalCallback = document.activeElement.onkeydown;      document.activeElement.onkeydown = function () {UserX.onKeyDown();originalCallback();};      window.userxKeyDownListenerInstalled = true;   }");
        stringBuilder.append("   if (!window.userxScrollCallbackInstalled) {      window.onscroll = function(){UserX.onDocumentScroll(window.scrollX, window.scrollY)};      window.userxScrollCallbackInstalled = true;   }");
        stringBuilder.append("   var elements = document.querySelectorAll('");

        // maskSelectors and extraSelectors are joined into one comma list, e.g. {"#card"} and
        // {".pin"} give "#card,.pin"; with neither set, the default list is used.
        String sensitiveViews = null;
        if (maskSelectors != null && maskSelectors.length != 0) {
            sensitiveViews = TextUtils.join(",", maskSelectors);
        }

        if (extraSelectors != null && extraSelectors.length != 0) {
            if (sensitiveViews == null) {
                sensitiveViews = TextUtils.join(",", extraSelectors);
            } else {
                sensitiveViews = sensitiveViews + "," + TextUtils.join(",", extraSelectors);
            }
        }

        if (sensitiveViews == null) {
            stringBuilder.append("input,textarea,button,.userx-mask");
        } else {
            stringBuilder.append(sensitiveViews);
        }

        stringBuilder.append("');");
        stringBuilder.append("   var result = [];");
        stringBuilder.append("   for (i = 0; i < elements.length; i++) {");
        stringBuilder.append("      var element = elements[i];");
        stringBuilder.append("      if (element) {");
        stringBuilder.append("         var rect = element.getBoundingClientRect();");
        // Each rectangle is sent as a single-quoted JSON-like string that hideViews parses with
        // JSONObject.
        stringBuilder.append("         result.push(\"{'rectLeft':\" + rect.left + \",'rectTop':\" + rect.top + \",'rectWidth':\" + rect.width + \",'rectHeight':\" + rect.height + \"}\");");
        stringBuilder.append("      }");
        stringBuilder.append("   }");
        stringBuilder.append("   UserX.hideViews(result);");
        // On any script error the bridge still receives an empty list, so hideLatch is counted
        // down.
        stringBuilder.append("} catch(err){");
        stringBuilder.append("   UserX.hideViews([]);");
        stringBuilder.append("}})()");

        webView.evaluateJavascript(stringBuilder.toString(), null);
    }

    public static void clearMasks() {
        pendingMasks.clear();
    }

    public static final class MaskJsBridge {
        /**
         * Schedules a screen check 350 ms from now, only when scrollListening is false.
         */
        @JavascriptInterface
        public void onDocumentScroll(float scrollX, float scrollY) {
            if (!scrollListening.get()) {
                ScreenChangeHandler handler = SessionRecorder.session.screenChangeHandler;
                long time = SystemClock.elapsedRealtime() + 350L;
                handler.getScheduler().scheduleAt(time);
            }
        }

        @JavascriptInterface
        public void onKeyDown() {
            Logger2.logDebug("u0", "onKeyDown in WebView detected!");
            InputReporter.reportInput();
        }

        /**
         * Rectangles with a non-positive width or height are skipped; a parse error abandons the
         * rest of the list.
         */
        @JavascriptInterface
        public void hideViews(String[] rects) {
            try {
                if (rects != null && rects.length != 0) {
                    for (String rectStr : rects) {
                        JSONObject rect = new JSONObject(rectStr);
                        int width = (int) rect.optDouble("rectWidth", 0);
                        int height = (int) rect.optDouble("rectHeight", 0);
                        if (width > 0 && height > 0) {
                            addMask(
                                    (int) rect.optDouble("rectLeft", 0),
                                    (int) rect.optDouble("rectTop", 0),
                                    width, height
                            );
                        }
                    }
                }
                hideLatch.countDown();
            } catch (Throwable e) {
                hideLatch.countDown();
                e.printStackTrace();
            }
        }

        /**
         * Scales the reported rectangle by the density and truncates; e.g. density 2.75 turns (10,
         * 20, 100, 40) into (27, 55, 275, 110). baseScale takes the current scale the first time
         * only.
         */
        public static void addMask(int rectLeft, int rectTop, int rectWidth, int rectHeight) {
            float density = RemoteFlags.getDensity();
            rectLeft = (int) (rectLeft * density);
            rectTop = (int) (rectTop * density);
            rectWidth = (int) (rectWidth * density);
            rectHeight = (int) (rectHeight * density);
            if (baseScale == 0) {
                baseScale = scale;
            }
            int iArrLeft = (int) ((rectLeft * 1.0F));
            int iArrTop = (int) ((rectTop * 1.0F));
            int keyWidth = (int) ((rectWidth * 1.0F));
            int keyHeight = (int) ((rectHeight * 1.0F));
            IntArrayKey intArrayKey = new IntArrayKey(new int[]{iArrLeft, iArrTop}, keyWidth, keyHeight);
            pendingMasks.put(intArrayKey.hashCode(), intArrayKey);
        }
    }
}
