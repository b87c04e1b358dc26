/*
 * Waits on a flow of WorkInfo lists until a list's first entry has finished, then returns that
 * entry.
 */
package app.sync

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class FirstWorkInfoLambda(
    private val flow: Flow<List<WorkInfo>>,
) {
    suspend operator fun invoke(): WorkInfo? =
        flow
            .first { workInfoList ->
                workInfoList.firstOrNull()?.state?.isFinished ?: false
            }.firstOrNull()
}
