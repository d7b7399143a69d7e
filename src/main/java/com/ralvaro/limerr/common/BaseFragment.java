/*
 * Base of the app's fragments. onAttach builds the context, preferences and API parameters from
 * the attaching context, so they are null before attachment. The progress and toast helpers
 * forward to the hosting activity, which must be a BaseActivity, and do nothing while the fragment
 * is not attached.
 */
package com.ralvaro.limerr.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralvaro.limerr.api.ApiParameters;
import com.ralvaro.limerr.utils.PreferenceManager;

import io.reactivex.disposables.Disposable;

/**
 * Java, so that subclasses may use both the fields and their getters and setters.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected PreferenceManager preferenceManager;
    protected ApiParameters apiParameters;
    protected Disposable disposable;
    protected Disposable disposableThree;
    protected long mLastClickTime = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        preferenceManager = new PreferenceManager(context);
        apiParameters = new ApiParameters(context);
    }

    public abstract void initUI();

    public Context getMContext() {
        return mContext;
    }

    public ApiParameters getApiParameters() {
        return apiParameters;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    /**
     * getActivity is null before attach and after detach, and then the call is skipped.
     */
    public void showProgressBar() {
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        if (getActivity() != null) ((BaseActivity) getActivity()).showProgressBar();
    }

    public void hideProgressBar() {
        if (getActivity() != null) ((BaseActivity) getActivity()).hideProgressBar();
    }

    public void toast(String message) {
        if (getActivity() != null) ((BaseActivity) getActivity()).toast(message);
    }
}
