package app.player.tasks;

import com.tornedex.player.MainActivity;

/**
 * Callers pick the action by number. 0 and unknown values start pairing polling, 2 and 3 connect
 * to the server, and 1 and 4 to 6 reload the playlist. Keep the numbers stable, since several map
 * to the same call.
 */
public final class MainActivityAction implements r2.a_2 {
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
                A2.w_2.l(mainActivity.scope, null, (r2.p_2) (scope, completion) -> new PairingPoller(mainActivity).invoke((kotlin.coroutines.Continuation) completion), 3);
                return f2.i.a;
            }
            case 1: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return f2.i.a;
            }
            case 2: {
                int i = MainActivity.defaultIndex;
                mainActivity.connectToServer();
                return f2.i.a;
            }
            case 3: {
                int i = MainActivity.defaultIndex;
                mainActivity.connectToServer();
                return f2.i.a;
            }
            case 4: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return f2.i.a;
            }
            case 5: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return f2.i.a;
            }
            case 6: {
                int i = MainActivity.defaultIndex;
                mainActivity.loadPlaylist();
                return f2.i.a;
            }
            default: {
                int i = MainActivity.defaultIndex;
                A2.w_2.l(mainActivity.scope, null, (r2.p_2) (scope, completion) -> new PairingPoller(mainActivity).invoke((kotlin.coroutines.Continuation) completion), 3);
                return f2.i.a;
            }
        }
    }
}
