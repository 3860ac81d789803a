/*
 * Preference row that spins a loading image. Each bind looks up the loading view and attaches a
 * fresh rotation animation to it. Under theme type two, the bind also strips the loading
 * container's padding and hides the jump arrow.
 */
package com.heytap.nearx.uikit.widget.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.NearManager
import com.heytap.nearx.uikit.R

open class NearJumpLoadingPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.NearJumpLoadingPreferenceStyle
) : NearPreference(context, attrs, defStyleAttr) {
    private var loadingView: ImageView? = null
    private var rotateAnimation: RotateAnimation? = null

    /**
     * One full turn about the view centre every 1500 ms at constant speed, repeating without end,
     * starting after 10 ms and keeping its final transform.
     */
    private fun initAnimation() {
        rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        val interpolator = LinearInterpolator()
        rotateAnimation?.interpolator = interpolator
        rotateAnimation?.duration = 1500
        rotateAnimation?.repeatCount = Animation.INFINITE
        rotateAnimation?.fillAfter = true
        rotateAnimation?.startOffset = 10
        loadingView?.animation = rotateAnimation
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if(NearManager.isThemeTypeTwo()) {
            val loadingContainer = holder.findViewById(R.id.loading_container) as LinearLayout?
            if(loadingContainer!=null){
                loadingContainer.setPaddingRelative(0,0,0,0)
            }
            val jumpView = holder.findViewById(R.id.nx_near_preference_widget_jump) as ImageView?
            if(jumpView!=null){
                jumpView.visibility = View.GONE
            }
        }

        // Must be fetched before initAnimation, which attaches the animation to whatever view
        // loadingView holds at that moment.
        loadingView =
            holder.findViewById(R.id.preference_loadingView) as ImageView?
        initAnimation()
    }
}
