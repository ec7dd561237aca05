/*
 * Plain data: an id and a manifest holding only its type.
 */
package yo.lib.mp.model.landscape

/**
 * A landscape and its manifest; the manifest's type is "picture" for a photo landscape.
 */
class LandscapeInfo(val id: String, val manifest: Manifest) {
    class Manifest(val type: String)
}
