package customer

/**
 * The billing customer's language and country, as the customer lookup returns them.
 */
data class CustomerInfo(val language: String?, val country: String?)
