// Stand-in for the lifecycle library's ViewModel.
package android.arch.lifecycle;

public abstract class ViewModel {

    /**
     * Called once when the fragment or activity that owns this model is destroyed.
     */
    protected void onCleared() {
    }
}
