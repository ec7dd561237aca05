/*
 * Writes a linear blend of a fixed start value and a target into one wrapped float.
 */
package animation

import util.Wrapper

class FloatTween(private val wrapper: Wrapper<Float>) : Tween() {
    private var current: Float = wrapper.get()
    private var target: Float = 1f

    override fun update(k: Float) {
        // Example: current 0, target 10 and k 0.25 write 2.5.
        wrapper.set(current + (target - current) * k)
    }

    fun setTarget(target: Float) {
        if (this.target == target) return
        this.target = target
    }

    fun setCurrent(current: Float) {
        if (this.current == current) return
        this.current = current
    }

}
