/*
 * Lists the Aria download tasks that are not yet complete and keeps the rows in step with Aria's
 * callbacks. The fragment registers with Aria in onCreate and unregisters in onDestroy, and
 * callbacks reach the package-private methods below through
 * DownloadingFragment$$DownloadListenerProxy. mData holds the listed entities, and its indexes are
 * the positions given to the adapter's insert and remove notifications. After every callback
 * except onWait and taskRunning, setState shows start-all, stop-all, or neither when the list is
 * empty.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.project.gugu.music.R;
import com.project.gugu.music.ui.adapter.DownloadingAdapter;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends Fragment {

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.tv_start_all)
    TextView tvStartAll;
    @BindView(R.id.tv_stop_all)
    TextView tvStopAll;

    /**
     * Set by ButterKnife.bind in onViewCreated and released in onDestroy.
     */
    Unbinder unbinder;

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Filled from Aria's task list in onViewCreated, grown by onPre, and shrunk by taskCancel and
     * taskComplete.
     */
    private List<AbsEntity> mData = new ArrayList<>();
    private DownloadingAdapter mAdapter;

    public static Fragment getInstance() {
        return new DownloadingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the unRegister call at the start of onDestroy.
        Aria.download(this).register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloading, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind
        unbinder = ButterKnife.bind(this, view);

        // Only tasks that are not complete are listed. A null or empty task list leaves the screen
        // empty. A new view of the same fragment lists the tasks afresh.
        mData.clear();
        List<AbsEntity> tasks = Aria.download(this).getTotalTaskList();
        if ((tasks != null) && !tasks.isEmpty()) {
            for (AbsEntity entity : tasks) {
                // skip completed tasks
                if (entity.getState() != IEntity.STATE_COMPLETE) {
                    mData.add(entity);
                }
            }
        }

        // Pull-to-refresh is turned off, so the list changes only through Aria callbacks and the
        // buttons.
        mRefreshLayout.setEnabled(false);

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        mAdapter = new DownloadingAdapter(getContext(), mData, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<AbsEntity>() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, AbsEntity entity, int pos) {
                // A running task is stopped. Any other state is reset and started again.
                if (entity.getState() == IEntity.STATE_RUNNING) { // Pause
                    Aria.download(getContext())
                            .load(entity.getId())
                            .stop();
                } else { // Resume
                    Aria.download(getContext())
                            .load(entity.getId())
                            .resetState()
                            .resume();
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, AbsEntity entity, int pos) {
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        setState();
    }

    @OnClick({R.id.tv_start_all, R.id.tv_stop_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_all:
                // Both buttons act on all tasks through Aria. Button visibility is updated later,
                // when the resulting callbacks call setState.
                Aria.download(this).resumeAllTask();
                break;
            case R.id.tv_stop_all:
                Aria.download(this).stopAllTask();
                break;
        }
    }

    // Show or Hide related buttons
    private void setState() {
        // Either button field is null before binding and after unbind clears it; in that case the
        // method returns without touching visibility.
        if (tvStartAll == null || tvStopAll == null) {
            return;
        }
        // With no tasks, both buttons are hidden. If any task is running or preparing, only
        // stop-all shows. Otherwise only start-all shows.
        if (mData.isEmpty()) {
            tvStartAll.setVisibility(View.GONE);
            tvStopAll.setVisibility(View.GONE);
            return;
        }
        for (AbsEntity entity : mData) {
            if (entity.getState() == IEntity.STATE_PRE ||
                    entity.getState() == IEntity.STATE_RUNNING) {
                tvStartAll.setVisibility(View.GONE);
                tvStopAll.setVisibility(View.VISIBLE);
                return;
            }
        }
        tvStartAll.setVisibility(View.VISIBLE);
        tvStopAll.setVisibility(View.GONE);
    }

    void onWait(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        // Only the row's state is refreshed here; waiting does not change which button shows.
        mAdapter.updateState(task.getEntity());
    }

    void onPre(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        // A task only gets a new row if it is not complete and is not already in the list. The
        // new row goes at the end.
        if (task.getState() != IEntity.STATE_COMPLETE && !mData.contains(task.getEntity())) {
            mData.add(task.getEntity());
            // mData.size() - 1 is the index of the appended row: with three rows listed, the new
            // one is at 3.
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        setState();
    }

    void taskStart(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        setState();
    }

    void taskResume(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        setState();
    }

    void taskStop(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        setState();
    }

    void taskCancel(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        // Cancelled tasks are matched by key, and only the first match is removed. With rows A, B
        // and C and B cancelled, pos becomes 1, B is removed and row 1 is notified.
        int pos = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getKey().equals(task.getKey())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            mData.remove(pos);
            mAdapter.notifyItemRemoved(pos);
        }
        setState();
    }

    void taskFail(DownloadTask task) {
        // The null check lets a failure that has no task still refresh the buttons.
        if (task != null) {
            Log.d(TAG, task.getTaskName() + ", " + task.getState());
            mAdapter.updateState(task.getEntity());
        }
        setState();
    }

    void taskComplete(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        if (mData.contains(task.getEntity())) {
            // The index is read before removal, because removing shifts later rows down and the
            // notification needs the old position.
            int pos = mData.lastIndexOf(task.getEntity());
            mData.remove(task.getEntity());
            mAdapter.notifyItemRemoved(pos);
        }
        setState();
    }

    void taskRunning(DownloadTask task) {
        // Progress updates refresh only the row's progress; the list and buttons stay as they are.
        Log.d(TAG, task.getTaskName() + ", " + task.getPercent());
        mAdapter.setProgress(task.getEntity());
    }

    @Override
    public void onDestroy() {
        // Unregisters from Aria before the views and the adapter listener are released.
        Aria.download(this).unRegister();
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(null);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }
}
