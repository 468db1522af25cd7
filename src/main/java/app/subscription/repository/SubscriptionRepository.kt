/*
 * Gives callers one entry point for subscription state kept in a preferences DataStore named
 * subscription. Each setter builds a command object that edits a single key and returns the
 * updated snapshot, getters delegate to query objects, and hasSubscriptionFlow offers a
 * continuously updated view of the flag.
 */
package app.subscription.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SubscriptionRepository(val context: Context) {
    /**
     * Declared as a member extension, so the delegate needs a Context receiver; it creates the
     * store on first access.
     */
    private val Context.dataStore by preferencesDataStore(name = "subscription")
    /**
     * Internal so the command classes in this module can reach the store.
     */
    internal val dataStore: DataStore<Preferences> get() = context.dataStore

    /**
     * Each call builds a fresh command and invokes it at once.
     */
    suspend fun hasSubscription(): Boolean = HasSubscriptionLambda(this)()
    suspend fun setHasSubscription(hasSubscription: Boolean) = SetHasSubscriptionLambda(this, hasSubscription)()
    suspend fun getCountryTierLevel(): Int = CountryTierLevelQuery(this)()
    suspend fun setCountryTierLevel(tierLevel: Int) = SetCountryTierLevelLambda(this, tierLevel)()
    suspend fun getUpdatedAt(): Long = UpdatedAtQuery(this)()
    suspend fun setCountryTierLevelUpdatedAt(updatedAt: Long) = SetCountryTierLevelUpdatedAtLambda(this, updatedAt)()
    suspend fun getCurrency(): String? = CurrencyQuery(this)()
    suspend fun setCurrency(currency: String) = SetCurrencyLambda(this, currency)()
    suspend fun getPurchasedProduct(): String = PurchasedProductQuery(this)()
    suspend fun setPurchasedProduct(purchasedProduct: String) = SetPurchasedProductLambda(this, purchasedProduct)()
    suspend fun getPurchaseToken(): String = PurchaseTokenQuery(this)()
    suspend fun setPurchaseToken(purchaseToken: String) = SetPurchaseTokenLambda(this, purchaseToken)()

    /** The stored flag, emitted again on every write; a missing key reads as false. */
    fun hasSubscriptionFlow(): Flow<Boolean> =
        dataStore.data.map { preferences -> preferences[booleanPreferencesKey("has_subscription")] ?: false }
}
