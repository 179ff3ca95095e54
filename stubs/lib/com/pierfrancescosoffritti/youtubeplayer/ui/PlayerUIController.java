// Stand-in for the old YouTube player library's PlayerUIController: the stand-in player draws no
// controls, so there is nothing to show or hide.
package com.pierfrancescosoffritti.youtubeplayer.ui;

public class PlayerUIController {

    public void enableUI(boolean enable) {
    }
}
