/*
 * Builds, but does not show, an AlertDialog titled with the given message whose only content is a
 * ProgressBar sized to wrap its content.
 */
package rain.forest.tech.util

import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

class ProgressAlertDialog {

    /**
     * Each call makes a new builder and ProgressBar, so each call returns a separate dialog.
     */
    fun get(context: Context, message: String): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(message)
        val progressBar = ProgressBar(context)
        val linearLayoutParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        progressBar.setLayoutParams(linearLayoutParam)
        builder.setView(progressBar)
        return builder.create()
    }

}
