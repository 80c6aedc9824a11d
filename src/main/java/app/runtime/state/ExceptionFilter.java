package app.runtime.state;

import F2.t_2;

public final class ExceptionFilter extends t_2 {
    @Override
    public final boolean p(Throwable cause) {
        return l(cause);
    }

    public ExceptionFilter(j2.i context, j2.d_2 continuation) {
        super(context, continuation);
    }
}
