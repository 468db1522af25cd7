package app.remote.headers

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** The AES key the request signatures are made with, generated once per process. */
class NonceKeyHolder {
    val key: SecretKey = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
}
