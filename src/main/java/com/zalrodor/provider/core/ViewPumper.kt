/*
 * Sets one typeface on every TextView and TextInputLayout below a root view, converting a Font
 * with the view's context first. A root that is not a ViewGroup is left unchanged, and the root
 * itself is never styled, only its descendants.
 */
package com.zalrodor.provider.core

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

class ViewPumper {
    companion object{
        fun pump(view: View, font: Font) {
            pump(view, font.toTypeface(view.context))
        }

        fun pump(view: View, typeface: Typeface) {
            if (view is ViewGroup) {
                applyTypeface(view, typeface)
            }
        }

        // Applies the typeface recursively to every text view in the tree
        private fun applyTypeface(viewTree: ViewGroup, typeface: Typeface) {
            for (i in 0 until viewTree.childCount) {
                val child: View = viewTree.getChildAt(i)
                // Recursion runs first, so a TextInputLayout, being a container, has its inner
                // views styled before its own typeface is set.
                if (child is ViewGroup) {
                    applyTypeface(child, typeface)
                }
                // These checks are separate ifs, so a child matching more than one type gets each
                // matching setter.
                if (child is TextView) {
                    println(child)
                    child.setTypeface(typeface)
                }
                if (child is TextInputLayout) {
                    child.typeface=typeface
                }
            }
        }
    }

}
