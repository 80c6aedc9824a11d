/*
 * Connects to a fixed built-in server URL instead of user input. It shows a connecting status and
 * launches ServerUrlValidator on the activity's coroutine scope with that URL. Unlike the manual
 * connect path, it neither normalizes a URL nor disables the connect button; it only passes the
 * button to the validator.
 */
package app.player.tasks;

import android.view.View;
import android.widget.TextView;

import com.tornedex.player.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DefaultServerClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView connectButton;
    public final TextView statusView;

    public DefaultServerClickListener(TextView statusView, MainActivity mainActivity, TextView connectButton) {
        this.statusView = statusView;
        this.activity = mainActivity;
        this.connectButton = connectButton;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.defaultIndex;
        this.statusView.setText("Connecting to default server...");
        // Same status color value that the manual connect path uses while connecting.
        this.statusView.setTextColor(-278748);
        BuildersKt.launch(this.activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) (scope, completion) -> ServerUrlValidatorKt.ServerUrlValidator("https://ads.server.example/api", this.activity, this.statusView, this.connectButton, (Continuation) completion));
    }
}
