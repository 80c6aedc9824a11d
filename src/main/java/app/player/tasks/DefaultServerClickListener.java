package app.player.tasks;

import android.view.View;
import android.widget.TextView;

import com.tornedex.player.MainActivity;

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
        this.statusView.setTextColor(-278748);
        // The fixed URL already ends in /api and skips the normalisation done in
        // ConnectClickListener. The connect button also stays enabled here.
        A2.w_2.l(this.activity.scope, null, (r2.p_2) (scope, completion) -> ServerUrlValidatorKt.ServerUrlValidator("https://ads.server.example/api", this.activity, this.statusView, this.connectButton, (kotlin.coroutines.Continuation) completion), 3);
    }
}
