package yo.lib.mp.model.options

/**
 * Settings kept across launches.
 */
object GeneralSettings {
    private var activitySessionCount = 0L
    private var userRootDomain: String? = null

    fun getActivitySessionCount(): Long = activitySessionCount

    fun setActivitySessionCount(count: Long) {
        activitySessionCount = count
    }

    /**
     * The server root domain the user chose; null for automatic.
     */
    fun getUserRootDomain(): String? = userRootDomain

    fun setUserRootDomain(domain: String?) {
        userRootDomain = domain
    }
}
