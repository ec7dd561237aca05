package yo.lib.mp.model.options

/**
 * Settings kept across launches.
 */
object GeneralSettings {
    private var activitySessionCount = 0L

    fun getActivitySessionCount(): Long = activitySessionCount

    fun setActivitySessionCount(count: Long) {
        activitySessionCount = count
    }
}
