package customer

/**
 * The billing customer's language and country, as the customer lookup returns them.
 */
data class ChatLimitInfo(val language: String?, val country: String?)
