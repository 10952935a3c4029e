/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.evsavex.mla.util

class MeaningOfCode
