// Stand-in for the lifecycle library's ViewModelProviders: one model store per fragment or activity.
package android.arch.lifecycle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {

    private static final Map<LifecycleOwner, Map<String, ViewModel>> STORES = new WeakHashMap<>();

    public static ViewModelProvider of(Fragment fragment, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(storeOf(fragment), factory);
    }

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(storeOf(activity), factory);
    }

    /**
     * The store lives until its owner is destroyed; then each model is told through onCleared.
     */
    private static Map<String, ViewModel> storeOf(LifecycleOwner owner) {
        Map<String, ViewModel> store = STORES.get(owner);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(owner, store);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Unlike the library, which keeps models across a configuration change, this
                    // clears them on every destroy, so a recreated activity gets fresh models.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        Map<String, ViewModel> destroyed = STORES.remove(source);
                        if (destroyed != null) {
                            for (ViewModel model : destroyed.values()) {
                                model.onCleared();
                            }
                        }
                    }
                }
            });
        }
        return store;
    }
}
