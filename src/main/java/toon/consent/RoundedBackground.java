/*
 * GradientDrawable whose getIns sets radius and colour on itself and returns itself.
 */
package toon.consent;

import android.graphics.drawable.GradientDrawable;

class RoundedBackground extends GradientDrawable {

    public GradientDrawable getIns(int cornerRadius, int color) {
        setCornerRadius(cornerRadius);
        setColor(color);
        return this;
    }
}
