// Stand-in for the UserX session-recording SDK: records nothing, only keeps the project token and
// user id it is given.
package pro.userx

object UserX {
    private var apiKey: String? = null
    private var userId: String? = null

    @JvmStatic
    fun init(apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        this.userId = userId
    }
}
