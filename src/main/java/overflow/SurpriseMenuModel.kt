/*
 * Lists the surprise entries in a fixed order; only the last has an icon.
 */
package overflow

import i18n.StringResources

/**
 * The surprises the surprise menu offers.
 */
class SurpriseMenuModel {
    /**
     * Titles are looked up once, when the model is constructed.
     */
    val items = listOf(
        SurpriseMenuItem("football", StringResources.get("Football"), null),
        SurpriseMenuItem("amelie", StringResources.get("Amelie"), null),
        SurpriseMenuItem("fiesta", StringResources.get("Fiesta"), null),
        SurpriseMenuItem("snow_globus", StringResources.get("Snow Globus"), null),
        SurpriseMenuItem("fillwords", StringResources.get("Fillwords"), "fillwords")
    )
}
