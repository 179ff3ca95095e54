// Stands in for recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), whose served build extends android.support classes.
package com.yanzhenjie.recyclerview.swipe;

/** What a menu click hands on: which row, which menu and which item of it. */
public class SwipeMenuBridge {
    private final SwipeMenuLayout mLayout;
    private final int mDirection;
    private final int mPosition;
    private final int mAdapterPosition;

    SwipeMenuBridge(SwipeMenuLayout layout, int direction, int position, int adapterPosition) {
        mLayout = layout;
        mDirection = direction;
        mPosition = position;
        mAdapterPosition = adapterPosition;
    }

    /** -1 for the right menu. */
    public int getDirection() {
        return mDirection;
    }

    /** Index of the clicked item in its menu. */
    public int getPosition() {
        return mPosition;
    }

    /** Position of the row in the adapter that was set, headers not counted. */
    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public void closeMenu() {
        mLayout.smoothClose();
    }
}
