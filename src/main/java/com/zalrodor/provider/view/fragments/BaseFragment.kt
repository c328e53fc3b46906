/*
 * Wraps each subclass's layout, chosen by getLayout, in a shared parent layout that also holds a
 * progress spinner, then passes the inner content view to the subclass through onCreateView(View).
 * The content fades in on resume and out on stop unless a subclass returns false from
 * hasFadeViewPrepare. fadeProgressVisible swaps the content for the spinner and back. Because
 * progressBar and contentView are lateinit, onCreateView must run before the resume, stop or fade
 * code. As an observer of ZException, it fills in a localized message from a string resource named
 * after the exception's type.
 */
package com.zalrodor.provider.view.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zalrodor.provider.R
import com.zalrodor.provider.core.Font
import com.zalrodor.provider.core.ViewPumper
import com.zalrodor.provider.core.fadeAnimation
import com.zalrodor.provider.core.getIdentifierOfResource
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.view.IViewInflator
import com.zalrodor.toolbox.getCompactColor
import com.zalrodor.toolbox.toHidden

abstract class BaseFragment : Fragment(), IViewInflator, Observer<ZException> {

  lateinit var progressBar: ProgressBar
  lateinit var contentView: View

  open fun onVisible(v: View) {
    if (hasFadeViewPrepare())
      v.fadeAnimation()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val parentLayout = inflater.inflate(R.layout.fragment_parent, container, false)
    // This view is inflated without a parent, so the explicit centered params below decide how it
    // sits inside layout_root.
    contentView = inflater.inflate(getLayout(container), null, false)
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    parentLayout.findViewById<RelativeLayout>(R.id.layout_root).addView(contentView, params)

    progressBar = parentLayout.findViewById(R.id.progress_circular)
    // The `context!!` call throws if the fragment is not attached to a context.
    progressBar.indeterminateDrawable.setColorFilter(context!!.getCompactColor(R.color.zp_color_gray), PorterDuff.Mode.MULTIPLY)
    progressBar.toHidden(true)

    ViewPumper.pump(contentView, Font.Bold)

    onCreateView(contentView)
    return parentLayout
  }

  open fun onInvisible(v: View) {
    if (hasFadeViewPrepare())
      v.fadeAnimation(isReverse = true)
  }

  override fun onChanged(t: ZException?) {
    // A null exception gives the name "zp_sdk_error_null". When no resource matches, the id is 0
    // and the message stays unchanged.
    val id = context!!.getIdentifierOfResource("zp_sdk_error_${t?.type}", "string")
    if (id != 0)
      t?.localizationMessage = getString(id)
  }

  override fun onResume() {
    super.onResume()
    if (hasFadeViewPrepare())
      contentView.fadeAnimation()
  }

  override fun onStop() {
    super.onStop()
    if (hasFadeViewPrepare())
      contentView.fadeAnimation(isReverse = true)
  }

  open fun hasFadeViewPrepare(): Boolean = true

  /**
   * Passing true fades the content from 1 to 0 and the spinner from 0 to 1 over 300 ms. Passing
   * false reverses both fades and hides the spinner again.
   */
  fun fadeProgressVisible(isVisible: Boolean) {
    if (isVisible) {
      progressBar.fadeAnimation(0f, 1f, 300)
      contentView.fadeAnimation(1f, 0f, 300)
      progressBar.toHidden(false)
    } else {
      contentView.fadeAnimation(0f, 1f, 300)
      progressBar.fadeAnimation(1f, 0f, 300)
      progressBar.toHidden(true)
    }
  }
}
