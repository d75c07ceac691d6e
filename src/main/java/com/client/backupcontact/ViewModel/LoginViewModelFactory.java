package com.client.backupcontact.ViewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;

import com.client.backupcontact.Interface.LoginResultCallbacks;

/**
 * Supplies LoginViewModel with constructor arguments the default factory cannot pass. It always
 * builds a LoginViewModel, whatever class is asked for.
 */
public class LoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private LoginResultCallbacks loginResultCallbacks;
    private Context context;

    public LoginViewModelFactory(LoginResultCallbacks loginResultCallbacks, Context context) {
        this.loginResultCallbacks = loginResultCallbacks;
        this.context = context;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new LoginViewModel(loginResultCallbacks, context);
    }
}
