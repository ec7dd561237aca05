// Stand-in for the myTarget ad SDK (not served here), under the names the app calls: only those
// members. Loads complete on the main looper with a plain ad; a slot id of 0 or less fails; no network.
package com.my.target.nativeads.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The root of a native ad layout.
 */
class NativeAdContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
