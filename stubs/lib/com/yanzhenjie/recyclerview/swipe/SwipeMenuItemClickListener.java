// Stands in for recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), whose served build extends android.support classes.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
