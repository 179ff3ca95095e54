/*
 * Fills two lists from the MainViewModel obtained through the activity. The first is a
 * three-column grid of hot words, fetched once each time the view is created. The second is a
 * vertical search-history list kept current through LiveData. Deleting a history row goes straight
 * to the view model, and its next query list redraws the adapter and shows or hides the history
 * heading.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.MainViewModel;
import com.project.gugu.music.ui.adapter.HotWordAdapter;
import com.project.gugu.music.ui.adapter.SearchHistoryAdapter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * MainActivity's search page: hot words and the search history. A tap on either opens
 * SearchActivity with that text; the history row's delete icon removes the entry.
 */
public class SearchFragment extends Fragment {

    private MainViewModel mViewModel;
    private HotWordAdapter mHotWordAdapter;
    private SearchHistoryAdapter mHistoryAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = ViewModelFactory.obtainViewModel(requireActivity(), MainViewModel.class);

        RecyclerView hotWordRecycler = view.findViewById(R.id.hot_word_recycler);
        hotWordRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mHotWordAdapter = new HotWordAdapter(getContext());
        hotWordRecycler.setAdapter(mHotWordAdapter);

        RecyclerView historyRecycler = view.findViewById(R.id.history_recycler);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mHistoryAdapter = new SearchHistoryAdapter(getContext());
        // Only the view model is told about the deletion; the list changes when getQueries next
        // delivers data.
        mHistoryAdapter.setOnQueryItemListener(query -> mViewModel.deleteSearchHistory(query));
        historyRecycler.setAdapter(mHistoryAdapter);

        View historyTitle = view.findViewById(R.id.text_history_title);
        mViewModel.getQueries().observe(getViewLifecycleOwner(), entries -> {
            mHistoryAdapter.setItems(entries);
            // The heading hides when the list is null or empty, for example after the last entry
            // is deleted.
            historyTitle.setVisibility(entries == null || entries.isEmpty() ? View.GONE : View.VISIBLE);
        });

        // Tied to the view lifecycle, so a response that arrives after the view is destroyed is
        // dropped instead of touching the old adapter. A failure is only logged and leaves the
        // grid as it was.
        mViewModel.fetchHotWord()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(words -> mHotWordAdapter.setItems(words), Throwable::printStackTrace);
    }
}
