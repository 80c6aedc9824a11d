/*
 * Handles the connect button by reading an optional QR payload, building a normalized server URL
 * and handing it to ServerUrlValidator in a coroutine on the activity's scope. A JSON QR payload
 * with a non-empty "server" field overwrites the server field before that field is read. The
 * button is disabled before the launch, and the validator receives both the button and the status
 * view.
 */
package app.player.tasks;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornedex.player.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONObject;

public final class ConnectClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView connectButton;
    public final EditText qrInput;
    public final EditText serverInput;
    public final TextView statusView;

    public ConnectClickListener(EditText qrInput, EditText serverInput, TextView statusView, TextView connectButton, MainActivity mainActivity) {
        this.qrInput = qrInput;
        this.serverInput = serverInput;
        this.statusView = statusView;
        this.connectButton = connectButton;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.defaultIndex;
        String qrText = StringsKt.trim(this.qrInput.getText().toString()).toString();
        // Only text starting with "{" is treated as QR JSON. On a parse error or a missing
        // "server" key, the error is shown but the method goes on with whatever the server field
        // holds, and that error can then be replaced by a later status.
        if (StringsKt.startsWith(qrText, "{", false)) {
            try {
                String server = new JSONObject(qrText).getString("server");
                if (server.length() > 0) {
                    this.serverInput.setText(server);
                }
            } catch (Exception e) {
                this.statusView.setText("Invalid QR data");
                this.statusView.setTextColor(-1096636);
            }
        }
        String serverUrl = StringsKt.trim(this.serverInput.getText().toString()).toString();
        if (serverUrl.length() == 0 || serverUrl.equals("https://")) {
            this.statusView.setText("Please enter a valid server URL");
            this.statusView.setTextColor(-1096636);
            return;
        }
        if (!StringsKt.startsWith(serverUrl, "http", false)) {
            serverUrl = "https://".concat(serverUrl);
        }
        if (!StringsKt.endsWith(serverUrl, "/api", false)) {
            serverUrl = StringsKt.trimEnd(serverUrl, '/') + "/api";
        }
        this.statusView.setText("Connecting...");
        this.statusView.setTextColor(-278748);
        this.connectButton.setEnabled(false);
        // Copied to a final local because the lambda can only capture an effectively final value.
        final String validatedUrl = serverUrl;
        BuildersKt.launch(this.activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) (scope, completion) -> ServerUrlValidatorKt.ServerUrlValidator(validatedUrl, this.activity, this.statusView, this.connectButton, (Continuation) completion));
    }
}
