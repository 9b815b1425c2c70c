// Small replacement for the support library's LinearLayoutManager: holds the orientation that
// RecyclerView lays its items along.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored, unlike the library.
        this.orientation = orientation;
    }

    @Override
    int getOrientation() {
        return orientation;
    }
}
