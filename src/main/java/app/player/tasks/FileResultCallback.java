/*
 * Callback invoked with a resolved local File or null for the item at index: mode 0 plays it as a
 * video, and any other mode shows it as an image. A non-null file's absolute path is used first. A
 * null file falls back to the original source string, so the item is still shown without a local
 * copy. Both branches then schedule the advance from that index.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FileResultCallback implements Function1 {
    public final int mode;
    public final MainActivity activity;
    public final int index;
    public final String source;

    public FileResultCallback(MainActivity mainActivity, int index, String source, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.index = index;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        String source = this.source;
        int index = this.index;
        MainActivity mainActivity = this.activity;
        // The cast lets null through, and null means no local file is available.
        File file = (File) value;
        switch (mode) {
            case 0: {
                int i = MainActivity.defaultIndex;
                if (file != null) {
                    String absolutePath = file.getAbsolutePath();
                    mainActivity.playVideo(index, absolutePath);
                } else {
                    mainActivity.playVideo(index, source);
                }
                mainActivity.scheduleAdvance(index);
                break;
            }
            default: {
                int i = MainActivity.defaultIndex;
                if (file != null) {
                    String absolutePath = file.getAbsolutePath();
                    mainActivity.showImage(index, absolutePath);
                } else {
                    mainActivity.showImage(index, source);
                }
                mainActivity.scheduleAdvance(index);
                break;
            }
        }
        // Returns Unit because Function1 must return a value even when the callback has no result.
        return unit;
    }
}
