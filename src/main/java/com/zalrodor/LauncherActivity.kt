package com.zalrodor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrodor.provider.view.bottomSheets.MasterBottomSheet

/**
 * The SDK's own activity: it hosts the payment sheet, and the mobile gateway activity is started
 * from it for a result.
 */
class LauncherActivity : AppCompatActivity() {

    private var masterBottomSheet: MasterBottomSheet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity gets back what it showed, e.g. the receipt, and opens no new sheet.
        if (savedInstanceState == null)
            masterBottomSheet = MasterBottomSheet(supportFragmentManager).also { it.show() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        masterBottomSheet?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /** Kept by [ZalroDorLifecycle]: true from this activity's creation to its destruction. */
        internal var running = false

        fun isRunning(): Boolean = running

        fun start(context: Context) {
            context.startActivity(
                Intent(context, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /** Brings the running launcher back to the front, e.g. after a payment in a web page. */
        fun awake(context: Context) {
            context.startActivity(
                Intent(context, LauncherActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }
}
