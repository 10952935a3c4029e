/*
 * An id and display name pair, used for the Configuration option lists.
 */
package rain.forest.tech.entities

data class KeyValue(
        var id: Int,
        var name: String
)
