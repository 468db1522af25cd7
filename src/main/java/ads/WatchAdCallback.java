/*
 * Callback interface that receives a WatchAdDialog through onWatchAdDialog.
 */
package ads;

import com.obrino.util.dialog.watchad.WatchAdDialog;

public interface WatchAdCallback {
    void onWatchAdDialog(WatchAdDialog watchAdDialog);
}
