package com.project.gugu.music.mvvm.player;

import android.widget.ImageView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play mode (0 list loop, 1 repeat one, 2 shuffle), saved in prefs, and the order of the queue.
 */
public class PlayQueueManager {
    public static final int PLAY_MODE_LOOP = 0;
    public static final int PLAY_MODE_REPEAT = 1;
    public static final int PLAY_MODE_RANDOM = 2;
    private static final String PLAY_MODE_KEY = "play_mode";
    private static final int[] MODE_ICONS = {
            R.mipmap.icon_play_mode_loop,
            R.mipmap.icon_play_mode_one,
            R.mipmap.icon_play_mode_shuffle
    };

    private static volatile PlayQueueManager sInstance;

    private int mPlayMode;
    private final List<Integer> mOrderList = new ArrayList<>();

    private PlayQueueManager() {
        mPlayMode = PrefsUtils.getInt(PLAY_MODE_KEY, PLAY_MODE_LOOP);
    }

    public static PlayQueueManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayQueueManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayQueueManager();
                }
            }
        }
        return sInstance;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * With change, moves to the next mode, saves it and tells the other screens (event 12).
     * The icon always shows the current mode.
     */
    public void updatePlayMode(ImageView modeView, boolean change) {
        if (change) {
            mPlayMode = (mPlayMode + 1) % MODE_ICONS.length;
            PrefsUtils.putInt(PLAY_MODE_KEY, mPlayMode);
            EventBus.getDefault().post(new EventBusEvent(12));
        }
        if (modeView != null) {
            modeView.setImageResource(MODE_ICONS[mPlayMode]);
        }
    }

    /**
     * Builds a new shuffle order for a queue of the given size.
     */
    public void initOrderList(int size) {
        mOrderList.clear();
        for (int i = 0; i < size; i++) {
            mOrderList.add(i);
        }
        Collections.shuffle(mOrderList);
    }

    /**
     * The position after cur, or -1 for an empty queue. A cur outside the queue starts at the
     * beginning.
     */
    public int getNextPosition(int size, int cur) {
        if (size <= 0) return -1;
        if (mPlayMode == PLAY_MODE_RANDOM) {
            return stepInOrder(size, cur, 1);
        }
        if (cur < 0 || cur >= size) return 0;
        return (cur + 1) % size;
    }

    /**
     * The position before cur, or -1 for an empty queue. A cur outside the queue goes to the end.
     */
    public int getPreviousPosition(int size, int cur) {
        if (size <= 0) return -1;
        if (mPlayMode == PLAY_MODE_RANDOM) {
            return stepInOrder(size, cur, -1);
        }
        if (cur < 0 || cur >= size) return size - 1;
        return (cur - 1 + size) % size;
    }

    private int stepInOrder(int size, int cur, int step) {
        // The queue may have grown since the order was built; the order then follows the new size.
        if (mOrderList.size() != size) {
            initOrderList(size);
        }
        int index = mOrderList.indexOf(cur);
        if (index == -1) {
            return mOrderList.get(0);
        }
        return mOrderList.get((index + step + size) % size);
    }
}
