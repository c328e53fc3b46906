package com.zalrodor.safekeyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.provider.R
import kotlin.random.Random

/**
 * A digit pad that types into the given field in place of the system keyboard. Its digits are
 * shuffled by the payment's secret key, so where a digit stands changes from one payment to another.
 */
class SafeKeyboardSheet(private val fragmentManager: FragmentManager, private val secretKey: String) :
    BottomSheetDialogFragment() {

    private var editText: EditText? = null
    private var watcher: KeyboardWatcher? = null

    /** Types into [editText] from now on, showing the pad if it is not shown yet. */
    fun show(editText: EditText, watcher: KeyboardWatcher) {
        this.editText = editText
        this.watcher = watcher
        if (!isAdded) show(fragmentManager, javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val digits = ('0'..'9').shuffled(Random(secretKey.hashCode()))
        val grid = GridLayout(requireContext()).apply { columnCount = 3 }
        digits.take(9).forEach { digit -> addKey(grid, digit.toString()) { type(digit) } }
        addKey(grid, getString(R.string.zp_sdk_keyboard_delete)) { delete() }
        addKey(grid, digits[9].toString()) { type(digits[9]) }
        addKey(grid, getString(R.string.zp_sdk_keyboard_next)) {
            watcher?.onKeyPress(editText, EditorInfo.IME_ACTION_NEXT)
        }
        addKey(grid, getString(R.string.zp_sdk_keyboard_done)) {
            watcher?.onKeyPress(editText, EditorInfo.IME_ACTION_DONE)
        }
        return grid
    }

    private fun addKey(grid: GridLayout, label: String, action: () -> Unit) {
        grid.addView(Button(grid.context).apply {
            text = label
            setOnClickListener { action() }
        }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f))
            .apply { width = 0 })
    }

    private fun type(digit: Char) {
        val field = editText ?: return
        field.append(digit.toString())
        watcher?.onChange(field, field.text.toString())
    }

    private fun delete() {
        val field = editText ?: return
        field.setText(field.text.dropLast(1))
        watcher?.onChange(field, field.text.toString())
    }
}
