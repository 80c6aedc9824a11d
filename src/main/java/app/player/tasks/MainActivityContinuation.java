package app.player.tasks;

import com.tornedex.player.MainActivity;

public final class MainActivityContinuation extends l2.c_2 {
    public long savedValue;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainActivityContinuation(MainActivity mainActivity, l2.c_2 completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets bit 31 of label while keeping its low bits, then re-enters acknowledgeCommand with
        // this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return MainActivity.acknowledgeCommand(this.activity, 0L, this);
    }
}
