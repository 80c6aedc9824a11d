// Stand-in for the shrunk kotlin Function0.
package r2;

import kotlin.jvm.functions.Function0;

public interface a_2 extends Function0<Object> {
}
