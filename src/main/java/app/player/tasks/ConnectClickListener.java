package app.player.tasks;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornedex.player.MainActivity;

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
        String qrText = z2.h.t0(this.qrInput.getText().toString()).toString();
        // When this check on "{" passes, the text is read as a JSON object. A missing or
        // unparseable "server" only sets the status, and the server field is then used as it
        // stands.
        if (z2.p_2.Y(qrText, "{", false)) {
            try {
                String server = new JSONObject(qrText).getString("server");
                if (server.length() > 0) {
                    this.serverInput.setText(server);
                }
            } catch (Exception e) {
                // This message is replaced by "Connecting..." below if the server field still
                // holds a usable URL.
                this.statusView.setText("Invalid QR data");
                this.statusView.setTextColor(-1096636);
            }
        }
        String serverUrl = z2.h.t0(this.serverInput.getText().toString()).toString();
        if (serverUrl.length() == 0 || serverUrl.equals("https://")) {
            this.statusView.setText("Please enter a valid server URL");
            this.statusView.setTextColor(-1096636);
            return;
        }
        if (!z2.p_2.Y(serverUrl, "http", false)) {
            serverUrl = "https://".concat(serverUrl);
        }
        if (!z2.p_2.R(serverUrl, "/api")) {
            serverUrl = A0.e_2.l(z2.h.u0(serverUrl, '/'), "/api");
        }
        this.statusView.setText("Connecting...");
        this.statusView.setTextColor(-278748);
        // Disabled before the validator is launched so a second click cannot start a parallel
        // check. The validator receives the button.
        this.connectButton.setEnabled(false);
        final String validatedUrl = serverUrl;
        A2.w_2.l(this.activity.scope, null, (r2.p_2) (scope, completion) -> ServerUrlValidatorKt.ServerUrlValidator(validatedUrl, this.activity, this.statusView, this.connectButton, (kotlin.coroutines.Continuation) completion), 3);
    }
}
