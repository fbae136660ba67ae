/*
 * Gson-mapped launch rule: how many launches within how many days.
 */
package fi.selbenix.maggio.library.reviews

import com.google.gson.annotations.SerializedName

data class ReviewPromptAppLaunchesConfig(
    @SerializedName("times") val times: Int,
    @SerializedName("period_days") val periodDays: Int,
)
