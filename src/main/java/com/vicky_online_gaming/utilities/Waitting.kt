/*
 * A progress-spinner dialog that back presses and outside taps can't dismiss.
 */
package com.vicky_online_gaming.utilities

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class Waitting(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
