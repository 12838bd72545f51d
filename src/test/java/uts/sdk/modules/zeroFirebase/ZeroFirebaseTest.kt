package uts.sdk.modules.zeroFirebase

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.exceptions.GetCredentialException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthActionCodeException
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.zeroSppBluetooth.Results

@RunWith(RobolectricTestRunner::class)
class ZeroFirebaseTest {
	@Before
	fun setUp() {
		// Each test gets a live activity; failsWithoutALiveActivity clears it itself.
		UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
	}

	@After
	fun tearDown() {
		// chosenAccount is a static field, so an account picked in one test would otherwise carry
		// over into the next.
		CredentialManager.chosenAccount = null
	}

	@Test
	fun registersAndLogsInOnceVerified() {
		val registered = Results()
		registEmailByJs("ann@example.com", "secret1", registered)
		assertEquals("success", registered.success().data)
		val again = Results()
		// The stub keeps the account from the first call, so the same address collides and maps to
		// emailExist.
		registEmailByJs("ann@example.com", "secret1", again)
		assertEquals("network.error.emailExist", again.failType())

		val unverified = Results()
		// Registering signs the user in with isEmailVerified still false, so the login is refused.
		loginEmailByJs("ann@example.com", "secret1", unverified)
		assertEquals("network.error.emailNotVerified", unverified.failType())

		// The stub's user has a settable flag, which stands in for following the verification
		// link.
		NativeCode.auth!!.currentUser!!.isEmailVerified = true
		val wrong = Results()
		// A wrong password makes the stub throw FirebaseAuthInvalidCredentialsException, which
		// maps to login.passwordError.
		loginEmailByJs("ann@example.com", "secret2", wrong)
		assertEquals("login.passwordError", wrong.failType())
		val verified = Results()
		loginEmailByJs("ann@example.com", "secret1", verified)
		val token = verified.success().data as String
		// The success data is the ID token; the stub derives it from uid and email alone, so
		// asking again gives the same string to compare.
		assertEquals(NativeCode.auth!!.currentUser!!.getIdToken(false).result!!.token, token)
	}

	@Test
	fun sendsPasswordResetToKnownAddressesOnly() {
		registEmailByJs("bob@example.com", "secret1", Results())
		val known = Results()
		sendPasswordResetEmailByJs("bob@example.com", known)
		assertEquals("success", known.success().data)
		val unknown = Results()
		sendPasswordResetEmailByJs("nobody@example.com", unknown)
		assertEquals("network.error.userNotExist", unknown.failType())
	}

	@Test
	fun signsInWithTheChosenGoogleAccount() {
		CredentialManager.chosenAccount = "cat@gmail.com"
		val signedIn = Results()
		signInGoogleByJs(signedIn)
		val token = signedIn.success().data
		assertEquals("cat@gmail.com", NativeCode.auth!!.currentUser!!.email)
		assertEquals(NativeCode.auth!!.currentUser!!.getIdToken(false).result!!.token, token)

		CredentialManager.chosenAccount = null
		val dismissed = Results()
		// With no account chosen, getCredential throws TYPE_USER_CANCELED, which maps to
		// network.error.userCancel.
		signInGoogleByJs(dismissed)
		assertEquals("network.error.userCancel", dismissed.failType())
	}

	@Test
	fun failsWithoutALiveActivity() {
		UTSAndroid.uniActivity = null
		val noActivity = Results()
		loginEmailByJs("ann@example.com", "secret1", noActivity)
		assertEquals("activity.Error", noActivity.failType())
	}

	@Test
	fun mapsEachErrorKind() {
		// Flattens the ZeroError into code, type and message so each kind is one comparison.
		fun mapped(e: Exception?) = NativeCode.handleInError(e).let { listOf(it.code, it.type, it.message) }

		// Firebase auth exceptions keep their own errorCode as the code; the kinds below them get
		// "-1".
		assertEquals(listOf("W", "login.passwordError", "m"), mapped(FirebaseAuthInvalidCredentialsException("W", "m")))
		assertEquals(listOf("C", "network.error.emailExist", "m"), mapped(FirebaseAuthUserCollisionException("C", "m")))
		assertEquals(listOf("U", "network.error.userNotExist", "m"), mapped(FirebaseAuthInvalidUserException("U", "m")))
		assertEquals(listOf("E", "network.error.emailError", "m"), mapped(FirebaseAuthEmailException("E", "m")))
		assertEquals(listOf("A", "network.error.actionCodeError", "m"), mapped(FirebaseAuthActionCodeException("A", "m")))
		assertEquals(listOf("-1", "network.error", "m"), mapped(FirebaseNetworkException("m")))
		assertEquals(listOf("-1", "network.error.10009", "m"), mapped(FirebaseTooManyRequestsException("m")))
		assertEquals(listOf("-1", "network.error.userCancel", "m"),
			mapped(GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED", "m")))
		// A GetCredentialException of any other type, like an exception of no known kind, falls
		// through to network.error.-1 with a fixed message in place of the exception's.
		assertEquals(listOf("-1", "network.error.-1", "未知异常"), mapped(GetCredentialException("other", "m")))
		assertEquals(listOf("-1", "network.error.-1", "未知异常"), mapped(IllegalStateException("m")))
	}
}
