// Stands in for recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), whose served build extends android.support classes.
package com.yanzhenjie.recyclerview.swipe;

/** Fills the menus of each row created for viewType; called once per new view holder. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
