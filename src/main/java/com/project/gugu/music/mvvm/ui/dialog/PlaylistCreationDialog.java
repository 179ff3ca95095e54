/*
 * Asks for a playlist name, checks it and has the view model create a playlist of the requested
 * type, optionally with tracks. newInstance stores the type in the arguments bundle but keeps the
 * tracks only in a field, so a recreated dialog keeps its type and loses its tracks. Confirm
 * either sets an error on the name field or calls createPlaylist. The dialog stays open until the
 * view model's dismiss event arrives; its toast event is shown as it comes.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistCreationDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.ToastUtils;

import java.util.List;

/**
 * Asks for a new playlist name (1 to 30 characters after trimming) and creates the playlist of the
 * given type, with the given tracks if any.
 */
public class PlaylistCreationDialog extends DialogFragment {
    private static final String KEY_TYPE = "type";

    /**
     * Null when created without tracks or after recreation; passed on as is to createPlaylist.
     */
    private List<MusicEntity> streams;
    private PlaylistCreationDialogViewModel mViewModel;

    public static PlaylistCreationDialog newInstance(String type) {
        // Used when an empty playlist is to be created.
        return newInstance(type, null);
    }

    public static PlaylistCreationDialog newInstance(String type, List<MusicEntity> streams) {
        PlaylistCreationDialog dialog = new PlaylistCreationDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        dialog.setArguments(args);
        dialog.streams = streams;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        mViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(PlaylistCreationDialogViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_collect_layout, container, false);
        EditText editName = view.findViewById(R.id.edit_collect_name);
        view.findViewById(R.id.text_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.text_confirm).setOnClickListener(v -> {
            // Only the length check uses the trimmed text; the untrimmed name is what gets sent,
            // so "  Rock " passes with length 4 and keeps its spaces.
            String name = editName.getText() == null ? "" : editName.getText().toString();
            int length = name.trim().length();
            // For example, 31 visible characters give excess_length and a name of only spaces
            // gives not_empty; in both cases nothing is sent to the view model.
            if (length > 30) {
                editName.setError(getString(R.string.excess_length));
            } else if (length == 0) {
                editName.setError(getString(R.string.not_empty));
            } else {
                // Falls back to "0" when the arguments or the key are missing.
                String type = getArguments() != null ? getArguments().getString(KEY_TYPE, "0") : "0";
                mViewModel.createPlaylist(name, type, streams);
            }
        });

        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            Object msg = event.getContentIfNotHandled();
            if (msg instanceof Integer) {
                ToastUtils.show(requireContext().getApplicationContext(), getString((Integer) msg));
            } else if (msg instanceof String) {
                ToastUtils.show(requireContext().getApplicationContext(), (String) msg);
            }
        });
        // An invalid name never reaches this point, so the dialog closes only after the view model
        // reports back.
        mViewModel.getDismissEvent().observe(getViewLifecycleOwner(), event -> {
            if (event.getContentIfNotHandled() != null) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // 80% of the screen width; the height follows the content.
            window.setLayout((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8f),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The keyboard starts hidden, and the window resizes when it appears instead of being
            // covered by it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
