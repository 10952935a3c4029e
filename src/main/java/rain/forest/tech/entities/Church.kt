/*
 * A church record that holds its presbytery plus dataEntryName and dataEntryPhone values.
 */
package rain.forest.tech.entities

data class Church(
        var id: Int,
        var name: String,
        var presbytery: Presbytery,
        var about: String,
        var dataEntryName: String,
        var dataEntryPhone: String
)
