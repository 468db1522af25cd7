/*
 * Handles the server reply to a crash-report upload: when there is no error and the JSON says
 * success is true, each sent report is removed locally by id.
 */
package app.sync

import app.network.ApiResponse
import app.network.RequestManager
import app.util.CrashReport
import app.util.ReportRemover
import org.json.JSONException

class ReportResponseListener(
    private val validReports: List<CrashReport>
) : RequestManager.ResponseListener {
    override fun onResponse(response: ApiResponse) {
        try {
            if (response.error == null) {
                val json = response.json ?: return

                // getBoolean throws if success is missing or not boolean; the catch then leaves
                // every report in place.
                if (json.getBoolean("success")) {
                    for (report in validReports) {
                        ReportRemover.remove(report.id)
                    }
                }
            }
        } catch (_: JSONException) {
        }
    }
}
