// Stand-in for ExoMedia 4's ExoMediaPlayer: only named as a listener parameter type.
package com.devbrackets.android.exomedia.core.exoplayer;

public class ExoMediaPlayer {
}
