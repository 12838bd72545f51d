/*
 * Stand-in for Firebase Auth, a sign-in service that is not served here: the accounts live in
 * memory, and each call answers with a completed Task.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import java.util.Base64
import java.util.UUID

private val defaultAuth = FirebaseAuth()

val Firebase.auth: FirebaseAuth get() = defaultAuth

class FirebaseAuth internal constructor() {
	private class Account(val password: String?, val user: FirebaseUser)

	private val accounts = HashMap<String, Account>()

	var currentUser: FirebaseUser? = null
		private set

	fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> = Task.complete {
		if (email in accounts) {
			throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
		}
		signIn(Account(password, FirebaseUser(email)).also { accounts[email] = it })
	}

	fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> = Task.complete {
		val account = knownAccount(email)
		if (account.password != password) {
			throw FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid.")
		}
		signIn(account)
	}

	fun sendPasswordResetEmail(email: String): Task<Unit> = Task.complete { knownAccount(email); Unit }

	fun signInWithCredential(credential: AuthCredential): Task<FirebaseUser> = Task.complete {
		signIn(accounts.getOrPut(credential.email) { Account(null, FirebaseUser(credential.email)) })
	}

	private fun knownAccount(email: String) = accounts[email]
		?: throw FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")

	private fun signIn(account: Account): FirebaseUser {
		currentUser = account.user
		return account.user
	}
}

/**
 * isEmailVerified is settable here; the real FirebaseUser exposes it read-only.
 */
class FirebaseUser internal constructor(val email: String) {
	val uid: String = UUID.randomUUID().toString()

	/** False until the user follows the link of the verification e-mail. */
	var isEmailVerified = false

	/**
	 * Completes at once and sends nothing, unlike the real call, which mails a verification link.
	 */
	fun sendEmailVerification(): Task<Unit> = Task.complete {}

	@Suppress("UNUSED_PARAMETER")
	fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Task.complete {
		// The token is URL-safe Base64 of uid:email, not the signed JWT that Firebase issues.
		GetTokenResult(Base64.getUrlEncoder().withoutPadding().encodeToString("$uid:$email".toByteArray()))
	}
}

class GetTokenResult(val token: String?)

/** A Google sign-in: the Google ID token names the account as google:ADDRESS. */
class AuthCredential internal constructor(internal val email: String)

object GoogleAuthProvider {
	@Suppress("UNUSED_PARAMETER")
	fun getCredential(idToken: String?, accessToken: String?) =
		AuthCredential(requireNotNull(idToken).removePrefix("google:"))
}

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthEmailException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

class FirebaseAuthActionCodeException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
