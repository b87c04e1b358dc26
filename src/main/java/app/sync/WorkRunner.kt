package app.sync

import android.content.Context
import androidx.work.WorkManager
import kotlinx.coroutines.withTimeoutOrNull

object WorkRunner {

    /**
     * Waits up to [delayMillis] for the unique work [workerName] to finish, then runs [workAction];
     * when it has not finished by then (or was never enqueued), runs [noData].
     */
    suspend fun runWork(
        context: Context,
        workerName: String,
        delayMillis: Long,
        workAction: suspend () -> Unit,
        noData: suspend () -> Unit,
    ) {
        val flow = WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow(workerName)
        val workInfo = withTimeoutOrNull(delayMillis) { FirstWorkInfoLambda(flow)() }
        if (workInfo != null) workAction() else noData()
    }
}
