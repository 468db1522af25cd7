package config

import java.net.URI

/**
 * Points a backend URL at the server named by the system property "obrino.backend" (e.g.
 * "http://127.0.0.1:8080"), keeping its path; without the property the URL is returned unchanged.
 */
fun backendUrl(url: String): String {
    val base = System.getProperty("obrino.backend")
    if (base.isNullOrEmpty()) return url
    val uri = URI(url)
    return base.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
}
