/*
 * Premium levels, each carrying a byte code from 0 to 2.
 */
package dradavex.whistlephonefinder.application.model

enum class Premium (val v: Byte) {
    NOT(0), STEP1(1), STEP2(2)
}
