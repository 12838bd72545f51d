/*
 * Stand-in for androidx.credentials, a sign-in service that is not served here. The sheet is not
 * shown: chosenAccount is the Google account that the user picks in it, null when the sheet is
 * dismissed.
 */
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.GetCredentialException

class CredentialManager private constructor() {
	@Suppress("UNUSED_PARAMETER")
	suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
		val account = chosenAccount
			?: throw GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED", "The user dismissed the sheet.")
		return GetCredentialResponse(request.credentialOptions.first().credentialFor(account))
	}

	companion object {
		@Volatile
		var chosenAccount: String? = null

		@Suppress("UNUSED_PARAMETER")
		fun create(context: Context) = CredentialManager()
	}
}

/** A kind of credential that a request asks for; its provider makes one for the chosen account. */
abstract class CredentialOption {
	abstract fun credentialFor(account: String): Credential
}

class GetCredentialRequest(val credentialOptions: List<CredentialOption>) {
	class Builder {
		private val options = ArrayList<CredentialOption>()

		fun addCredentialOption(option: CredentialOption) = apply { options.add(option) }
		fun build() = GetCredentialRequest(options)
	}
}

class GetCredentialResponse(val credential: Credential)

open class Credential(val type: String, val data: Bundle)
