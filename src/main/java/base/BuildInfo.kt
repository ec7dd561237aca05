package base

/**
 * How this build was made.
 */
object BuildInfo {
    /**
     * A build for screenshots and tests may skip the tutorial.
     */
    const val skipTutorial = false
}
