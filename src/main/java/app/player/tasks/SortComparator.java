/*
 * Comparator whose ordering depends on comparatorId. Id 0 sorts PlaylistItemData by getOrder
 * ascending, id 3 sorts views by top edge, and every other id sorts views by elevation, highest
 * first.
 */
package app.player.tasks;

import android.view.View;

import com.tornedex.player.data.models.PlaylistItemData;

import java.util.Comparator;

// One comparator class serving several orderings, selected by comparatorId
public final class SortComparator implements Comparator {
    public final int comparatorId;

    public SortComparator(int comparatorId) {
        this.comparatorId = comparatorId;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.comparatorId) {
            case 0:
                Integer order = ((PlaylistItemData) first).getOrder();
                Integer otherOrder = ((PlaylistItemData) second).getOrder();
                // Identical Integer references return 0 directly; otherwise compareTo decides,
                // e.g. 2 against 5 gives a negative value.
                return order != otherOrder ? order.compareTo(otherOrder) : 0;
            case 3:
                View view = (View) first;
                View view2 = (View) second;
                // A smaller top sorts first: tops 40 and 10 give 30, which places the second view
                // ahead.
                return view.getTop() - view2.getTop();
            default:
                View elevatedView = (View) first;
                View otherView = (View) second;
                float elevation = elevatedView.getElevation();
                float otherElevation = otherView.getElevation();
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
