/*
 * Checks that the tweens write their blended values straight into the Wrapper cells they were
 * given. tick takes an absolute progress fraction, not a step, so each call recomputes the value
 * from the start and target fixed by the last setTarget or snapTo.
 */
package animation

import org.junit.Assert.assertEquals
import org.junit.Test
import util.Wrapper

class TweenTest {
    @Test
    fun floatTweenBlendsFromCurrentToTarget() {
        val value = Wrapper(2f)
        val tween = FloatTween(value)
        tween.setTarget(10f)
        tween.tick(0.25f)
        // 2 + (10 − 2) × 0.25 = 4.
        assertEquals(4f, value.get(), 0f)
        tween.tick(1f)
        assertEquals(10f, value.get(), 0f)
        tween.tick(0f)
        // Progress 0 gives back 2, so the start captured at setTarget stays fixed and successive
        // ticks do not build on each other.
        assertEquals(2f, value.get(), 0f)
    }

    @Test
    fun pointTweenSnapKeepsTargets() {
        val x = Wrapper(0f)
        val y = Wrapper(0f)
        val tween = PointTween(x, y)
        tween.setTarget(100f, 50f)
        tween.snapTo(20f, 10f)
        tween.tick(0.5f)
        // snapTo moved the start to (20, 10) and kept the targets (100, 50), so 20 + 80 × 0.5 = 60
        // and 10 + 40 × 0.5 = 30.
        assertEquals(60f, x.get(), 0f)
        assertEquals(30f, y.get(), 0f)
    }

    @Test
    fun rectTweenMovesAllFourTogether() {
        val values = List(4) { Wrapper(0f) }
        val tween = RectTween(values[0], values[1], values[2], values[3])
        tween.setTargets(10f, 20f, 30f, 40f)
        // Targets alone write nothing until the next tick.
        assertEquals(0f, values[2].get(), 0f)
        tween.tick(0.5f)
        assertEquals(listOf(5f, 10f, 15f, 20f), values.map { it.get() })
        tween.snapTo(10f, 20f, 30f, 40f)
        // Once the start has been snapped onto the targets, progress 0 already lands on them.
        tween.tick(0f)
        assertEquals(listOf(10f, 20f, 30f, 40f), values.map { it.get() })
    }
}
