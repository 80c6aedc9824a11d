/*
 * Coroutine body that reports a device command as executed. It POSTs a fixed JSON body to the
 * server's ack endpoint for commandId and identifies the device with a UUID header. The server URL
 * and UUID are read from the activity's prefs when the body runs. Network failures surface as
 * exceptions from the coroutine instead of being swallowed.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class SendCommandAck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final long commandId;

    public SendCommandAck(MainActivity mainActivity, long commandId, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.commandId = commandId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SendCommandAck(this.activity, this.commandId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SendCommandAck) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.Companion.create(MediaType.Companion.parse("application/json"),
                "{\"status\":\"executed\"}");
        Request.Builder builder = new Request.Builder();
        MainActivity mainActivity = this.activity;
        // With commandId 42 the URL is serverUrl + "/device/commands/42/ack"; a trailing slash on
        // serverUrl would produce a double slash in the path.
        Request.Builder ackRequest = builder.url(mainActivity.prefs.getServerUrl() + "/device/commands/" + this.commandId + "/ack");
        try {
            // execute blocks until the response arrives. The response is closed at once without
            // its status being read, so any HTTP reply completes the task.
            client.newCall(ackRequest.addHeader("X-Device-UUID", mainActivity.prefs.getDeviceUuid()).post(body).build()).execute().close();
        } catch (IOException e) {
            throw SendCommandAck.<RuntimeException>rethrow(e);
        }
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception unchanged, as the coroutine machinery expects
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is unchecked, so nothing is converted and the original IOException is thrown as
        // it is.
        throw (T) throwable;
    }
}
