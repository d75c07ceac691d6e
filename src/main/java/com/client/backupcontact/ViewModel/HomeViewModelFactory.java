/*
 * Supplies the architecture components with a HomeViewModel, which has no no-argument constructor,
 * by holding the callbacks and context given to it and passing them to each new instance.
 */
package com.client.backupcontact.ViewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;

import com.client.backupcontact.Interface.HomeResultCallbacks;

public class HomeViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private HomeResultCallbacks homeResultCallbacks;
    private Context context;

    public HomeViewModelFactory(HomeResultCallbacks homeResultCallbacks, Context context) {
        this.homeResultCallbacks = homeResultCallbacks;
        this.context=context;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked; every request returns a new HomeViewModel cast to T.
        return (T) new HomeViewModel(homeResultCallbacks, context);
    }
}
