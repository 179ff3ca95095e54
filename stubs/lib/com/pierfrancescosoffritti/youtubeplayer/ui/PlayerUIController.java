// Stand-in for the old YouTube player library's PlayerUIController: the stand-in player draws no
// controls, so only the wish to show them is kept.
package com.pierfrancescosoffritti.youtubeplayer.ui;

public class PlayerUIController {
    private boolean mEnabled = true;

    public void enableUI(boolean enable) {
        mEnabled = enable;
    }
}
