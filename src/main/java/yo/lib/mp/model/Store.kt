/*
 * Chosen per build through YoModel.store, which defaults to GOOGLE.
 */
package yo.lib.mp.model

/**
 * The store the app was built for.
 */
enum class Store {
    GOOGLE, HUAWEI, RUSTORE, APPBAZAR
}
