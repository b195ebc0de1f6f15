/*
 * Stand-in for the VideoControlListener of the modified GiraffePlayer2 the app was built with: once
 * VideoView.hideAllControls(listener) is called, the view reports its states to the app's own controls instead of
 * showing its own.
 */
package tcking.github.com.giraffeplayer2;

public interface VideoControlListener {
    void onShowLoadingProgress();

    void onSetPaused();

    void onSetPlaying();

    void onShowControls();

    void onShowCompleted();

    void onError();
}
