package standin.app;

import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Host stand-in (Robolectric): VideoView.setVideoPath parses the path into a Uri as on a device,
 * so a null path throws there as it does on a device; Robolectric's own only records it.
 */
@Implements(VideoView.class)
public class ShadowVideoViewPath extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }
}
