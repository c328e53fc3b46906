/*
 * Shows a transaction receipt in a non-cancelable dialog at the bottom of the screen. newInstance
 * flattens a Receipt into argument keys. onCreateView inflates the layout and sets up the dialog
 * window, which onCreateDialog created with a custom style. onViewCreated reads the arguments back
 * into the status, amount and detail views. The isShow flag is raised by show and cleared by
 * dismissAllowingStateLoss, so it reflects only shows and dismissals made through those two
 * methods; the OK view finishes the host activity and then dismisses.
 */
package com.zalrodor.provider.view.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrodor.provider.R
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.ViewPumper
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.model.response.Receipt
import com.zalrodor.toolbox.getCompactColor

/**
 * Instances come from newInstance and always carry the five argument keys that onViewCreated
 * reads with unchecked casts; the public constructor is for the framework, which restores them.
 */
internal class ReceiptDialogFragment : DialogFragment() {

    companion object {
        /**
         * Copies the receipt into the argument Bundle so the values survive the framework
         * re-creating the fragment; each value must match the cast used for its key in
         * onViewCreated (Boolean, String, Long, String, String).
         */
        fun newInstance(receipt: Receipt): ReceiptDialogFragment {
            val result = ReceiptDialogFragment()
            result.arguments = Bundle().apply {
                // Only an exact "OK" status counts as success, so "ok" or any other value stores
                // false and later shows the error icon and red text.
                putSerializable(
                    "_isOK",
                    receipt.status == "OK"
                )
                putSerializable(
                    "_name",
                    receipt.description
                )
                putSerializable(
                    "_amount",
                    receipt.amount
                )
                putSerializable(
                    "_transaction",
                    receipt.transactionID
                )
                putSerializable(
                    "_date",
                    receipt.date
                )
            }
            return result
        }
    }

    /**
     * Set true by show and false by dismissAllowingStateLoss; callers can read it to avoid adding
     * a second copy.
     */
    var isShow = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_receipt,
            container,
            false
        )
        // By the time onCreateView runs, the DialogFragment has already built the dialog, so its
        // window can be configured here before the view is returned.
        val window = dialog?.window!!

        window.also {
            window.setGravity(Gravity.BOTTOM)
        }

        // A transparent background inset by 24dp on every side keeps the full-width dialog off the
        // screen edges, e.g. 48px of margin at 320dpi.
        val inset = InsetDrawable(
            ColorDrawable(Color.TRANSPARENT),
            convertDpToPixel(24f).toInt()
        )

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(inset)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(
            /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
            /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // With bottom gravity, y lifts the window up from the bottom edge, e.g. 48dp becomes 144px
        // at 480dpi.
        window.attributes = window.attributes.also {
            it.y = convertDpToPixel(48F).toInt()
        }
        ViewPumper.pump(view, Font.Light)
        // Back presses and outside taps no longer close the dialog, so the OK view is the only way
        // out.
        isCancelable = false
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context, R.style.MyDialog)
    }

    /**
     * Runs after onCreateView, so the window is already configured when the receipt fields are
     * filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val txtName = view.findViewById<TextView>(R.id.txt_name)
        val txtAmount = view.findViewById<TextView>(R.id.txt_amount)
        val txtTransaction = view.findViewById<TextView>(R.id.txt_transaction)
        val txtDate = view.findViewById<TextView>(R.id.txt_date)
        val txtStatus = view.findViewById<TextView>(R.id.txt_status)
        val imgStatus = view.findViewById<ImageView>(R.id.img_status)

        val arguments = arguments
        if (arguments != null) {
            // The unchecked casts throw if the arguments did not come from newInstance or hold
            // other types.
            val isOK = arguments["_isOK"] as Boolean
            // Defaults describe success; the block below switches all three values together when
            // the receipt is not OK.
            var strStatus = getString(R.string.zp_sdk_status_true)
            var resIcon = R.drawable.ic_sdk_ok
            var resColor = context!!.getCompactColor(R.color.zp_color_green)
            if (!isOK) {
                strStatus = getString(R.string.zp_sdk_status_false)
                resIcon = R.drawable.ic_sdk_error
                resColor = context!!.getCompactColor(R.color.zp_color_red)
            }
            txtStatus.text = strStatus
            txtStatus.setTextColor(resColor)
            imgStatus.setImageResource(resIcon)
            txtName.text = arguments["_name"] as String
            // The amount is stored as a Long and formatted by toCurrency together with a unit
            // string resource.
            txtAmount.text = (arguments["_amount"] as Long).toCurrency(getString(R.string.zp_sdk_toman))
            txtTransaction.text = arguments["_transaction"] as String
            txtDate.text = arguments["_date"] as String
        }
        // Finishing the activity before dismissing means the dismissal can land after state is
        // saved, which is why the state-loss variant is used.
        view.findViewById<View>(R.id.txt_ok).setOnClickListener {
            activity?.finish()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Overridden only to clear isShow after the normal dismissal.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        isShow = false
    }

    /**
     * Commits with state loss allowed so the dialog can still be added after the host has saved
     * its state; the tag is the class's simple name.
     */
    fun show(manager: FragmentManager) {
        manager.beginTransaction().apply {
            add(this@ReceiptDialogFragment, this@ReceiptDialogFragment.javaClass.simpleName)
            commitAllowingStateLoss()
        }
        // Set as soon as the transaction is queued, not when the dialog actually appears.
        isShow = true
    }

    /**
     * Scales by densityDpi over the 160dpi baseline, e.g. 24dp at 320dpi gives 24 × 2 = 48px.
     */
    private fun convertDpToPixel(dp: Float): Float {
        val resources = context!!.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Inverse of convertDpToPixel: 48px at 320dpi gives 24dp.
     */
    private fun convertPixelsToDp(px: Float): Float {
        val resources = context!!.resources
        val metrics = resources.displayMetrics
        return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
