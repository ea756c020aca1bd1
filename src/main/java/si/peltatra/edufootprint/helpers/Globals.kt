/*
 * Holds the HTTP endpoint addresses as compile-time constants on the companion object.
 */
package si.peltatra.edufootprint.helpers

class Globals {
    companion object {
        const val URL_GET_DATA = "http://api.example/edufootprint/data.php"
        const val URL_BASE = "http://api.example/"
    }
}
