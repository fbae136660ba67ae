package fi.selbenix.common.appconfig.n3k

/**
 * A macro of the spec: parameters are bound by position to the call's arguments.
 */
data class Template(val parameters: List<String>, val body: TemplateBody)
