/*
 * Gson model of an error reply, reading the code from "ec" and the message from "em".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class ErrorResponse {
    @SerializedName("ec")
    public int errorCode;
    @SerializedName("em")
    public String errorMessage;
}
