/*
 * Stand-in for Firebase's core, a sign-in service that is not served here: initialize takes the
 * options given and does nothing more.
 */
package com.google.firebase

import android.content.Context

object Firebase

/**
 * Returns Unit here, while the real KTX initialize returns the FirebaseApp it creates.
 */
@Suppress("UNUSED_PARAMETER")
fun Firebase.initialize(context: Context, options: FirebaseOptions) {}

class FirebaseOptions(val projectId: String?, val applicationId: String?, val apiKey: String?, val storageBucket: String?) {
	class Builder {
		private var projectId: String? = null
		private var applicationId: String? = null
		private var apiKey: String? = null
		private var storageBucket: String? = null

		fun setProjectId(value: String) = apply { projectId = value }
		fun setApplicationId(value: String) = apply { applicationId = value }
		fun setApiKey(value: String) = apply { apiKey = value }
		fun setStorageBucket(value: String) = apply { storageBucket = value }
		fun build() = FirebaseOptions(projectId, applicationId, apiKey, storageBucket)
	}
}

open class FirebaseException(message: String) : Exception(message)

class FirebaseNetworkException(message: String) : FirebaseException(message)

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
