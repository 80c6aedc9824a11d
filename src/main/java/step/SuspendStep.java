package step;

import resume.ResumeHandle;

/**
 * A step that create copies for each run and invokeSuspend carries out; arity counts the
 * arguments apply takes.
 */
public abstract class SuspendStep implements ResumeHandle {
    public final int arity;
    public final ResumeHandle completion;

    public SuspendStep(int arity, ResumeHandle completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public abstract ResumeHandle create(Object value, ResumeHandle completion);

    public abstract Object invokeSuspend(Object result);
}
