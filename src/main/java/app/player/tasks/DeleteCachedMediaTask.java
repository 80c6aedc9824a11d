/*
 * Deletes the cached media files of one content id from the "media" directory under the app's
 * external files directory. It runs as a coroutine body bound to the activity and the id. invoke
 * builds a fresh copy through create and runs it, and invokeSuspend does the whole job in one pass
 * without suspending.
 */
package app.player.tasks;

import com.tornedex.player.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteCachedMediaTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String contentId;
    public final MainActivity activity;

    public DeleteCachedMediaTask(MainActivity mainActivity, String contentId, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.contentId = contentId;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DeleteCachedMediaTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DeleteCachedMediaTask(this.activity, this.contentId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is deleted.
        File[] listFiles = new File(this.activity.getExternalFilesDir(null), "media").listFiles();
        if (listFiles != null) {
            ArrayList arrayList = new ArrayList();
            for (File file : listFiles) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                String id = this.contentId;
                // A name matches when it starts with content_<id>_ or content_<id>.,
                // case-sensitive; for id 12, content_12_a.mp4 and content_12.mp4 match, but
                // content_123.mp4 does not, because both forms need a separator right after the
                // id.
                if (StringsKt.startsWith(name, "content_" + id + "_", false)) {
                    arrayList.add(file);
                } else {
                    String name2 = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                    if (StringsKt.startsWith(name2, "content_" + id + ".", false)) {
                        arrayList.add(file);
                    }
                }
            }
            // Matches are collected first and deleted afterwards; each delete result is ignored,
            // so a file that cannot be removed stays without any error.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((File) it.next()).delete();
            }
        }
        return Unit.INSTANCE;
    }
}
