/*
 * Result of a hit test: a dotted class path, the hit view's class, a title, unresponsive and
 * dynamic-list flags, screen bounds and an index. empty() stands for no hit or a failure: blank
 * strings, unresponsive true, default Bounds and index -1, so callers get a usable value instead
 * of null. Only the title can be replaced after construction.
 */
package app.capture;

import pro.userx.Bounds;

public final class ViewInfo {

    public final String viewTreePath;
    public final String viewClassName;
    public final boolean unresponsive;
    public final boolean insideDynamicList;
    public final Bounds bounds;
    /**
     * Position of the reported view, the hit or its clickable ancestor, inside its parent, or -1
     * when unknown.
     */
    public final int viewIndex;
    public String viewTitle;

    public ViewInfo(
            String viewTreePath,
            String viewClassName,
            String viewTitle,
            boolean unresponsive,
            boolean insideDynamicList,
            Bounds bounds,
            int viewIndex
    ) {
        this.viewTreePath = viewTreePath;
        this.viewClassName = viewClassName;
        this.viewTitle = viewTitle;
        this.unresponsive = unresponsive;
        this.insideDynamicList = insideDynamicList;
        this.bounds = bounds;
        this.viewIndex = viewIndex;
    }

    public static ViewInfo empty() {
        return new ViewInfo("", "", "", true, false, new Bounds(), -1);
    }

    @Override
    public String toString() {
        // The label differs from the class name, so log searches must use NativeViewInfo.
        return "NativeViewInfo{" +
                "viewTreePath='" + viewTreePath + '\'' +
                ", viewClassName='" + viewClassName + '\'' +
                ", viewTitle='" + viewTitle + '\'' +
                ", unresponsive=" + unresponsive +
                ", insideDynamicList=" + insideDynamicList +
                ", bounds=" + bounds +
                ", viewIndex=" + viewIndex +
                '}';
    }
}
