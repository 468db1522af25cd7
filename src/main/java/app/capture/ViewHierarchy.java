/*
 * Finds and describes the view under a screen point. getRootViews reads the window manager's
 * global roots and params by reflection, shifts the shown windows so the top-leftmost one starts
 * at zero, and reorders application windows. findViewInfoAt tries those windows from last to
 * first, hit-tests with findViewAt, and then buildViewInfo walks the hit view's ancestors to build
 * a class path, list flag, index, bounds and title. windowTreeHash and accumulateTextHash give
 * cheap fingerprints of the window set and of the shown text. Views registered in
 * SessionRecorder.touchViews suppress title extraction.
 */
package app.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.window.WindowGlobals;
import pro.userx.Bounds;
import pro.userx.server.model.request.DeviceScreenType;

public final class ViewHierarchy {
    // Container classes whose children are treated as items of a dynamic list.
    public static final ArrayList<String> scrollableClassNames = new ArrayList<String>() {{
        // Matched against the fully qualified names of each ancestor's class and its superclasses,
        // so subclasses of these containers, such as ListView and GridView, count too.
        add("androidx.recyclerview.widget.RecyclerView");
        add("android.widget.AdapterView");
        add("androidx.recyclerview.widget.RecyclerView");
    }};

    /**
     * Concatenates the hash codes of the global root objects in list order and hashes that string,
     * so a different set or order of roots usually gives a different value; a missing activity or
     * window manager gives 0.
     */
    public static long windowTreeHash(@Nullable Activity activity) {
        if (activity == null || activity.getWindowManager() == null) {
            return 0;
        }
        Object globalObject = ReflectionUtils.getFieldValue("mGlobal", activity.getWindowManager());
        List<Object> roots = (List<Object>) ReflectionUtils.getFieldValue("mRoots", globalObject);
        StringBuilder builder = new StringBuilder();
        // toArray takes a snapshot, so the loop does not iterate the live root list.
        for (Object object : roots.toArray()) {
            builder.append(object.hashCode());
        }
        return builder.toString().hashCode();
    }

    @Nullable
    public static View findViewAt(@NonNull View view, int x, int y) {
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) view;
            int initialCount = 0;
            // For a DrawerLayout while the current screen type is DRAWER_LAYOUT, scanning starts
            // at the last child, so only that child is tested; e.g. 2 children give initialCount
            // 1.
            boolean drawerLayout = view.getClass().getName().equals("androidx.drawerlayout.widget.DrawerLayout");
            boolean drawerOpen = ScreenObserver.currentScreen != null && DeviceScreenType.DRAWER_LAYOUT == ScreenObserver.currentScreen.screenType;
            if (drawerLayout && drawerOpen) {
                initialCount = root.getChildCount() - 1;
            }

