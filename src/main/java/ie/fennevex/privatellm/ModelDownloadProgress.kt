/*
 * Reports download progress as the fraction of progress over total.
 */
package ie.fennevex.privatellm

import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ModelDownloadProgress(
    private val modelState: ModelState,
) : () -> Float {
    /**
     * Float division means progress 50 of total 200 gives 0.25, and a zero total gives NaN or
     * infinity rather than throwing.
     */
    override fun invoke(): Float =
            modelState.progress.intValue.toFloat() / modelState.total.intValue
}
