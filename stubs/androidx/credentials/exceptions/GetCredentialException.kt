/* Stand-in for androidx.credentials' failure of getCredential; type names its kind. */
package androidx.credentials.exceptions

open class GetCredentialException(val type: String, message: String?) : Exception(message)
