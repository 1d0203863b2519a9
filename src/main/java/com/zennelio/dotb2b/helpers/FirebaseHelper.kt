/*
 * Wraps two asynchronous Firebase calls whose results arrive through callbacks rather than return
 * values. firebaseInit initializes the default app and then requests the messaging token.
 * checkForFirebaseDynamicLink resolves a dynamic link from an intent. Both methods return before
 * their callback runs.
 */
package com.zennelio.dotb2b.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseHelper {

    fun firebaseInit(context: Context, callback: (String)-> Unit) {
        FirebaseApp.initializeApp(context)
        // Retrieve the FCM token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String?> ->
            if (!task.isSuccessful) {
                // When the token request fails, the callback is never called, so the caller gets
                // neither a token nor an error.
                Log.d(
                    "MainActivity: ",
                    "Fetching FCM registration token failed",
                    task.exception
                )
                return@addOnCompleteListener
            }
            // Get the new FCM registration token
            val token: String = task.result!!
            callback(token)
        }
    }

     fun checkForFirebaseDynamicLink(intent: Intent, context: Activity, callback: (Uri?, Boolean, Intent) -> Unit ) {
        val pendingDynamicLinkData = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
        // These listeners are bound to the activity, so they are dropped if it stops first. The
        // Boolean is true only when link data was found; when there is no data or the call fails,
        // the callback gets null, false and the same intent.
        pendingDynamicLinkData.addOnSuccessListener(context) { data ->
            if (data != null) {
                val deepLink = data.link
                Log.d("MainActivity", "deepLink: $deepLink")
                callback(deepLink, true, intent)
            } else callback(null, false, intent)
        }.addOnFailureListener(context) { e ->
            callback(null, false, intent)
            Log.e("Main Activity", "getDynamicLink:onFailure", e) }
    }

}
