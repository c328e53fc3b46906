package com.zalrodor.safekeyboard

import android.view.View

/**
 * Told of the safe keyboard's keys: the action keys (EditorInfo's IME_ACTION_NEXT and
 * IME_ACTION_DONE) and the field's text after each typed or deleted digit.
 */
interface KeyboardWatcher {
    fun onKeyPress(view: View?, keyCode: Int)

    fun onChange(view: View?, text: String?)
}
