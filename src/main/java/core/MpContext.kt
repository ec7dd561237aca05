package core

import android.content.Context

/**
 * The platform context the shared model hands to platform code.
 */
class MpContext(val native: Context)
