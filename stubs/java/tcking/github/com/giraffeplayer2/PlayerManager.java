/*
 * Stand-in for GiraffePlayer2's PlayerManager: the default VideoInfo and the player last started, which the back
 * key takes out of full screen first.
 */
package tcking.github.com.giraffeplayer2;

import java.lang.ref.WeakReference;

public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private final VideoInfo defaultVideoInfo = new VideoInfo(null);
    private WeakReference<GiraffePlayer> currentPlayer = new WeakReference<>(null);

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public VideoInfo getDefaultVideoInfo() {
        return defaultVideoInfo;
    }

    void setCurrentPlayer(GiraffePlayer player) {
        currentPlayer = new WeakReference<>(player);
    }

    /** True if the back key was used to leave full screen. */
    public boolean onBackPressed() {
        GiraffePlayer player = currentPlayer.get();
        if (player != null && player.isFullScreen()) {
            player.toggleFullScreen();
            return true;
        }
        return false;
    }
}
