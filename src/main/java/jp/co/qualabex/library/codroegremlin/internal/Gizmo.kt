/*
 * Loads the native gizmo library when the class initializes, before check runs.
 */
package jp.co.qualabex.library.codroegremlin.internal

import android.content.Context

class Gizmo {

    companion object {
        init {
            System.loadLibrary("gizmo")
        }
    }

    external fun check(context: Context): Boolean
}
