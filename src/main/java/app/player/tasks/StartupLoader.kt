/*
 * Runs ReloadPlayerTask for the activity, with null as its second argument, on the main
 * dispatcher, and suspends until it returns.
 */
package app.player.tasks

import com.tornedex.player.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartupLoader(private val activity: MainActivity) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            ReloadPlayerTask(activity, null).invokeSuspend(Unit)
        }
    }
}
