/*
 * Pairs a readable text with an integer value, which default to an empty string and zero when
 * absent.
 */
package com.ixlavio.kinesis.models.directions

data class TextValue(
    private var text: String = "",
    private var value: Int = 0,
) {
    fun getText(): String = text

    fun setText(text: String) {
        this.text = text
    }

    fun getValue(): Int = value

    fun setValue(value: Int) {
        this.value = value
    }

    override fun toString(): String  = super.toString() + ", text: $text, value: $value"
}
