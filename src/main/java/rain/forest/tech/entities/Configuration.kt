/*
 * Lookup options: presbyteries plus id and name pairs for designations, qualifications,
 * professions and employments.
 */
package rain.forest.tech.entities

import java.util.ArrayList

data class Configuration(
        var presbyteries: ArrayList<Presbytery>,
        var designations: ArrayList<KeyValue>,
        var qualifications: ArrayList<KeyValue>,
        var professions: ArrayList<KeyValue>,
        var employments: ArrayList<KeyValue>
)
