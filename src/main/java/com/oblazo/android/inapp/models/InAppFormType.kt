/*
 * Maps the form input types to their JSON text; from looks up a type by exact, case-sensitive
 * match and throws NoSuchElementException when none matches.
 */
package com.oblazo.android.inapp.models

enum class InAppFormType(val value: String?) {
    TEXT("text"),
    NUMBER("number"),
    RADIO("radio"),
    CHECKBOX("checkbox"),
    SELECT("select");

    companion object {
        fun from(findValue: String): InAppFormType =
            InAppFormType.values().first { it.value == findValue }

    }

}
