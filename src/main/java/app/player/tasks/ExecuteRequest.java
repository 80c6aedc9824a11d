package app.player.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import okhttp3.Request;

/**
 * execute() blocks until the server answers and throws IOException on network failure, so this
 * must run off the main thread. The returned Response belongs to the caller, who has to close it.
 * The IOException reaches the caller wrapped in an UncheckedIOException.
 */
public final class ExecuteRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final okhttp3.OkHttpClient client;
    public final Request request;

    public ExecuteRequest(okhttp3.OkHttpClient okHttpClient, Request request, Continuation completion) {
        super(2, completion);
        this.client = okHttpClient;
        this.request = request;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ExecuteRequest) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ExecuteRequest(this.client, this.request, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        okhttp3.OkHttpClient okHttpClient = this.client;
        try {
            return okHttpClient.newCall(this.request).execute();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
