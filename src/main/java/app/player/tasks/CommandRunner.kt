/*
 * Acknowledges a received command by passing its id to MainActivity.acknowledgeCommand; nothing
 * else about the command is used.
 */
package app.player.tasks

import com.tornedex.player.MainActivity
import com.tornedex.player.data.models.CommandData

class CommandRunner(private val activity: MainActivity, private val command: CommandData) {
    suspend operator fun invoke() {
        val commandId = command.id
        MainActivity.acknowledgeCommand(activity, commandId = commandId)
    }
}
