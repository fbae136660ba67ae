/*
 * Turns a null group name into the fixed id that all ungrouped tabs share.
 */
package fi.selbenix.maggio.library.model

/**
 * Id of the tabs that belong to no tab group.
 */
private const val DEFAULT_GROUP_ID = "_richie_library_"

fun groupIdOrDefault(groupName: String?): String = groupName ?: DEFAULT_GROUP_ID
