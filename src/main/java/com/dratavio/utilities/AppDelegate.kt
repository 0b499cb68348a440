/*
 * Shows long snackbars with white text, tinted red for errors and green for successes.
 */
package com.dratavio.utilities

import android.content.Context
import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

object AppDelegate {
    fun showSnackBarOnError(view: View, message: String, context: Context) = show(view, message, 0xFFC62828)

    fun showSnackBarOnSuccess(view: View, message: String, context: Context) = show(view, message, 0xFF2E7D32)

    /**
     * The colours are Long literals because they exceed Int range; toInt keeps the 32 ARGB bits.
     */
    private fun show(view: View, message: String, color: Long) =
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setBackgroundTint(color.toInt()).setTextColor(Color.WHITE).show()
}
