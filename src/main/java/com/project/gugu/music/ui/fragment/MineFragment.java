/*
 * Shows the account side menu: the signed-in user's avatar, name and email, plus items for version
 * checks, feedback, a sleep timer, a guide, settings, about, sign-out and remaining downloads.
 * onViewCreated binds views, builds the Google sign-in client, fetches the shared MineViewModel
 * and may start a silent version check. onLazyLoad then sets item visibility from AppConfig,
 * subscribes to the view model's user, progress and toast streams, and logs in a stored user
 * again. Google sign-in returns through onActivityResult, which passes the ID token to the view
 * model. The isLanding flag is shared by login, sign-out and progress hiding, and it gates avatar
 * taps.
 */
package com.project.gugu.music.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.MineViewModel;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.SettingActivity;
import com.project.gugu.music.ui.base.BaseLazyFragment;
import com.project.gugu.music.ui.customview.SideItemView;
import com.project.gugu.music.ui.dialog.NoAdDialog;
import com.project.gugu.music.ui.dialog.SleepTimerDialog;
import com.project.gugu.music.ui.dialog.UpgradeVerDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.GlideCircleTransform;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.ToastUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;
import jp.wasabeef.glide.transformations.internal.Utils;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseLazyFragment {
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_user_name)
    TextView textUserName;
    @BindView(R.id.text_user_email)
    TextView textUserEmail;
    @BindView(R.id.side_check_version)
    SideItemView sideCheckVersion;
    @BindView(R.id.side_guide)
    SideItemView sideGuide;
    @BindView(R.id.side_exit)
    SideItemView sideExit;
    @BindView(R.id.side_dl_remaining)
    SideItemView sideDlRemaining;

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    protected String TAG = this.getClass().getSimpleName();

    private SleepTimerDialog sleepTimerDialog;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Request code matched in onActivityResult; a non-OK result there shows a toast asking the
     * user to install Google Play Services.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * Request code for the Google sign-in screen that signIn_google starts and onActivityResult
     * handles.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;


    private MineViewModel mViewModel;
    /**
     * True while a login of the stored user is in flight. loadData sets it, and signOut and
     * hideProgressDialog clear it. An avatar tap checks it before starting Google sign-in.
     */
    private boolean isLanding = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    Unbinder unbinder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the annotated view fields and click handlers; onDestroy releases the returned
        // Unbinder.
        unbinder = ButterKnife.bind(this, view);

        initGoogleSignIn();
        // Must be obtained before the checkVer call below, which calls into the view model.
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), MineViewModel.class);

        // The startup check is silent: only a newer version produces a dialog.
        if (AppConfig.getInstance().isCheckAppVer()) {
            checkVer(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding sets the view fields to null, which is why updateUI and onResume test them for
        // null.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void onSubscribe() {
        // Each user change, including a null user, redraws the header through updateUserProfile.
        mViewModel.getCurrentUser().observe(this, this::updateUserProfile);

        mViewModel.getProgressEvent().observe(this, (event) -> {
            Integer flag = event.getContentIfNotHandled();
            // A null flag means there is nothing to handle, so the observer returns without
            // touching the dialog.
            if (flag == null) {
                return;
            }
            switch (flag) {
                case MineViewModel.PROGRESS_EVENT_LOGIN:
                    // The user can cancel login progress; the version-check progress below cannot
                    // be cancelled.
                    showProgressDialog(getResources().getText(R.string.login).toString(), true);
                    break;
                case MineViewModel.PROGRESS_EVENT_CHECKVER:
                    showProgressDialog(getResources().getString(R.string.checking), false);
                    break;
                case MineViewModel.PROGRESS_EVENT_HIDE:
                    hideProgressDialog();
                    break;
            }
        });

        mViewModel.getToastMessage().observe(this, (event) -> {
            Object message = event.getContentIfNotHandled();
            // Messages arrive either as string resource ids or as literal text; any other type is
            // ignored.
            if (message instanceof Integer) {
                ToastUtils.show(getContext(), getString((Integer) message));
            } else if (message instanceof String) {
                ToastUtils.show(getContext(), (String) message);
            }
        });
    }

    public void loadData() {
        UserInfoModel user = MyApplication.getInstance().getCurrentUser();
        // Logs in a user already stored in the application by id only; isLanding stops a second
        // call while that login runs.
        if (user != null && !isLanding) {
            isLanding = true;
            mViewModel.login(user.getId(), "", "", false);
        }
    }

    /**
     * 用于监听Fragment可见与不可见。
     *
     * @param isVisibleToUser true --表示可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // updateUI repeats the visibility test and also returns if views are not yet bound, so
        // this call is harmless before onViewCreated.
        if (getUserVisibleHint()) {
            updateUI();
        }
    }

    @Override
    protected void onLazyLoad() {
        // Visibility is set first. Observers are then registered before loadData starts the login,
        // so its progress and user updates reach them.
        updateUI();

        onSubscribe();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        int downloadedCount = PrefsUtils.getInt("ad_downloaded_count", 0);
        // Remaining downloads equal the configured limit minus the stored count, e.g. a limit of
        // 10 with 3 downloaded shows 7. The difference is not clamped, so a count above the limit
        // shows a negative number.
        int remainingCount = AppConfig.getRewardedAd().getDownloadLimit() - downloadedCount;
        final String remainingText = String.format(getString(R.string.side_dl_remaining),
                remainingCount);
        // The view is null before binding and after unbind, so the text is only set while the view
        // exists.
        if (sideDlRemaining != null) {
            sideDlRemaining.getTextView().setText(remainingText);
        }
    }

    public void initGoogleSignIn() {
        mAuth = FirebaseAuth.getInstance();
        // Requests an ID token for the given web client plus the email; the account result in
        // onActivityResult carries both.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
    }

    public void signIn_google() {
        // Sign-in starts only when no user is stored; the analytics event is logged just before
        // the sign-in screen opens.
        if (MyApplication.getInstance().getCurrentUser() == null) {
            AnalyticsHelper.eventSignIn(MyApplication.getAnalytics());
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public void signOut() {
        // Signs out of both Firebase and Google, clears the user held by the view model, and lets
        // an avatar tap sign in again.
        mAuth.signOut();
        mGoogleSignInClient.signOut();
        mViewModel.clearUserInfo();
        isLanding = false;
    }

    private void updateUI() {
        // Returns when the fragment is hidden or its views are unbound; both setUserVisibleHint
        // and onLazyLoad call this method.
        if (!getUserVisibleHint() || sideCheckVersion == null || sideGuide == null) {
            return;
        }

        if (AppConfig.getInstance().isCheckAppVer()) {
            sideCheckVersion.setVisibility(View.VISIBLE);
        } else {
            sideCheckVersion.setVisibility(View.GONE);
        }

        // The guide and remaining-download items share one flag, so they are shown or hidden
        // together.
        if (AppConfig.getInstance().isDownloadable()) {
            sideGuide.setVisibility(View.VISIBLE);
            sideDlRemaining.setVisibility(View.VISIBLE);
        } else {
            sideGuide.setVisibility(View.GONE);
            sideDlRemaining.setVisibility(View.GONE);
        }
    }

    public void updateUserProfile(UserInfoModel result) {
        // A non-null user shows its icon cropped to a circle with a 2 dp semi-transparent white
        // border. The default head icon is used while loading or on error.
        if (result != null) {
            Glide.with(this.getContext())
                    .load(result.getIconUrl())
                    .error(R.mipmap.icon_head_default)
                    .placeholder(R.mipmap.icon_head_default)
                    .dontAnimate() // 设置过度效果无效
                    .apply(RequestOptions.bitmapTransform(new CropCircleWithBorderTransformation(Utils.toDp(2), 0xCCFFFFFF)))
                    .into(imgHead);

            textUserName.setText(result.getName());
            textUserEmail.setText(result.getEmail());
            // The email is shown here. In the signed-out branch it becomes INVISIBLE and keeps its
            // layout space, while the sign-out item is removed with GONE.
            textUserEmail.setVisibility(View.VISIBLE);

            sideExit.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this.getContext()).load(R.mipmap.icon_head_default).transform(new GlideCircleTransform()).into(imgHead);

            textUserName.setText(getResources().getText(R.string.user_login));
            textUserEmail.setText(getResources().getText(R.string.synchronization_to_account));
            textUserEmail.setVisibility(View.INVISIBLE);

            sideExit.setVisibility(View.GONE);
        }
    }

    private void checkVer(boolean silentCheck) {
        // A manual check shows a blocking progress dialog and reports both errors and an
        // up-to-date result. A silent check shows nothing unless a newer version exists.
        if (!silentCheck) {
            showProgressDialog(getResources().getString(R.string.checking), false);
        }
        mViewModel
                .checkVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe((entity) -> {
                    if (!silentCheck) {
                        hideProgressDialog();
                    }
                    showCheckVerDialog(entity, silentCheck);
                }, (e) -> {
                    // Errors are always printed, but only a manual check tells the user.
                    e.printStackTrace();
                    if (!silentCheck) {
                        hideProgressDialog();
                        ToastUtils.show("Couldn't check for updates, please try again");
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SIGN_IN:
                // getResult throws ApiException when sign-in failed or was cancelled. On success,
                // the account's ID token goes to the view model login.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // 成功登录获取账户信息
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        mViewModel.login(null, account.getIdToken(), "0");
                    }
                } catch (ApiException e) { // 登录失败
                    // The ApiException status code indicates the detailed failure reason.
                    Log.w(TAG, "Google sign in failed", e);
                    // On failure the header is reset to its signed-out look.
                    updateUserProfile(null);
                }
                break;

            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.show(getContext(), "This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app.");
                }
                break;

            default:
                break;
        }
    }

    @OnClick({R.id.img_head, R.id.side_check_version, R.id.side_feedback, R.id.side_timer, R.id.side_guide, R.id.side_setting, R.id.side_about, R.id.side_exit, R.id.side_dl_remaining})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_head:
                // Ignored while a stored-user login is running, so a tap cannot start a second
                // sign-in.
                if (!isLanding) {
                    signIn_google();
                }
                break;
            case R.id.side_check_version:
                // A manual check, so both progress and the result are shown.
                checkVer(false);
                break;
            case R.id.side_dl_remaining: {
                // The no-ad dialog opens only when a rewarded ad is already loaded; otherwise a
                // toast says there is none.
                if (AdHelper.getInstance().isRewardAdLoaded()) {
                    showNoAdDialog();
                } else {
                    ToastUtils.show("no rewarded ad");
                }
                break;
            }
            case R.id.side_feedback: {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragmentType", 6);
                startActivity(intent);
                break;
            }
            case R.id.side_timer: {
                showTimerDialog();
                break;
            }
            case R.id.side_setting: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            }
            case R.id.side_guide: {
                // Posts event code 5 on the default EventBus for whichever subscriber handles it.
                EventBus.getDefault().post(new EventBusEvent(5));
                break;
            }
            case R.id.side_about: {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragmentType", 8);
                startActivity(intent);
                break;
            }
            case R.id.side_exit: {
                // The listener runs only on Yes, and the dialog appears only when a user is signed
                // in.
                showExitDialog((dialog) -> {
                    signOut();
                    dialog.dismissWithAnimation();

                });
                break;
            }
        }
    }

    private void openBrowser(String url) {
        // Opens the URL in any app that handles VIEW. If none is installed, the
        // ActivityNotFoundException is caught and a toast is shown.
        Uri uri = Uri.parse(url);

        try {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));

        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getContext(), "Couldn't find PlayStore on this device");
        }
    }

    private void showTimerDialog() {
        // One timer dialog is created on first use and reused on later taps.
        if (sleepTimerDialog == null) {
            sleepTimerDialog = new SleepTimerDialog(this.getContext());
        }
        sleepTimerDialog.show();
        AnalyticsHelper.eventClickMenuItem(getContext(), "click_timer");
    }

    private void showProgressDialog(String title, boolean cancelable) {
        // A single progress dialog is reused; each call replaces its title and cancelability
        // before showing it.
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        }
        mSweetAlertDialog.setTitleText(title);
        mSweetAlertDialog.setCancelable(cancelable);
        mSweetAlertDialog.show();
    }

    private void hideProgressDialog() {
        // Clearing isLanding here means any hide event from the view model also ends the
        // login-in-progress state and re-enables the avatar tap.
        isLanding = false;
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    private void showFailLoginDialog() {
        // Confirming signs the user out fully before the dialog closes.
        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getText(R.string.fail_to_login).toString())
                .setContentText(getResources().getText(R.string.login_again).toString())
                .setConfirmText("OK")
                .setConfirmClickListener((sweetAlertDialog) -> {
                    signOut();
                    sweetAlertDialog.dismissWithAnimation();
                })
                .show();
    }

    private void showExitDialog(SweetAlertDialog.OnSweetClickListener listener) {
        // The dialog is shown only when a user is stored; with none, the tap does nothing.
        UserInfoModel user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText(getResources().getText(R.string.login_exit).toString())
                    .setCancelText("No")
                    .setConfirmText("Yes")
                    .showCancelButton(true)
                    .setConfirmClickListener(listener)
                    .show();
        }

    }

    private void showCheckVerDialog(final VersionEntity entity, boolean silentCheck) {
        // Compares the remote version code with the installed one. For example, remote 12 over
        // installed 11 shows the upgrade dialog, while an equal or lower code falls to the
        // up-to-date branch.
        if (entity.getVersionCode() > CommonUtil.getVersionCode()) {//需要更新
            // The result arrives asynchronously, so the fragment may have lost its context; in
            // that case no dialog is built.
            if (getContext() == null) {
                return;
            }

            new UpgradeVerDialog(getContext(), entity.getVersion(), entity.getContent(), entity.isForceUpdate(),
                    new UpgradeVerDialog.OnButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // Both buttons open the same URL taken from the version entity.
                            openBrowser(entity.getUrl());
                        }

                        @Override
                        public void onGooglePlay() {
                            openBrowser(entity.getUrl());
                        }
                    }).show();

        } else {
            // An up-to-date result is reported only for a manual check.
            if (!silentCheck) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getResources().getString(R.string.check_finished))
                        .setContentText(getResources().getString(R.string.not_found_new_version))
                        .show();
            }
        }
    }

    private void showNoAdDialog() {
        // Without a context no dialog can be built.
        if (getContext() == null) {
            return;
        }
        new NoAdDialog(getContext(), 1, (rewardType) -> {
            // The chosen reward type is passed straight to the ad helper to show the rewarded ad.
            AdHelper.getInstance().showRewardAd(rewardType);
        }).show();
    }
}
