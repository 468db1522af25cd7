/*
 * Gson-serialized record of one ad action, with its timing, revenue figures, ad unit and feature
 * context; equality and hashing depend only on time, action type and action number.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class AdActionRecord {
    @SerializedName("time")
    public String time;

    @SerializedName("actionType")
    public String actionType;

    @SerializedName("rpm")
    public double rpm;

    @SerializedName("cost")
    public double cost;

    @SerializedName("pub")
    public String publisher;

    @SerializedName("unit")
    public long adUnit;

    @SerializedName("sunit")
    public String subUnit;

    @SerializedName("actionNo")
    public int actionNo;

    @SerializedName("feature")
    public String feature;

    @SerializedName("featureSource")
    public String featureSource;

    @SerializedName("placement")
    public String placement;

    public AdActionRecord(
            String time,
            String actionType,
            double rpm,
            double cost,
            String publisher,
            long adUnit,
            String subUnit,
            int actionNo,
            String feature,
            String featureSource,
            String placement
    ) {
        this.time = time;
        this.actionType = actionType;
        this.rpm = rpm;
        this.cost = cost;
        this.publisher = publisher;
        this.adUnit = adUnit;
        this.subUnit = subUnit;
        this.actionNo = actionNo;
        this.feature = feature;
        this.featureSource = featureSource;
        this.placement = placement;
    }

    @Override
    public boolean equals(Object other) {
        // Two records are equal when time, actionType and actionNo all match; rpm, cost, unit and
        // the other fields are ignored, so records that differ only in revenue count as duplicates
        // in sets or maps.
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        AdActionRecord otherR = (AdActionRecord)other;

        return actionType.equals(otherR.actionType)
                && time.equals(otherR.time)
                && actionNo == otherR.actionNo;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals so that equal records share a hash; a null time
        // or actionType contributes 0, e.g. both null with actionNo 3 gives 31*(31*7)+3 = 6730.
        int result = 7;
        result = 31 * result + (time == null ? 0 : time.hashCode());
        result = 31 * result + (actionType == null ? 0 : actionType.hashCode());
        result = 31 * result + Integer.valueOf(actionNo).hashCode();
        return result;
    }
}
