/*
 * Keeps the soft keyboard from staying open for views using this listener, while still telling the
 * implementer about focus. A click reports focus at once through handleFocus. Gaining focus
 * instead waits 200 ms, hides the keyboard, then after another 10 ms reports focus through
 * handleFocus. Implementers supply only handleFocus, and the action mode callbacks turn down every
 * text action menu.
 */
package com.zalrodor.provider.mpg.views.issuer

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

interface SoftKeyboardListener : View.OnClickListener, View.OnFocusChangeListener,
    ActionMode.Callback {
    fun handleFocus(view: View?, hasFocus: Boolean)

    override fun onClick(view: View?) {
        handleFocus(view, true)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Losing focus, or a null view, posts nothing, so this path never calls handleFocus with
        // false.
        if (hasFocus && view != null) {
            view.postDelayed(
                HideKeyboardTask(this, view, hasFocus),
                200L
            )
        }
    }

    override fun onCreateActionMode(
        mode: ActionMode?,
        menu: Menu?
    ): Boolean {
        // Returning false cancels the action mode, so no copy or paste menu opens.
        return false
    }

    override fun onPrepareActionMode(
        mode: ActionMode?,
        menu: Menu?
    ): Boolean {
        return false
    }

    override fun onActionItemClicked(
        mode: ActionMode?,
        item: MenuItem?
    ): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {}

    /**
     * Hides the soft keyboard, then hands the focus back to the listener.
     */
    private class HideKeyboardTask(
        private val listener: SoftKeyboardListener,
        private val view: View,
        private val hasFocus: Boolean
    ) : Runnable {

        override fun run() {
            val inputMethodService = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodService.hideSoftInputFromWindow(
                view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
            // Focus is reported only after the hide request, with the same view and a hasFocus
            // that is always true on this path.
            view.postDelayed(ReapplyFocusTask(this), 10L)
        }

        class ReapplyFocusTask(private val task: HideKeyboardTask) : Runnable {

            override fun run() {
                task.listener.handleFocus(task.view, task.hasFocus)
            }
        }
    }
}
