/*
 * Wraps Firebase Authentication for the UTS host, covering Google sign-in through the Credential
 * Manager, email registration with a verification mail, email login and password-reset mail. Every
 * public entry first calls initializeFirebase, which builds the shared FirebaseAuth and
 * CredentialManager once and keeps them in the object's fields for later calls. Results return
 * asynchronously through the CallKotlinOptions callbacks. Success carries a ZeroSuccess with an ID
 * token or "success", and failures go through handleInError, which turns them into a ZeroError
 * with a code, type and message.
 */
package uts.sdk.modules.zeroFirebase

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Firebase
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseOptions
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthActionCodeException
import com.google.firebase.auth.FirebaseAuthEmailException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import com.google.firebase.initialize
import io.dcloud.uts.UTSAndroid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uts.sdk.modules.zeroSppBluetooth.CallKotlinOptions
import uts.sdk.modules.zeroSppBluetooth.ZeroError
import uts.sdk.modules.zeroSppBluetooth.ZeroSuccess

/**
 * A Kotlin object, so the flag, auth and credential manager below are process-wide state shared by
 * every call.
 */
object NativeCode {
    /**
     * Set only after auth is assigned, and checked by initializeFirebase so the setup runs once
     * per process.
     */
    private var isInitialized = false
    /**
     * Null until initializeFirebase runs, which is why every method calls it before dereferencing
     * this with !!.
     */
    internal var auth: FirebaseAuth? = null
    /**
     * Assigned only in initializeFirebase and read only by signInGoogle.
     */
    internal var credentialManager: CredentialManager? = null
    
    // 创建协程作用域
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    
    // Firebase 配置常量
    private val projectId = "YOUR_PROJECT_ID"
    private val applicationId = "YOUR_APPLICATION_ID"
    private val apiKey = "YOUR_API_KEY"
    private val storageBucket = "YOUR_STORAGE_BUCKET"
    /**
     * Passed to GetSignInWithGoogleOption as the server client ID that the Google ID token is
     * issued for.
     */
    internal val webClientId = "YOUR_WEB_CLIENT_ID"

    // 初始化 Firebase
    fun initializeFirebase() {
        // Repeat calls skip everything, because Firebase rejects a second initialization of the
        // default app.
        if (!isInitialized) {
            val options = FirebaseOptions.Builder()
                .setProjectId(projectId)
                .setApplicationId(applicationId)
                .setApiKey(apiKey)
                .setStorageBucket(storageBucket)
                .build()
            
            // Uses the application context so the Firebase app is not tied to one screen; a null
            // context makes the !! throw before any state is set.
            Firebase.initialize(UTSAndroid.getAppContext()!!, options)
            auth = Firebase.auth
            isInitialized = true
            
            // 初始化 CredentialManager
            val currentActivity = UTSAndroid.getUniActivity()!!
            // Built from the activity current at first initialization; signInGoogle still passes
            // the then-current activity to getCredential.
            credentialManager = CredentialManager.create(currentActivity)
        }
    }

    /**
     * Runs on the IO coroutine scope because getCredential suspends until the user picks an
     * account or dismisses the picker.
     */
    fun signInGoogle(options: CallKotlinOptions) {
        initializeFirebase()
        
        coroutineScope.launch {
            // Catches failures up to the signInWithCredential call, such as a cancelled picker;
            // failures after that are reported by the task listeners.
            try {
                // 创建 Google 登录请求选项
                val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(webClientId)
                    .build()
                
                // 创建获取凭据请求
                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build()
                
                // 获取当前 Activity
                val currentActivity = UTSAndroid.getUniActivity()!!
                
                // 异步获取凭据
                val result = credentialManager!!.getCredential(currentActivity, request)
                val credential = result.credential
                // createFrom parses the credential's data bundle; a credential of another type
                // makes it throw, and that exception lands in the catch below.
                val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                
                // 使用 Google ID Token 创建 Firebase 凭据
                val firebaseCredential = GoogleAuthProvider.getCredential(googleIdTokenCredential.idToken, null)
                
                // 使用 Firebase 凭据登录
                auth!!.signInWithCredential(firebaseCredential)
                    .addOnCompleteListener(UTSAndroid.getUniActivity()!!) { task ->
                        if (task.isSuccessful) {
                            // After a successful sign-in this is the Google user who just signed
                            // in.
                            val user = auth!!.currentUser
                            // getIdToken(false) lets Firebase return the cached token unless it
                            // has expired.
                            user?.let { firebaseUser ->
                                firebaseUser.getIdToken(false)?.let { tokenTask ->
                                    tokenTask.addOnCompleteListener { tokenResult ->
                                        if (tokenResult.isSuccessful) {
                                            val idToken = tokenResult.result?.token
                                            val zeroSuccess = ZeroSuccess(code = 0, data = idToken!!)
                                            options.success(zeroSuccess)
                                        } else {
                                            options.fail(handleInError(tokenResult.exception))
                                        }
                                    }
                                }
                            }
                        } else {
                            // 异常处理
                            options.fail(handleInError(task.exception))
                        }
                    }
            } catch (e: Exception) {
                // A GetCredentialException with the user-cancel type becomes
                // network.error.userCancel; other exceptions get the fixed unknown message.
                options.fail(handleInError(e))
            }
        }
    }

