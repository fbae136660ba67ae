/*
 * Builds the external consent tool named by a string resource, by reflection, through a
 * constructor taking the JSON config, context and presentation helper. It returns null when the
 * resource is blank, when the instance's id differs from the requested one, or when loading,
 * construction or the cast fails.
 */
package fi.selbenix.maggio.library.privacypolicy

import android.content.Context

import com.ctinsider.newsapp.R

import fi.selbenix.common.Log
import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import fi.selbenix.common.privacypolicy.ExternalCmp

fun externalCmp(id: String, jsonConfig: String, context: Context, presentationHelper: CmpPresentationHelper): ExternalCmp? {
    val classPath = context.getResources().getString(R.string.m_external_cmp)
    if (classPath.isBlank()) {
        return null
    }
    return try {
        (Class.forName(classPath).getConstructor(
            String::class.java, Context::class.java, CmpPresentationHelper::class.java
        ).newInstance(jsonConfig, context, presentationHelper) as ExternalCmp).takeIf { it.id == id }
    } catch (e: Exception) {
        // A class not implementing ExternalCmp fails the cast, and that failure is also caught and
        // logged here.
        Log.error(e)
        null
    }
}
