// Stand-in for the shrunk kotlinx.coroutines.CoroutineScope.
package A2;

import kotlinx.coroutines.CoroutineScope;

public interface u_2 extends CoroutineScope {
}
