package app.player.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q_2;

import com.tornedex.player.data.models.PlaylistItemData;

import java.util.Comparator;
import java.util.WeakHashMap;

import K.H_2;
import K.z_2;
import r.f_2;

// One comparator class serving several orderings, selected by comparatorId
public final class SortComparator implements Comparator {
    public final int comparatorId;

    public SortComparator(int comparatorId) {
        this.comparatorId = comparatorId;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Every case casts both arguments to the type it expects. Using a comparatorId with the
        // wrong element type throws ClassCastException.
        switch (this.comparatorId) {
            case 0:
                Integer order = ((PlaylistItemData) obj).getOrder();
                Integer otherOrder = ((PlaylistItemData) obj2).getOrder();
                // Sorts by ascending order. Arguments that share the same Integer reference
                // compare as equal without calling compareTo.
                return order != otherOrder ? order.compareTo(otherOrder) : 0;
            case 1:
                q_2 task = (q_2) obj;
                q_2 otherTask = (q_2) obj2;
                RecyclerView recyclerView = task.d;
                int i = 1;
                // Items with a non-null d sort first. Next come items with a set, then larger b
                // first, then smaller c first.
                boolean hasNoView = recyclerView == null;
                if (hasNoView != (otherTask.d == null)) {
                    if (!hasNoView) {
                        i = -1;
                    }
                } else {
                    boolean firstFlagged = task.a;
                    if (firstFlagged != otherTask.a) {
                        if (firstFlagged) {
                            i = -1;
                        }
                    } else {
                        // Ordering is descending by b: b=5 against b=3 gives 3-5 = -2, so the item
                        // with 5 sorts first.
                        i = otherTask.b - task.b;
                        if (i == 0) {
                            int i2 = task.c - otherTask.c;
                            if (i2 != 0) {
                                return i2;
                            }
                        }
                    }
                }
                return i;
            case 2:
                f_2 left = (f_2) obj;
                f_2 right = (f_2) obj2;
                // Sorts by ascending e.
                return left.e - right.e;
            case 3:
                View view = (View) obj;
                View view2 = (View) obj2;
                // Sorts top to bottom by the view's top edge.
                return view.getTop() - view2.getTop();
            default:
                View elevatedView = (View) obj;
                View otherView = (View) obj2;
                WeakHashMap weakHashMap = H_2.a;
                float elevation = z_2.g(elevatedView);
                float otherElevation = z_2.g(otherView);
                // Higher elevation sorts first
                int result = 1;
                if (elevation > otherElevation) {
                    result = -1;
                } else if (!(elevation < otherElevation)) {
                    result = 0;
                }
                return result;
        }
    }
}
