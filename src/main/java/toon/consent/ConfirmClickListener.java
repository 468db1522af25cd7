/*
 * Click handler for the confirm button built in ConsentDialog.show. It always dismisses the
 * dialog. When the check box is shown, it also stores the box's checked state as a boolean under
 * the key that show reads to decide whether to skip the dialog.
 */
package toon.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

class ConfirmClickListener implements View.OnClickListener {

    private final boolean showCheckBox;
    private final AlertDialog dialog;
    private final CheckBox checkBox;
    private final Context context;
    private final StringBuilder prefKey;

    ConfirmClickListener(boolean showCheckBox, AlertDialog dialog, CheckBox checkBox, Context context,
                         StringBuilder prefKey) {
        this.showCheckBox = showCheckBox;
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.context = context;
        this.prefKey = prefKey;
    }

    @Override
    public void onClick(View v) {

        if (!showCheckBox) {
            dialog.dismiss();
        } else if (checkBox.isChecked()) {

            dialog.dismiss();

            // Storing true makes later calls to ConsentDialog.show return early, because they read
            // the same preferences file and key; commit writes synchronously.
            context.getSharedPreferences("", 0).edit().putBoolean(prefKey.toString(), true).commit();

        } else {

            dialog.dismiss();

            // Storing false keeps the dialog appearing; with the box hidden, nothing is written.
            context.getSharedPreferences("", 0).edit().putBoolean(prefKey.toString(), false).commit();
        }
    }
}
