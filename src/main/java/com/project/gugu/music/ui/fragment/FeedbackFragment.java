/*
 * The submit button trims the feedback text and, if it is empty, shows a toast and stops.
 * Otherwise it posts a FeedbackModel built from the device pseudo ID, the text and the trimmed
 * e-mail through the repository's remote data source. Results are handled on the main thread and
 * disposed with the fragment's lifecycle. On success it shows a toast and finishes the host
 * activity; on failure it shows a toast and keeps the form filled so the user can try again.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.entity.FeedbackModel;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.ToastUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * CommonActivity's feedback page (fragmentType 6): the text and an optional e-mail, sent to the
 * backend; the page closes once it is sent.
 */
public class FeedbackFragment extends Fragment {
    private EditText etContent;
    private EditText etEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        etContent = view.findViewById(R.id.et_feedback_content);
        etEmail = view.findViewById(R.id.et_feedback_email);
        view.findViewById(R.id.btn_feedback_submit).setOnClickListener(v -> submit());
        return view;
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getContext(), R.string.feedback_empty);
            return;
        }
        // The e-mail is not checked, so an empty field is sent as an empty string.
        FeedbackModel feedback = new FeedbackModel(CommonUtil.getUniquePseudoID().trim(), content,
                etEmail.getText().toString().trim());
        // AutoDispose tied to this fragment drops the subscription at the lifecycle event matching
        // the one current at submit, so the callbacks, which call requireActivity, do not run once
        // the fragment has gone away.
        Injection.provideMyMusicRepository(requireContext()).getRemoteDataSource()
                .postFeedback(feedback)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(response -> {
                    ToastUtils.show(getContext(), R.string.feedback_sent);
                    requireActivity().finish();
                }, throwable -> ToastUtils.show(getContext(), R.string.feedback_failed));
    }
}