    // 注册邮箱
    fun registEmail(email: String, password: String, options: CallKotlinOptions) {
        // Success is reported only after the verification mail is sent, so the caller gets
        // "success" for an account that is still unverified.
        initializeFirebase()
        
        // 使用 Firebase 的注册方法
        auth!!.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(UTSAndroid.getUniActivity()!!) { task ->
                if (task.isSuccessful) {
                    val firebaseUser = auth!!.currentUser
                    if (firebaseUser == null) {
                        // Passing null gives code "-1", type network.error.-1 and the fixed
                        // unknown message.
                        options.fail(handleInError(null))
                        return@addOnCompleteListener
                    }
                    
                    // 发送邮箱验证
                    firebaseUser.sendEmailVerification()?.addOnCompleteListener { emailTask ->
                        if (emailTask.isSuccessful) {
                            options.success(ZeroSuccess(code = 0, data = "success"))
                        } else {
                            options.fail(handleInError(emailTask.exception))
                        }
                    } ?: options.fail(handleInError(null))
                } else {
                    // 异常处理
                    val firebaseError = handleInError(task.exception)
                    // A duplicate email arrives as FirebaseAuthUserCollisionException and is typed
                    // network.error.emailExist.
                    options.fail(firebaseError)
                }
            }
    }

    // 登录邮箱 
    fun loginEmail(email: String, password: String, options: CallKotlinOptions) {
        // Signs in, then reports the ID token only for accounts whose email is verified.
        initializeFirebase()
        
        // 使用 Firebase 的登录方法
        auth!!.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // 检查用户是否已验证邮箱
                    val user = auth!!.currentUser
                    // Firebase has already signed the user in at this point, and the user stays
                    // signed in locally while the caller receives a failure.
                    if (user == null || !user.isEmailVerified) {
                        // Uses a fixed code and type instead of handleInError, because no
                        // exception exists for this case.
                        options.fail(ZeroError(code="12345",type="network.error.emailNotVerified",message="Email not verified"))
                        return@addOnCompleteListener
                    }
                    user?.let { firebaseUser ->
                        firebaseUser.getIdToken(false)?.let { tokenTask ->
                            tokenTask.addOnCompleteListener { tokenResult ->
                                if (tokenResult.isSuccessful) {
                                    val idToken = tokenResult.result?.token
                                    val zeroSuccess = ZeroSuccess(code = 0, data = idToken!!)
                                    // 使用 ZeroSuccess 返回结果
                                    options.success(zeroSuccess)
                                } else {
                                    options.fail(handleInError(tokenResult.exception))
                                }
                            }
                        }
                    }
                } else {
                    // 异常处理
                    options.fail(handleInError(task.exception))
                }
            }
    }

    // 发送忘记密码
    fun sendPasswordResetEmail(email: String, options: CallKotlinOptions) {
        // Success is reported once Firebase accepts the request to send the reset mail.
        initializeFirebase()
        
        // 使用 Firebase 的发送重置密码邮件方法
        auth!!.sendPasswordResetEmail(email)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // 使用 ZeroSuccess 返回结果
                    val zeroSuccess = ZeroSuccess(code = 0, data = "success")

                    // The data is the literal "success", matching registEmail, so callers can
                    // treat both results alike.
                    options.success(zeroSuccess)
                } else {
                    // 异常处理
                    options.fail(handleInError(task.exception))
                }
            }
    }

    
    // 错误处理辅助函数
    internal fun handleInError(exception: Exception?): ZeroError {
        // Starts from defaults that each branch below overrides only in part; a branch that leaves
        // a field alone keeps its default.
        val error = ZeroError()
        error.code = "-1"
        error.message = exception?.message
        error.type = "network.error.-1"// 默认类型

        // Branches are tried in order and the first matching type wins. For example, a
        // FirebaseNetworkException keeps code "-1" and gets type "network.error" plus its
        // localized message.
        when (exception) {
            is FirebaseAuthInvalidCredentialsException -> {
                // Firebase's string error code replaces "-1" for every FirebaseAuthException
                // branch.
                error.code = exception.errorCode
                error.type = "login.passwordError"
            }
            is FirebaseAuthUserCollisionException -> {
                error.code = exception.errorCode
                error.type = "network.error.emailExist"
            }
            is FirebaseAuthInvalidUserException -> {
                error.code = exception.errorCode
                error.type = "network.error.userNotExist"
            }
            is FirebaseAuthEmailException -> {
                error.code = exception.errorCode
                error.type = "network.error.emailError"
            }
            is FirebaseAuthActionCodeException -> {
                error.code = exception.errorCode
                error.type = "network.error.actionCodeError"
            }
            is FirebaseNetworkException -> {
                error.type = "network.error"
                error.message = exception.localizedMessage
            }
            is FirebaseTooManyRequestsException -> {
                // Rate limiting keeps code "-1"; only the type and message change.
                error.type = "network.error.10009"
                error.message = exception.localizedMessage
            }
            is GetCredentialException -> {
                // 处理 Google 登录相关异常
                when (exception.type) {
                    "android.credentials.GetCredentialException.TYPE_USER_CANCELED" -> {
                        // Only the user-cancel type is named. The message stays the exception's
                        // own, and the code stays "-1".
                        error.type = "network.error.userCancel"
                    }
                    else -> {
                        // Other credential failures keep the default type and get the same fixed
                        // message as unknown exceptions.
                        error.message = "未知异常"
                    }
                }
            }
            else -> {
                // Reached for null and for any unlisted exception type, which loses its own
                // message while code and type keep their defaults.
                error.message = "未知异常"
            }
        }

        // Always returns a populated error, so callers pass it straight to options.fail.
        return error
    }
}
