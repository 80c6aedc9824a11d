/*
 * Function0 that maps an action code to one activity call. Code 0 and any unlisted code launch a
 * PairingPoller on the activity's coroutine scope, 2 and 3 call connectToServer, and 1, 4, 5 and 6
 * reload the playlist. Each branch returns Unit, so an instance fits wherever a no-argument Kotlin
 * function is expected. The code is fixed at construction, so one instance always makes the same
 * call.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivityAction implements Function0 {
    public final int action;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0: {
                int i = MainActivity.defaultIndex;
                // launch returns at once, and the poller runs as a coroutine in the activity's
                // scope, so cancelling that scope also cancels the poller.
                BuildersKt.launch(mainActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) (scope, completion) -> new PairingPoller(mainActivity).invoke((Continuation) completion));
                return Unit.INSTANCE;
            }
            case 1: {
                int i = MainActivity.defaultIndex;
                // Runs synchronously on the calling thread, unlike the launched pairing branches.
                mainActivity.loadPlaylist();
                return Unit.INSTANCE;
            }
            case 2: {
                int i = MainActivity.defaultIndex;
                mainActivity.connectToServer();
                return Unit.INSTANCE;
            }
            case 3: {
                int i = MainActivity.defaultIndex;
                mainActivity.connectToServer();
                return Unit.INSTANCE;
            }
            case 4: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return Unit.INSTANCE;
            }
            case 5: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return Unit.INSTANCE;
            }
            case 6: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return Unit.INSTANCE;
            }
            default: {
                int i = MainActivity.defaultIndex;
                // Unknown codes fall back to starting pairing rather than doing nothing.
                BuildersKt.launch(mainActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) (scope, completion) -> new PairingPoller(mainActivity).invoke((Continuation) completion));
                return Unit.INSTANCE;
            }
        }
    }
}
