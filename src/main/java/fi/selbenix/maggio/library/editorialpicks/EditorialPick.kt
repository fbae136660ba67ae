package fi.selbenix.maggio.library.editorialpicks

/** A page of an issue that the editors pick for the springboard. */
data class EditorialPick(val maggioGuid: String, val pageNumber: Int)
