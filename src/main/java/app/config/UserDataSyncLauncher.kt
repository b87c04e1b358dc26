/*
 * Starts user data sync with the client's context, then gives WorkRunner a named worker with a
 * delayMillis of 5000.
 */
package app.config

import app.sync.UserDataSyncScheduler
import app.sync.WorkRunner
import com.telnotra.dmpclient.DMPClient

suspend fun UserDataSyncLauncher(){
    val context = DMPClient.context
    UserDataSyncScheduler.startSync(context)
    // Both lambdas send a page_view event; WorkRunner decides which one runs.
    WorkRunner.runWork(
        context,
        workerName = "UserDataSyncWorker",
        delayMillis = 5000L,
        workAction = {
            PageViewEventJob()
        },
        noData = {
            PageViewEventAction()
        }
    )

}
