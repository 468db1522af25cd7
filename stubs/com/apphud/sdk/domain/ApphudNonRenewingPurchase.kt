// Stand-in for the Apphud billing SDK's non-renewing purchase. The stand-in store holds none, so
// restore always reports an empty list of them.
package com.apphud.sdk.domain

class ApphudNonRenewingPurchase
