package app.player.tasks;

import com.tornedex.player.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class DeleteCachedMediaTask extends l2.g_2 implements r2.p_2 {
    public final String contentId;
    public final MainActivity activity;

    public DeleteCachedMediaTask(MainActivity mainActivity, String contentId, j2.d_2 completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.contentId = contentId;
    }

    @Override
    public final Object b(Object scope, Object completion) {
        return ((DeleteCachedMediaTask) create((A2.u_2) scope, (j2.d_2) completion)).invokeSuspend(f2.i.a);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        return new DeleteCachedMediaTask(this.activity, this.contentId, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        com.bumptech.glide.d_2.F(result);
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        File[] listFiles = new File(this.activity.getExternalFilesDir(null), "media").listFiles();
        if (listFiles != null) {
            ArrayList arrayList = new ArrayList();
            for (File file : listFiles) {
                String name = file.getName();
                s2.h.d("getName(...)", name);
                String id = this.contentId;
                // Both patterns put _ or . right after the id, so names built on a longer id such
                // as 420 are not taken for id 42.
                if (z2.p_2.Y(name, "content_" + id + "_", false)) {
                    arrayList.add(file);
                } else {
                    String name2 = file.getName();
                    s2.h.d("getName(...)", name2);
                    if (z2.p_2.Y(name2, "content_" + id + ".", false)) {
                        arrayList.add(file);
                    }
                }
            }
            // Matches are collected first and deleted afterwards. Delete results are ignored, so a
            // file that cannot be removed stays in place silently.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((File) it.next()).delete();
            }
        }
        return f2.i.a;
    }
}
