/*
 * Pairs a presbytery's id with its name, both mutable.
 */
package rain.forest.tech.entities

data class Presbytery(
    var id: Int,
    var name: String
)
