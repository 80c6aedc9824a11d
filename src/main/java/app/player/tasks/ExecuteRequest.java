package app.player.tasks;

import okhttp3.Request;

/**
 * execute() blocks until the server answers and throws IOException on network failure, so this
 * must run off the main thread. The returned Response belongs to the caller, who has to close it.
 * The IOException reaches the caller wrapped in an UncheckedIOException.
 */
public final class ExecuteRequest extends l2.g_2 implements r2.p_2 {
    public final okhttp3.OkHttpClient client;
    public final Request request;

    public ExecuteRequest(okhttp3.OkHttpClient okHttpClient, Request request, j2.d_2 completion) {
        super(2, completion);
        this.client = okHttpClient;
        this.request = request;
    }

    @Override
    public final Object b(Object scope, Object continuation) {
        return ((ExecuteRequest) create(scope, (j2.d_2) continuation)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new ExecuteRequest(this.client, this.request, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        okhttp3.OkHttpClient okHttpClient = this.client;
        try {
            return okHttpClient.newCall(this.request).execute();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
