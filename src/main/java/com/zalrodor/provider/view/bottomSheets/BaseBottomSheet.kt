package com.zalrodor.provider.view.bottomSheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.provider.R
import com.zalrodor.provider.core.fadeAnimation
import com.zalrodor.provider.core.getIdentifierOfResource
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.view.IViewInflator
import com.zalrodor.toolbox.toHidden

/**
 * A bottom sheet shown on the given manager, its layout under a progress bar like BaseFragment's.
 * As an observer, it swaps a ZException's message for a localized string when one exists.
 */
abstract class BaseBottomSheet(private val fm: FragmentManager) : BottomSheetDialogFragment(), IViewInflator,
    Observer<ZException> {

    /** True: the sheet opens expanded and, dragged down, is dismissed rather than left half open. */
    open val forceDismiss: Boolean = false

    private lateinit var progressBar: ProgressBar
    private lateinit var contentView: View

    fun show() {
        show(fm, javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parentLayout = inflater.inflate(R.layout.fragment_parent, container, false)
        val root = parentLayout.findViewById<RelativeLayout>(R.id.layout_root)
        contentView = inflater.inflate(getLayout(container), root, false)
        root.addView(contentView)
        progressBar = parentLayout.findViewById(R.id.progress_circular)
        progressBar.toHidden(true)
        onCreateView(contentView)
        return parentLayout
    }

    override fun onStart() {
        super.onStart()
        val behavior = (dialog as? BottomSheetDialog)?.behavior ?: return
        behavior.skipCollapsed = forceDismiss
        if (forceDismiss) behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onChanged(t: ZException?) {
        val id = requireContext().getIdentifierOfResource("zp_sdk_error_${t?.type}", "string")
        if (id != 0)
            t?.localizationMessage = getString(id)
    }

    /** Shows the progress bar in place of the content, or the content again. */
    fun fadeProgressVisible(isVisible: Boolean) {
        progressBar.toHidden(!isVisible)
        contentView.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
        (if (isVisible) progressBar else contentView).fadeAnimation()
    }
}
