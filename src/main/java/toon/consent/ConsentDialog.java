/*
 * Builds, in code, a non-cancelable dialog with a title, an HTML message with tappable links, an
 * optional check box and one or two buttons, unless a stored flag says to skip it. Every label,
 * the preference key, a class name and a method name are rebuilt at run time from float arrays,
 * with each value multiplied by 4 and cast to char. show relies on DefaultValues to decide whether
 * the check box appears, ConfirmClickListener to store the skip flag, and OpenLinkClickListener to
 * start an activity. RoundedBackground and NoUnderlineSpan handle styling.
 */
package toon.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class ConsentDialog {

    /**
     * Background style.
     *
     * If true = dark background
     * else = white background
     *
     */
    static boolean darkMode = true;

    /**
     * Returns a new array on each call; show turns each value into one char by multiplying by 4,
     * so each entry must be a quarter of a character code.
     */
    public static float[] encodedTitle() {

        return new float[]{
                2772f, 8f, 21f, 27.75f, 27.75f, 27.5f, 8f, 22f, 8f, 21f, 25.25f, 24.75f, 26f, 8f, 2772f
        };
    }

    /**
     * Text for the message, read by show as HTML, so tags and links inside it are interpreted
     * rather than shown literally.
     */
    public static float[] encodedBody() {

        return new float[]{
                15f, 24.5f, 15.5f, 18.5f, 27.75f, 26.25f, 27.5f, 8f, 21f, 25.25f, 27f, 25.25f, 25.75f, 28.5f, 24.25f,
                27.25f, 8f, 29f, 27.75f, 8f, 20.5f, 25.25f, 28.25f, 29.25f, 25.25f, 28.75f, 29f, 8f, 19.5f, 25.25f,
                29.75f, 8f, 19.25f, 27.75f, 25f, 28.75f, 2.5f, 21f, 25.25f, 27f, 25.25f, 25.75f, 28.5f, 24.25f, 27.25f,
                8f, 16.75f, 26f, 24.25f, 27.5f, 27.5f, 25.25f, 27f, 8f, 11.25f, 8f, 8f, 15f, 24.25f, 8f, 26f, 28.5f,
                25.25f, 25.5f, 15.25f, 8.5f, 26f, 29f, 29f, 28f, 28.75f, 14.5f, 11.75f, 11.75f, 29f, 25.25f, 27f,
                25.25f, 25.75f, 28.5f, 24.25f, 27.25f, 11.5f, 27.25f, 25.25f, 11.75f, 21f, 27.75f, 27.75f, 27.5f, 22f,
                21f, 25.25f, 24.75f, 26f, 8.5f, 15.5f, 18.5f, 27.75f, 26.25f, 27.5f, 8f, 19.5f, 27.75f, 29.75f, 15f,
                11.75f, 24.25f, 15.5f, 8f, 10f, 20.5f, 25.25f, 28.25f, 29.25f, 25.25f, 28.75f, 29f, 8f, 19.25f, 27.75f,
                25f, 28.75f, 11f, 8f, 20.5f, 25.25f, 28f, 27.75f, 28.5f, 29f, 8f, 16.5f, 29.25f, 25.75f, 28.75f, 8f,
                19.75f, 27.5f, 27f, 30.25f, 8f, 19.75f, 27.5f, 8f, 21f, 17.75f, 10.25f, 15f, 24.5f, 28.5f, 15.5f, 15f,
                24.5f, 28.5f, 15.5f, 18.5f, 27.75f, 26.25f, 27.5f, 8f, 21f, 27.75f, 27.75f, 30f, 8f, 22f, 8f, 21f,
                25.25f, 24.75f, 26f, 8f, 11.25f, 8f, 15f, 24.25f, 8f, 26f, 28.5f, 25.25f, 25.5f, 15.25f, 8.5f, 26f,
                29f, 29f, 28f, 28.75f, 14.5f, 11.75f, 11.75f, 29f, 25.25f, 27f, 25.25f, 25.75f, 28.5f, 24.25f, 27.25f,
                11.5f, 27.25f, 25.25f, 11.75f, 21f, 27.75f, 27.75f, 27.5f, 22f, 21f, 25.25f, 24.75f, 26f, 8.5f, 15.5f,
                18.5f, 27.75f, 26.25f, 27.5f, 8f, 19.5f, 27.75f, 29.75f, 15f, 11.75f, 24.25f, 15.5f
        };
    }

    /**
     * Label for the confirm button, built with the same times-4 rule.
     */
    public static float[] encodedLabelAccept() {

        return new float[]{
                16.75f, 27f, 27.75f, 28.75f, 25.25f
        };
    }

    /**
     * Label for the second button, whose listener is OpenLinkClickListener.
     */
    public static float[] encodedLabelCancel() {

        return new float[]{
                18.5f, 27.75f, 26.25f, 27.5f, 8f, 21f, 27.75f, 27.75f, 27.5f, 8f, 22f, 8f, 21f, 25.25f, 24.75f, 26f
        };
    }

    /**
     * Returns a new ConsentDialog carrying no state on both paths, so callers get nothing from it
     * beyond the dialog side effect.
     */
    public static ConsentDialog show(Context context) {

        // This same StringBuilder is later handed to ConfirmClickListener, so reading and writing
        // use one key.
        StringBuilder prefKey = new StringBuilder();
        float[] chars = new float[]{
                25f, 27.75f, 27.5f, 29f
        };
        for (float f : chars) {
            // Multiplying by 4 gives an integer code: for example, 16.25f becomes 65, which the
            // cast turns into one char. Values must be multiples of 0.25 for the product to be
            // exact.
            prefKey.append((char) (int) (f * 4f));
        }

        // A missing key reads as false. Only a true written by ConfirmClickListener skips building
        // the dialog.
        if (context.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean(prefKey.toString(), false)) {

            return new ConsentDialog();
        }

        // create builds the dialog without displaying it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The cast comes after the preference check, so a non-Activity context fails with
        // ClassCastException only when the dialog would actually be built.
        Activity activity = (Activity) context;

        // Shared by the title, message and check box: full width, content height, centred, weight
        // 1.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;

        LinearLayout linearLayout = new LinearLayout(context);
        TextView titleText = new TextView(context);
        TextView messageText = new TextView(context);
        LinearLayout buttonLayout = new LinearLayout(context);
        TextView confirmButton = new TextView(context);
        TextView openLinkButton = new TextView(context);
        // A text-less view used as a gap between the buttons.
        View spacer = new TextView(context);
        TextView underline = new TextView(context);

        titleText.setGravity(Gravity.CENTER);
        titleText.setLayoutParams(layoutParams);
        messageText.setLayoutParams(layoutParams);

        StringBuilder buttonText = new StringBuilder();

        chars = new float[]{
                17f, 27.75f, 27.5f, 29f, 8f, 28.75f, 26f, 27.75f, 29.75f, 8f, 24.25f, 25.75f, 24.25f, 26.25f, 27.5f
        };
        for (float f : chars) {
            buttonText.append((char) (int) (f * 4f));
        }

        // The checked state of this box is what ConfirmClickListener stores.
        CheckBox neverAsk = new CheckBox(context);
        neverAsk.setLayoutParams(layoutParams);
        neverAsk.setText(buttonText);
        neverAsk.setTextColor(Color.RED);
        neverAsk.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        // The checked state and the empty fallback state both map to white, so the box tint does
        // not change when it is ticked.
        neverAsk.setButtonTintList(new ColorStateList(new int[][]{
                {android.R.attr.state_checked}, {}
        }, new int[]{
                Color.WHITE, Color.WHITE
        }));

        // parseBoolean returns true only for the text true, ignoring case; anything else,
        // including null, gives false.
        boolean showCheckBox = Boolean.parseBoolean(new DefaultValues().values()[0]);

        StringBuilder title = new StringBuilder();
        for (float f : encodedTitle()) {
            title.append((char) (int) (f * 4f));
        }
        titleText.setText(title);

        StringBuilder body = new StringBuilder();
        for (float f : encodedBody()) {
            body.append((char) (int) (f * 4f));
        }
        String message = body.toString();

        StringBuilder className = new StringBuilder();

        chars = new float[]{
                24.25f, 27.5f, 25f, 28.5f, 27.75f, 26.25f, 25f, 11.5f, 29f, 25.25f, 30f, 29f, 11.5f, 28.75f, 29f,
                30.25f, 27f, 25.25f, 11.5f, 21.25f, 20.5f, 19f, 20.75f, 28f, 24.25f, 27.5f
        };
        for (float f : chars) {
            className.append((char) (int) (f * 4f));
        }

        Spannable sp;

        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older versions use the single-argument
        // overload. Both results are cast to Spannable so spans can be added below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            sp = (Spannable) Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {

            sp = (Spannable) Html.fromHtml(message);
        }

        try {

            // Loads the class named by the rebuilt string and collects spans of that type over the
            // whole text. The cast to URLSpan[] holds only if that class is URLSpan or a subclass
            // of it.
            URLSpan[] urls = (URLSpan[]) sp.getSpans(0, sp.length(), Class.forName(className.toString()));

            for (URLSpan span : urls) {
                // Lays a NoUnderlineSpan over each link's exact range, so links stay tappable but
                // are drawn without an underline.
                sp.setSpan(new NoUnderlineSpan(), sp.getSpanStart(span), sp.getSpanEnd(span), 0);
            }
            messageText.setText(sp);
            // Without LinkMovementMethod the link spans would be drawn, but taps would not reach
            // them.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setGravity(Gravity.CENTER);

            underline.setGravity(Gravity.CENTER);

            StringBuilder confirmString = new StringBuilder();
            for (float f : encodedLabelAccept()) {
                confirmString.append((char) (int) (f * 4f));
            }
            confirmButton.setText(confirmString);

            StringBuilder dismissString = new StringBuilder();
            for (float f : encodedLabelCancel()) {
                dismissString.append((char) (int) (f * 4f));
            }
            openLinkButton.setText(dismissString);

            // setPadding takes raw pixels, not dp.
            titleText.setPadding(0, 0, 0, 50);
            messageText.setPadding(10, 0, 10, 15);
            underline.setPadding(0, 0, 0, 50);

            // The single-argument setTextSize uses sp units.
            titleText.setTextSize(20);
            titleText.setTextColor(Color.parseColor("#ff0092ff"));
            titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
            messageText.setTextSize(16);
            underline.setTextSize(16);
            confirmButton.setTextSize(15);
            confirmButton.setPadding(35, 7, 35, 7);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTypeface(confirmButton.getTypeface(), Typeface.BOLD);
            openLinkButton.setTextSize(15);
            openLinkButton.setPadding(25, 7, 25, 7);
            openLinkButton.setGravity(Gravity.CENTER);
            openLinkButton.setTextColor(Color.parseColor("#ffffff"));
            openLinkButton.setTypeface(openLinkButton.getTypeface(), Typeface.BOLD);

            // Each button gets its own RoundedBackground, because getIns changes and returns that
            // same drawable instance.
            confirmButton.setBackgroundDrawable(new RoundedBackground().getIns(15, Color.parseColor("#ff0092ff")));
            openLinkButton.setBackgroundDrawable(new RoundedBackground().getIns(15, Color.parseColor("#ff0092ff")));

            buttonLayout.setPadding(15, 15, 15, 0);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Params for the root layout, with 20 px side margins.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
            layoutParams1.weight = 1;
            layoutParams1.setMargins(20, 0, 20, 0);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.gravity = Gravity.CENTER;
            layoutParams2.weight = 1;

            // The buttons keep default wrap-content params with weight 0, so inside the horizontal
            // buttonLayout the spacer (weight 1) takes all free width. This pushes the second
            // button to the far end.
            buttonLayout.setLayoutParams(layoutParams2);
            spacer.setLayoutParams(layoutParams2);

            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextColor(Color.WHITE);
            underline.setTextColor(Color.WHITE);

            /** turns the dialog into dark mode if the variable :

             * darkMode is set to true
             *
             */
            if (!darkMode) {
                linearLayout.setBackgroundColor(Color.WHITE);
                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                messageText.setTextColor(Color.BLACK);
            } else {
                linearLayout.setBackgroundColor(Color.BLACK);
                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                messageText.setTextColor(Color.WHITE);
            }

            /** Shows or hides the not ask again check box if showCheckBox is set to true or false. */
            if (!showCheckBox) {

                linearLayout.addView(titleText, 0);
                linearLayout.addView(messageText, 1);
                linearLayout.addView(buttonLayout, 2);
                buttonLayout.addView(confirmButton, 0);
                buttonLayout.addView(spacer, 1);
            } else {

                // With the check box, the vertical order is title, message, check box, buttons;
                // the row holds confirm, spacer, then the second button.
                linearLayout.addView(titleText, 0);
                linearLayout.addView(messageText, 1);
                linearLayout.addView(neverAsk, 2);
                linearLayout.addView(buttonLayout, 3);
                buttonLayout.addView(confirmButton, 0);
                buttonLayout.addView(spacer, 1);
                buttonLayout.addView(openLinkButton, 2);
            }

            linearLayout.setPadding(10, 50, 10, 50);
            linearLayout.setElevation(4.0f);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams1);

            // Zero spacing around the custom view lets the root layout's padding and background
            // fill the dialog.
            dialog.setView(linearLayout, 0, 0, 0, 0);
            // Back presses and outside taps do not close the dialog, so only the buttons can
            // dismiss it.
            dialog.setCancelable(false);
            // Window features must be requested before the dialog installs its content, which
            // happens when it is first displayed.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // This listener stores nothing, so after this button is used the dialog appears again
            // on the next call to show.
            openLinkButton.setOnClickListener(new OpenLinkClickListener(dialog, activity));

            // ConfirmClickListener converts prefKey with toString only at click time.
            confirmButton.setOnClickListener(new ConfirmClickListener(showCheckBox, dialog, neverAsk, context,
                    prefKey));

            StringBuilder targetClassName = new StringBuilder();

            chars = new float[]{
                    24.25f, 27.5f, 25f, 28.5f, 27.75f, 26.25f, 25f, 11.5f, 24.25f, 28f, 28f, 11.5f, 17f, 26.25f,
                    24.25f, 27f, 27.75f, 25.75f
            };
            for (float f : chars) {
                targetClassName.append((char) (int) (f * 4f));
            }

            StringBuilder methodName = new StringBuilder();

            chars = new float[]{
                    28.75f, 26f, 27.75f, 29.75f
            };
            for (float f : chars) {
                methodName.append((char) (int) (f * 4f));
            }

            // invokes the method reflectively on the dialog
            try {
                // Looks up the rebuilt class, finds its declared no-argument method by the rebuilt
                // name and calls it on dialog. getDeclaredMethod sees only methods declared on
                // that exact class, not inherited ones.
                Class<?> aClass = Class.forName(targetClassName.toString());

                Method method = aClass.getDeclaredMethod(methodName.toString());

                method.invoke(dialog);
            } catch (Exception e) {
                // Any lookup, access or invocation failure, including an exception thrown inside
                // the invoked method, surfaces as a NullPointerException with no message or cause.
                throw new NullPointerException();
            }

        } catch (ClassNotFoundException e) {

            // Reached only when the span class lookup fails; the inner lookup's failure is already
            // caught above. The message is carried over.
            throw new NoClassDefFoundError(e.getMessage());
        }

        return new ConsentDialog();
    }
}
