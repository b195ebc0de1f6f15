/*
 * Stand-in for GiraffePlayer2's VideoInfo: what a VideoView plays (the URI, a title, the aspect ratio and player
 * options).
 */
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo {

    public static final int AR_ASPECT_FIT_PARENT = 0;

    private final Uri uri;
    private String title;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    private final List<Option> options = new ArrayList<>();

    public VideoInfo(Uri uri) {
        this.uri = uri;
    }

    Uri getUri() {
        return uri;
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public VideoInfo addOption(Option option) {
        options.add(option);
        return this;
    }
}
