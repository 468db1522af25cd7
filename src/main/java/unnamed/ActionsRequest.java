/*
 * Gson payload carrying a batch of ad action records plus the current version numbers; each new
 * instance starts with an empty action list and mode 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ActionsRequest extends AdConfig {
    @SerializedName("currentSmartVersion")
    public Long currentSmartVersion;

    @SerializedName("currentAppVersion")
    public Long currentAppVersion;

    @SerializedName("actions")
    public ArrayList<AdActionRecord> actions = new ArrayList<>();

    public ActionsRequest() {
        mode = 0;
    }
}
