/*
 * Stand-in for Google ID, a sign-in service that is not served here: the Google ID token of an
 * account is google:ADDRESS.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.Credential
import androidx.credentials.CredentialOption

class GetSignInWithGoogleOption private constructor(val serverClientId: String) : CredentialOption() {
	override fun credentialFor(account: String) = GoogleIdTokenCredential("google:$account")

	class Builder(private val serverClientId: String) {
		fun build() = GetSignInWithGoogleOption(serverClientId)
	}
}

class GoogleIdTokenCredential(val idToken: String) :
	Credential(TYPE, Bundle().apply { putString(ID_TOKEN, idToken) }) {
	companion object {
		const val TYPE = "google.id_token"
		private const val ID_TOKEN = "id_token"

		fun createFrom(data: Bundle) = GoogleIdTokenCredential(
			requireNotNull(data.getString(ID_TOKEN)) { "Not a Google ID-token credential" }
		)
	}
}
