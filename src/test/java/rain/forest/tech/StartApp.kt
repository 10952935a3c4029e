package rain.forest.tech

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test: `mvn test -Dtest=StartApp` runs the church server stand-in, opens the app
 * under Robolectric as the phone's launcher does, lets its first screen settle and writes a PNG of
 * each window showing to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : ServerTest() {

    @Test
    fun start() {
        val splash = launch()
        tokenDialogView(splash)
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEachIndexed { index, name ->
            val view = windows.getRootView(name)
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/window-$index.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Wrote ${file.absolutePath} ($name)")
        }
    }
}
