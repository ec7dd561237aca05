/*
 * Carries the new configuration to listeners of a configuration change.
 */
package app.menu

import android.content.res.Configuration
import rs.lib.mp.event.Event

class ConfigurationChangeEvent(val configuration: Configuration) : Event()
