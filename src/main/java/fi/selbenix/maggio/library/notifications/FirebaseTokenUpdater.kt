/*
 * Asynchronously fetches the Firebase Messaging registration token, handing it to completion, or
 * reporting the failure through Librarian and handing the exception to error.
 */
package fi.selbenix.maggio.library.notifications

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import fi.selbenix.maggio.library.Librarian

class FirebaseTokenUpdater {

    /**
     * Holds the pending token task until either listener clears it.
     */
    private var instanceIdTask: Task<String>? = null

    public fun updateToken(completion: ((String) -> Unit), error: ((Exception) -> Unit)) {
        val task = FirebaseMessaging.getInstance().token

        task.addOnSuccessListener {
            completion(it)
            instanceIdTask = null
        }

        task.addOnFailureListener {
            Librarian.reportError("Error getting Firebase ID", it)

            error(it)
            instanceIdTask = null
        }

        instanceIdTask = task
    }
}
