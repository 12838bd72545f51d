/*
 * Stand-in for play-services' Task, which is not served here: a task that is already complete,
 * whose listeners run at once on the caller's thread.
 */
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
	fun onComplete(task: Task<T>)
}

class Task<T>(val result: T?, val exception: Exception?) {
	val isSuccessful: Boolean get() = exception == null

	fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
		listener.onComplete(this)
		return this
	}

	fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> =
		addOnCompleteListener(listener)

	companion object {
		/** Runs the work now: its value completes the task, or what it throws fails it. */
		fun <T> complete(work: () -> T): Task<T> =
			try { Task(work(), null) } catch (e: Exception) { Task(null, e) }
	}
}
