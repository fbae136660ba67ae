/*
 * A manifest is only its list of files, and as a data class it is compared by value.
 */
package fi.selbenix.richiefetch.manifest

data class Manifest(val files: List<ManifestFile>)
