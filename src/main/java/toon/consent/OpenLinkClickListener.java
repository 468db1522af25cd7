/*
 * Click handler for the dialog's second button. It dismisses the dialog, rebuilds a URI string and
 * an intent action from float arrays (each value times 4, cast to char), then starts an activity
 * from the stored Activity.
 */
package toon.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenLinkClickListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final Activity activity;

    OpenLinkClickListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog is already closed even if startActivity throws
        // ActivityNotFoundException because no activity handles the intent.
        dialog.dismiss();

        float[] chars = new float[]{
                26f, 29f, 29f, 28f, 28.75f, 14.5f, 11.75f, 11.75f, 30.25f, 27.75f, 29.25f, 29f, 29.25f, 24.5f,
                25.25f, 11.5f, 24.75f, 27.75f, 27.25f, 11.75f, 16f, 21f, 27.75f, 27.75f, 27.5f, 22f, 21f, 25.25f,
                24.75f, 26f};

        StringBuilder urlBuilder = new StringBuilder();
        float[] array = chars;
        int length = array.length;
        // Same times-4 rule as in ConsentDialog; values must be quarters of character codes.
        for (int i = 0; i < length; i++) {
            urlBuilder.append((char) (int) (array[i] * 4f));
        }

        StringBuilder actionBuilder = new StringBuilder();
        float[] actionChars = new float[]{
                24.25f, 27.5f, 25f, 28.5f, 27.75f, 26.25f, 25f, 11.5f, 26.25f, 27.5f, 29f, 25.25f, 27.5f,
                29f, 11.5f, 24.25f, 24.75f, 29f, 26.25f, 27.75f, 27.5f, 11.5f, 21.5f, 18.25f, 17.25f, 21.75f};
        for (int i = 0; i < actionChars.length; i++) {
            actionBuilder.append((char) (int) (actionChars[i] * 4f));
        }
        String action = actionBuilder.toString();
        // Uri.parse does not check the text, so a malformed string only shows up when the target
        // activity uses it.
        Intent intent = new Intent(action, Uri.parse(String.valueOf(urlBuilder)));
        activity.startActivity(intent);
    }
}
