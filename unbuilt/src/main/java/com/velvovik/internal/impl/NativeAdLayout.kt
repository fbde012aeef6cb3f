/*
 * A FrameLayout whose content lives in an inner contentLayout built from the caller's attributes.
 * Views added or removed from outside are redirected to contentLayout once it is in place.
 * wrapContainer can instead put contentLayout inside a given container, which becomes the direct
 * child; removeAllViews and removeView undo that nesting. The view is marked selected 2000 ms
 * after it attaches to a window.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.internal.ViewUtils
import com.velvovik.sdk.base.MainThreadHandler
import com.velvovik.sdk.nativead.NativeAd
import java.lang.ref.WeakReference

@Suppress("LeakingThis")
internal abstract class NativeAdLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : FrameLayout(context) {

    private val contentLayout =
        FrameLayout(context, attrs, defStyleAttr, defStyleRes)

    init {
        super.addView(contentLayout)
    }

    internal var pendingAd: WeakReference<NativeAd>? = null

    final override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Only the init call and the re-adding of contentLayout land in this frame; every other
        // child, for example from XML inflation, goes into contentLayout.
        if (childCount == 0 || contentLayout == child) {
            super.addView(child, index, params)
        } else {
            contentLayout.addView(child, index, params)
        }
    }

    fun wrapContainer(container: ViewGroup) {
        ViewUtils.removeFromParent(container)
        container.addView(
            resetContentLayout(), -1,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        super.addView(container, -1, generateDefaultLayoutParams())
    }

    /**
     * Clears the click listener and this frame and detaches contentLayout, leaving it free for
     * wrapContainer to place.
     */
    fun resetContentLayout(): ViewGroup {
        setOnClickListener(null)
        super.removeAllViews()
        ViewUtils.removeFromParent(contentLayout)
        return contentLayout
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MainThreadHandler.postDelayed(2000) {
            isSelected = true
        }
    }

    final override fun removeAllViews() {
        setOnClickListener(null)
        contentLayout.removeAllViews()
        // contentLayout is not a direct child while it sits inside a wrapped container, so the
        // wrapper is dropped and contentLayout is put back directly.
        if (indexOfChild(contentLayout) < 0) {
            super.removeAllViews()
            ViewUtils.removeFromParent(contentLayout)
            addView(contentLayout, -1, generateDefaultLayoutParams())
        }
    }

    final override fun removeView(child: View) {
        if (child != contentLayout) {
            contentLayout.removeView(child)
        } else {
            val parent = child.parent
            if (parent !is ViewGroup) return
            // When contentLayout is nested in a wrapped container, it is taken out of that
            // container and the container is removed from this frame.
            if (parent == this) {
                super.removeView(child)
            } else {
                parent.removeView(child)
                super.removeView(parent)
            }
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (params != null && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
        ) {
            val error = Error()
            Log.e(
                "CAS.AI",
                "Native View does not support LayoutParams.WRAP_CONTENT size.: ${error.javaClass.name}",
                error
            )
        }
        super.setLayoutParams(params)
    }
}
