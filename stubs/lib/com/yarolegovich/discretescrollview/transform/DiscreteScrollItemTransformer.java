// Stands in for DiscreteScrollView (com.yarolegovich.discretescrollview): changes an item by its distance from the center.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 at the center, -1 or 1 one item away (clamped). */
    void transformItem(View item, float position);
}
