// Stand-in for android-gif-drawable's native decoder under Robolectric (GifDrawable/GifInfoHandle natives).
package standin.gif;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/**
 * Opening a GIF reads its header only: the handle gets the logical screen size, decodes no frame
 * (renderFrame reports the animation as ended) and every other native is a no-op.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, int[]> SIZES = new ConcurrentHashMap<>();

    /** Reached by GifDrawable(AssetManager, String) through AssetFileDescriptor. */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws GifIOException {
        ByteBuffer head = ByteBuffer.allocate(10);
        try {
            // Not closed here: the descriptor belongs to the caller.
            new FileInputStream(fd).getChannel().read(head, offset);
        } catch (IOException e) {
            throw error(GifError.READ_FAILED, e.getMessage());
        }
        return open(head.array(), String.valueOf(fd));
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        byte[] head = new byte[10];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        } catch (IOException e) {
            throw error(GifError.OPEN_FAILED, path);
        }
        return open(head, path);
    }

    @Implementation
    protected static long renderFrame(long ptr, Bitmap bitmap) {
        // The bitmap is left as it is, unlike the library, which decodes the next frame into it.
        return -1;
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return SIZES.getOrDefault(ptr, new int[2])[0];
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return SIZES.getOrDefault(ptr, new int[2])[1];
    }

    @Implementation
    protected static void free(long ptr) {
        SIZES.remove(ptr);
    }

    private static long open(byte[] head, String source) throws GifIOException {
        if (head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
            throw error(GifError.NOT_GIF_FILE, source);
        }
        int width = (head[6] & 0xff) | (head[7] & 0xff) << 8;
        int height = (head[8] & 0xff) | (head[9] & 0xff) << 8;
        if (width == 0 || height == 0) {
            throw error(GifError.INVALID_SCR_DIMS, source);
        }
        long ptr = NEXT.getAndIncrement();
        SIZES.put(ptr, new int[] {width, height});
        return ptr;
    }

    private static GifIOException error(GifError reason, String message) {
        return ReflectionHelpers.callConstructor(GifIOException.class,
                ClassParameter.from(int.class, ReflectionHelpers.<Integer>getField(reason, "errorCode")), ClassParameter.from(String.class, message));
    }
}
