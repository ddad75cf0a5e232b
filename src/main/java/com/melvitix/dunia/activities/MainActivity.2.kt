package com.melvitix.dunia.activities

import android.graphics.Typeface
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

/**
 * Restyles the toolbar's title view with the bundled font from assets.
 */
private fun Toolbar.changeToolbarFont() {
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        // Only the first child whose text matches the toolbar title is changed, and the loop stops
        // there.
        if (view is TextView && view.text == title) {
            view.typeface = Typeface.createFromAsset(view.context.assets, "fonts/text.ttf")
            view.setTypeface(null, Typeface.BOLD)
            break
        }
    }
}
