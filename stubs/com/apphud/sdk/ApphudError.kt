// Stand-in for the Apphud billing SDK's error: the failure a purchase reports.
package com.apphud.sdk

class ApphudError(message: String) : Exception(message)
