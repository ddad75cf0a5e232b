/*
 * A visual check rather than an assertion test: it has no asserts and fails only on an exception.
 * NATIVE graphics mode draws real pixels, and the w360dp-h800dp qualifier fixes the screen size,
 * so the PNG shows a phone-sized window.
 */
package com.melvitix.dunia

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start under Robolectric: the server stand-in runs, MainActivity opens with storage
 * permission granted, the main looper runs until the home screen has settled, then the window is
 * saved as target/start-screen.png and the texts on screen are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class AppStart {

    @Test
    fun start() {
        val activity = App.launch()
        // No condition is given, so it always runs the full five seconds.
        App.settle(5)
        val window = activity.window.decorView
        // The decor view's size after layout, so the bitmap covers the whole window.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality of 100 has no effect; the relative path resolves against
        // the working directory, whose target folder must exist.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        App.texts(window, onScreen = true).forEach(::println)
    }
}