            // RelativeLayout children are scanned from last to first, so where they overlap, the
            // later child, drawn on top, wins; other groups take the first hit from index
            // initialCount up.
            if (view instanceof RelativeLayout) {
                for (int i = root.getChildCount() - 1; i >= 0; i--) {
                    View child = root.getChildAt(i);
                    if (!child.isShown()) continue;
                    Rect childHitRect = new Rect();
                    child.getGlobalVisibleRect(childHitRect);

                    if (childHitRect.contains(x, y)) {
                        // Successful recursion. We return deepest child hit by the coords.
                        View possibleResult = findViewAt(child, x, y);
                        // A null result means nothing below the child matched, so the child itself
                        // is the answer.
                        if (possibleResult != null && possibleResult.isShown()) {
                            return possibleResult;
                        }
                        return child;
                    }
                }
            } else {
                for (int i = initialCount; i < root.getChildCount(); i++) {
                    View child = root.getChildAt(i);
                    if (!child.isShown()) continue;

                    Rect childHitRect = new Rect();
                    child.getGlobalVisibleRect(childHitRect);

                    if (childHitRect.contains(x, y)) {
                        // Successful recursion. We return deepest child hit by the coords.
                        View possibleResult = findViewAt(child, x, y);
                        if (possibleResult != null && possibleResult.isShown()) {
                            return possibleResult;
                        }
                        return child;
                    }
                }
            }

        } else {
            // A leaf is a hit only if its own global visible rect contains the point.
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
                return view;
            }
        }
        return null;
    }

    @Nullable
    public static View findViewByClass(@NonNull View view, Class<? extends View> viewClass) {
        if (viewClass.isInstance(view)) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }

        ViewGroup root = (ViewGroup) view;
        for (int i = 0, l = root.getChildCount(); i < l; i++) {
            View result = findViewByClass(root.getChildAt(i), viewClass);
            if (result != null) return result;
        }
        return null;
    }

    @NonNull
    public static ViewInfo findViewInfoAt(@Nullable View root, int x, int y, boolean skipEditorButtons) {
        try {
            View hitView = null;
            Rect popupRect = null;

            if (root != null) {
                hitView = findViewAt(root, x, y);
                popupRect = new Rect(0, 0, 0, 0);
                return buildViewInfo(hitView, popupRect, skipEditorButtons);
            }

            List<PopupLayout> popupLayouts = getRootViews(ActivityTracker.getCurrentActivity());
            // Walks the list from its end, and the first window that yields a hit wins.
            for (int i = popupLayouts.size() - 1; i >= 0; i--) {
                PopupLayout popupLayout = popupLayouts.get(i);
                popupRect = popupLayout.bounds;
                hitView = findViewAt(popupLayout.view, x - popupRect.left, y - popupRect.top);

                if (hitView != null) {
                    return buildViewInfo(hitView, popupRect, skipEditorButtons);
                }
            }

            return ViewInfo.empty();
        } catch (Exception e) {
            Logger2.logThrowable("ViewsUtils", e);
        }
        return ViewInfo.empty();
    }


    @NonNull
    public static ViewInfo buildViewInfo(@Nullable View hitView, @NonNull Rect popupRect, boolean skipEditorButtons) {
        try {
            View hit = hitView;
            if (hit == null) return ViewInfo.empty();

            StringBuilder resPath = new StringBuilder();
            StringBuilder resClickPath = new StringBuilder();
            View clickable = null;
            View parent = hit;

            boolean unresponsive = !hit.isClickable();
            boolean insideVirtualList = false;
            String resName = "";
            String hitClassName = hit.getClass().getSimpleName();
            String className;
            String parentClassName;
            boolean clickableParentDiscovered = !unresponsive;
            int ind = -1;
            boolean finish = false;
            boolean trackedAncestor = false;
            boolean firstParent = true;
            int viewIndex = -1;

            if (!unresponsive) {
                resClickPath.append(hitClassName);
            }

            Rect hitBounds = new Rect();
            hitView.getGlobalVisibleRect(hitBounds);
            Bounds bounds = new Bounds(hitBounds.left + popupRect.left, hitBounds.top + popupRect.top, hitBounds.right + popupRect.left, hitBounds.bottom + popupRect.top);


            while (!finish) {
                ViewParent tmpParent = parent.getParent();

                // The walk ends at the first parent that is not a ViewGroup, such as the object
                // above a window's root view; a detached hit view ends at once with empty paths.
                if (!(parent.getParent() instanceof ViewGroup)) {
                    finish = true;
                } else {
                    ViewGroup ref = (ViewGroup) tmpParent;
                    if (isTrackedClass(ref)) {
                        trackedAncestor = true;
                    }

                    className = tmpParent.getClass().getName();
                    parentClassName = tmpParent.getClass().getSimpleName();

                    // E.g. a Button in a LinearLayout in a FrameLayout gives resPath
                    // FrameLayout.LinearLayout, and, with the Button clickable, resClickPath
                    // FrameLayout.LinearLayout.Button.
                    resPath.insert(0, parentClassName + (resPath.length() == 0 ? "" : "."));

                    // One matching class at any ancestor sets insideVirtualList, and nothing
                    // clears it again.
                    for (Class<?> c = tmpParent.getClass(); c != null; c = c.getSuperclass()) {
                        if (scrollableClassNames.contains(c.getName())) {
                            insideVirtualList = true;
                        }
                    }

                    // The index of the hit view inside its direct parent.
                    if (firstParent) {
                        viewIndex = ref.indexOfChild(hitView);
                        if (!unresponsive) {
                            ind = viewIndex;
                        }
                    }

                    ref = (ViewGroup) tmpParent;
                    // clickable is overwritten at each clickable level, so after the walk it holds
                    // the outermost clickable ancestor, which the title fallback uses.
                    if (ref.isClickable()) {
                        clickable = ref;
                        clickableParentDiscovered = true;
                        unresponsive = false;
                    }

                    if (clickableParentDiscovered) {
                        resClickPath.insert(0, parentClassName + (resClickPath.length() == 0 ? "" : "."));
                        ViewParent grandParent = ref.getParent();

                        // For a clickable hit, ind is the hit's index from the first level;
                        // otherwise it becomes the index of the first clickable ancestor in its
                        // own parent, e.g. a clickable row at position 3 of its list gives 3.
                        if (ind == -1) {
                            if (grandParent instanceof ViewGroup) {
                                ViewGroup container = (ViewGroup) grandParent;
                                ind = container.indexOfChild(ref);
                            }
                        }
                    }

                    parent = ref;
                    firstParent = false;
                }
            }

            String detectedTitle = "";

            // A title is extracted only when skipEditorButtons is false and neither the hit view
            // nor any ancestor is tracked. An EditText's text is never used, while a TextView's
            // text is.
            if (!(trackedAncestor || isTrackedClass(hitView)) && !isTrackedClass(clickable) && !skipEditorButtons) {
                if (hitView instanceof EditText) {
                    detectedTitle = "";
                } else if (hitView instanceof TextView) {
                    CharSequence text = ((TextView) hitView).getText();
                    detectedTitle = text != null ? text.toString() : "";
                }

                if (TextUtils.isEmpty(detectedTitle)) {
                    // When the hit view has an id, only its resource entry name is tried; if that
                    // lookup throws, the title stays empty and the clickable ancestor is not
                    // consulted.
                    if (hitView.getId() != View.NO_ID) {
                        try {
                            resName = ActivityTracker.getCurrentActivity().getResources().getResourceEntryName(hitView.getId());
                        } catch (Throwable e) {
                        }
                        detectedTitle = resName;
                    } else {
                        if (clickable != null && clickable.getId() != View.NO_ID) {
                            try {
                                resName = ActivityTracker.getCurrentActivity().getResources().getResourceEntryName(clickable.getId());
                            } catch (Throwable e) {
                            }
                            detectedTitle = resName;
                        }
                    }
                }
            }

            // Path, index and the unresponsive flag all follow the same choice, so a responsive
            // hit reports the clickable chain and its index.
            ViewInfo viewInfo = new ViewInfo(unresponsive ? resPath.toString() : resClickPath.toString(), hitClassName, detectedTitle, unresponsive, insideVirtualList, bounds, unresponsive ? viewIndex : ind);
            return viewInfo;
        } catch (Exception e) {
            Logger2.logThrowable("ViewsUtils", e);
            return ViewInfo.empty();
        }
    }

    /**
     * Adds the String hash of each non-empty TextView text among the descendants, not the view
     * itself, into accumulator. Int overflow wraps, and since addition ignores order, the same
     * texts in another order give the same sum.
     */
    public static void accumulateTextHash(@NonNull View view, @NonNull AtomicInteger accumulator) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup viewGroup = (ViewGroup) view;

        for (int i = 0, l = viewGroup.getChildCount(); i < l; i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView) {
                CharSequence text = ((TextView) child).getText();
                if (!TextUtils.isEmpty(text)) {
                    accumulator.addAndGet(text.toString().hashCode());
                }
            }

            accumulateTextHash(child, accumulator);
        }
    }

    @NonNull
    public static List<PopupLayout> getRootViews(Activity activity) {
        if (activity == null || activity.getWindowManager() == null) {
            return Collections.emptyList();
        }

        WindowGlobals globals = null;
        // The tracked activity replaces the argument, which is only null-checked; without a
        // tracked state, globals stay null and the result is empty.
        ActivityState trackedState = ActivityTracker.current;
        if (trackedState != null) {
            activity = trackedState.activity;

            if (activity != null) {
                globals = trackedState.windowGlobals;

                if (globals == null || globals.global == null || globals.roots == null || globals.params == null) {
                    Object global = ReflectionUtils.getFieldValue("mGlobal", activity.getWindowManager());
                    Object mViews = ReflectionUtils.getFieldValue("mRoots", global);
                    Object mLayoutParams = ReflectionUtils.getFieldValue("mParams", global);
                    globals = new WindowGlobals(global, mViews, mLayoutParams);
                    ActivityTracker.current.windowGlobals = globals;
                }
            }
        }

        List<PopupLayout> rootViews;
        if (globals == null) {
            rootViews = Collections.emptyList();
        } else {
            // Roots and params are snapshotted one after the other, and entry i of each is paired
            // by index.
            Object[] roots = ((List<?>) globals.roots).toArray();
            List<WindowManager.LayoutParams> params = (List<WindowManager.LayoutParams>) globals.params;
            WindowManager.LayoutParams[] layoutParams = params.toArray(new WindowManager.LayoutParams[params.size()]);

            List<PopupLayout> popupLayouts = new ArrayList<>();
            for (int i = 0; i < roots.length; i++) {
                Object root = roots[i];
                View view = (View) ReflectionUtils.getFieldValue("mView", root);
                if (view == null) {
                    Logger2.logErrorTagged("ViewsUtils", "null View stored as root in Global " + "window manager, skipping");
                } else {
                    // Hidden roots are skipped, so list positions no longer match root indices,
                    // while params are still looked up by root index.
                    if (!view.isShown()) continue;
                    Object mAttachInfo = ReflectionUtils.getFieldValue("mAttachInfo", root);
                    Object mWindowTop = ReflectionUtils.getFieldValue("mWindowTop", mAttachInfo);
                    // The window offset comes from the attach info when present, otherwise from
                    // the view's own layout position.
                    int top = mWindowTop == null ? view.getTop() : (int) mWindowTop;
                    Object mWindowLeft = ReflectionUtils.getFieldValue("mWindowLeft", mAttachInfo);
                    int left = mWindowLeft == null ? view.getLeft() : (int) mWindowLeft;
                    // The window frame's size is preferred, falling back to the view's measured
                    // size.
                    Rect frame = (Rect) ReflectionUtils.getFieldValue("mWinFrame", root);
                    int width = frame == null ? view.getWidth() : frame.width();
                    int height = frame == null ? view.getHeight() : frame.height();
                    Rect bounds = new Rect(left, top, left + width, top + height);
                    if (mWindowTop == null) {  // no window offset available, use the on-screen location instead
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        bounds = new Rect(location[0], location[1],
                                location[0] + view.getWidth(), location[1] + view.getHeight());
                    }
                    WindowManager.LayoutParams layoutParam = layoutParams[i];
                    popupLayouts.add(new PopupLayout(view, bounds, layoutParam));
                }
            }

            rootViews = popupLayouts;
        }

        if (rootViews.isEmpty()) return Collections.emptyList();

        // Finds the smallest left and top over all windows and subtracts them from every rect in
        // place; e.g. tops 63 and 500 become 0 and 437.
        int startXTopLeft = Integer.MAX_VALUE;
        int startTopLeft = Integer.MAX_VALUE;
        for (PopupLayout pair : rootViews) {
            Rect rect = pair.bounds;
            startTopLeft = rect.top < startTopLeft ? rect.top : startTopLeft;
            startXTopLeft = rect.left < startXTopLeft ? rect.left : startXTopLeft;
        }

        //Move all the rects starting from zero point on the screen
        for (PopupLayout pair : rootViews) {
            pair.bounds.offset(-startXTopLeft, -startTopLeft);
        }

        // For each TYPE_APPLICATION window whose context unwraps to an Activity, the first
        // TYPE_BASE_APPLICATION window after it moves to its position. That window then sits at i
        // + 1 and is examined again on the next pass.
        if (rootViews.size() > 1) {
            // For an application window that belongs to an activity, move the next base application window in front of it.
            for (int i = 0; i < rootViews.size() - 1; i++) {
                PopupLayout keyboard = rootViews.get(i);
                if (keyboard.layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                    Activity currentActivity = null;
                    Context activityContext = keyboard.view.getContext();

                    // Unwraps ContextWrapper layers until an Activity is found, stopping at an
                    // Application or any other non-wrapper context.
                    while (activityContext != null) {
                        if (activityContext instanceof Activity) {
                            currentActivity = (Activity) activityContext;
                            break;
                        } else if (activityContext instanceof ContextWrapper && !(activityContext instanceof Application)) {
                            ContextWrapper contextWrapper = (ContextWrapper) activityContext;
                            activityContext = contextWrapper.getBaseContext();
                        } else {
                            currentActivity = null;
                            break;
                        }
                    }

                    // Without an owning activity, the list is returned at once, and no later
                    // windows are reordered.
                    if (currentActivity == null) {
                        return rootViews;
                    }
                    for (int j = i + 1; j < rootViews.size(); j++) {
                        PopupLayout overlay = rootViews.get(j);
                        if ((overlay.layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)) {
                            // Removed by object and inserted at i, which shifts the application
                            // window and the ones after it by one.
                            rootViews.remove(overlay);
                            rootViews.add(i, overlay);
                            break;
                        }
                    }
                }
            }
        }
        return rootViews;
    }

    // Whether the view is one of the views registered in SessionRecorder.touchViews.
    public static boolean isTrackedClass(View view) {
        // Compares by identity with each weak reference, so cleared references never match, and
        // null is never tracked.
        if (view == null) return false;

        for (WeakReference<View> ref : SessionRecorder.touchViews) {
            if (ref.get() != view) continue;
            return true;
        }
        return false;
    }
}
