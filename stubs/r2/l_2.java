// Stand-in for the shrunk kotlin Function1.
package r2;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1<Object, Object> {
}
