// Stand-in for DataBindingUtil, not served here: binds with <package>.databinding.<Layout>Binding.bind.
package androidx.databinding

import android.app.Activity
import android.view.View

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    fun <T> setContentView(activity: Activity, layoutId: Int): T {
        // Unlike DataBindingUtil, this drops the layout root's XML width and height.
        val root = activity.layoutInflater.inflate(layoutId, null)
        activity.setContentView(root)
        val name = activity.resources.getResourceEntryName(layoutId).split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        return Class.forName("${activity.packageName}.databinding.${name}Binding").getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
