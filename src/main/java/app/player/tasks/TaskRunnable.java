package app.player.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView.SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.picker.DatePicker;
import androidx.work.Worker;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

import l.r0_2;

// Runs one of several deferred actions on its target, selected by kind.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * This collects the ids of rows flagged invalidated = 1. Only when at least one id was found
     * is the tracker's statement g used, so an empty log triggers no further statement. Case 13
     * calls this inside an open transaction.
     */
    public h2.i readInvalidatedTableIds() {
        e0.k_2 tracker = (e0.k_2) this.target;
        h2.i tableIds = new h2.i();
        Cursor cursor = tracker.a.m(new F2.w_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null);
        while (true) {
            try {
                boolean moveToNext = cursor.moveToNext();
                if (!moveToNext) {
                    break;
                }
                tableIds.add(Integer.valueOf(cursor.getInt(0)));
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    com.bumptech.glide.d_2.k(cursor, th);
                    throw th2;
                }
            }
        }
        com.bumptech.glide.d_2.k(cursor, null);
        h2.i invalidated = android.support.v4.media.session.b_2.e(tableIds);
        if (!invalidated.d.isEmpty()) {
            // A null g throws here, after the ids have been read but before they are returned.
            if (((e0.k_2) this.target).g == null) {
                throw new IllegalStateException("Required value was null.");
            }
            k0.j_2 statement = ((e0.k_2) this.target).g;
            if (statement == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            statement.c();
        }
        return invalidated;
    }

    @Override
    public final void run() {
        // kind selects the action. target must have the type that the chosen case casts to, or run
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                // Exceptions from the retry action are logged rather than rethrown, so the handler
                // thread survives. Errors still propagate.
                try {
                    ((r2.a_2) this.target).invoke();
                    return;
                } catch (Exception ex) {
                    Log.e("TorneDexPlayer", "Retry action error: " + ex.getMessage(), ex);
                    return;
                }
            case 1: {
                View view = ((TextInputLayout) this.target).f.j;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            }
            case 2: {
                N.d_2 autoScroller = (N.d_2) this.target;
                // This runs only while r is set. Each pass reposts itself with postOnAnimation,
                // and the chain ends once r is cleared.
                if (autoScroller.r) {
                    boolean needsStart = autoScroller.p;
                    N.a_2 scroller = autoScroller.d;
                    // On the first pass, timing starts now. Setting g to -1 keeps the g <= 0 test
                    // true, so no stop time applies yet.
                    if (needsStart) {
                        autoScroller.p = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.e = currentAnimationTimeMillis;
                        scroller.g = -1L;
                        scroller.f = currentAnimationTimeMillis;
                        scroller.h = 0.5f;
                    }
                    // Scrolling continues while no stop time is set, or until i ms after g.
                    if (scroller.g <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.g + scroller.i) {
                        if (autoScroller.e()) {
                            // One ACTION_CANCEL (action 3) goes to the host view, so a touch
                            // already in progress does not also act while the list auto-scrolls.
                            if (autoScroller.q) {
                                autoScroller.q = false;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                                autoScroller.f.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                            }
                            // f is set when scrolling starts, so a zero here means the scroller
                            // was never started.
                            if (scroller.f == 0) {
                                throw new RuntimeException("Cannot compute scroll delta before calling start()");
                            }
                            long now = AnimationUtils.currentAnimationTimeMillis();
                            float value = scroller.a(now);
                            long elapsed = now - scroller.f;
                            scroller.f = now;
                            // The rate 4v - 4v² peaks at 1 when v = 0.5. For example, 16 ms
                            // elapsed, value 0.5 and d = 2 give a delta of 32. With value 0.25 the
                            // rate is 0.75, which gives 24.
                            int delta = (int) (elapsed * ((((-4.0f) * value) * value) + (value * 4.0f)) * scroller.d);
                            autoScroller.t.scrollListBy(delta);
                            WeakHashMap viewCompatMap = K.H_2.a;
                            autoScroller.f.postOnAnimation(this);
                        } else {
                            autoScroller.r = false;
                        }
                    } else {
                        autoScroller.r = false;
                    }
                }
                return;
            }
            case 3:
                // Priority 10 is THREAD_PRIORITY_BACKGROUND, so the task runs on a lowered thread.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.target).run();
                return;
            case 4: {
                A0.j_2 referenceTracker = (A0.j_2) this.target;
                referenceTracker.getClass();
                // This case never returns. An interrupt only restores the flag before the next
                // wait, so interrupting does not end the loop.
                while (true) {
                    try {
                        referenceTracker.r((O0.a_2) ((ReferenceQueue) referenceTracker.f).remove());
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            case 5:
                ((Q.e_2) this.target).n(0);
                return;
            case 6:
                ((W.c_2) this.target).n.onDismiss(null);
                return;
            case 7:
                ((W.j_2) this.target).g();
                throw null;
            case 8: {
                DatePicker datePicker = (DatePicker) this.target;
                int[] columnIndices = {datePicker.x, datePicker.w, datePicker.y};
                boolean atMinimum = true;
                boolean atMaximum = true;
                // Columns are walked from index 2 down to 0. The bound flags carry over from each
                // column to the next one.
                for (int i = 2; i >= 0; i--) {
                    int column = columnIndices[i];
                    // A negative column index means the field has no column, so it is skipped.
                    if (column >= 0) {
                        int calendarField = DatePicker.F[i];
                        ArrayList columns = datePicker.f;
                        Z.e_2 columnInfo = columns == null ? null : (Z.e_2) columns.get(column);
                        boolean minChanged;
                        // atMinimum stays true only while every field handled so far equals the
                        // minimum date B. For example, once an earlier field matches B, this
                        // field's range starts at B's value. Otherwise the range starts at the
                        // calendar's actual minimum. The maximum side works the same way with C.
                        if (atMinimum) {
                            int min = datePicker.B.get(calendarField);
                            if (min == columnInfo.b) {
                                minChanged = false;
                            } else {
                                columnInfo.b = min;
                                minChanged = true;
                            }
                        } else {
                            int actualMinimum = datePicker.D.getActualMinimum(calendarField);
                            if (actualMinimum == columnInfo.b) {
                                minChanged = false;
                            } else {
                                columnInfo.b = actualMinimum;
                                minChanged = true;
                            }
                        }
                        boolean maxChanged;
                        if (atMaximum) {
                            int max = datePicker.C.get(calendarField);
                            if (max == columnInfo.c) {
                                maxChanged = false;
                            } else {
                                columnInfo.c = max;
                                maxChanged = true;
                            }
                        } else {
                            int actualMaximum = datePicker.D.getActualMaximum(calendarField);
                            if (actualMaximum == columnInfo.c) {
                                maxChanged = false;
                            } else {
                                columnInfo.c = actualMaximum;
                                maxChanged = true;
                            }
                        }
                        // A changed range is pushed to the column through a before the selection
                        // is updated.
                        boolean changed = minChanged | maxChanged;
                        atMinimum &= datePicker.D.get(calendarField) == datePicker.B.get(calendarField);
                        atMaximum &= datePicker.D.get(calendarField) == datePicker.C.get(calendarField);
                        if (changed) {
                            datePicker.a(columnIndices[i], columnInfo);
                        }
                        int index = columnIndices[i];
                        int current = datePicker.D.get(calendarField);
                        Z.e_2 selectedInfo = (Z.e_2) datePicker.f.get(index);
                        if (selectedInfo.a != current) {
                            selectedInfo.a = current;
                            androidx.leanback.widget.f_2 grid = (VerticalGridView) datePicker.e.get(index);
                            if (grid != null) {
                                // The position is relative to the column minimum: value 5 with
                                // minimum 1 selects row 4.
                                grid.setSelectedPosition(current - ((Z.e_2) datePicker.f.get(index)).b);
                            }
                        }
                    }
                }
                return;
            }
            case 9:
                ((androidx.leanback.widget.o_2) this.target).B0();
                return;
            case 10: {
                SearchBar searchBar = ((androidx.leanback.widget.E_2) this.target).a;
                searchBar.m = true;
                searchBar.e.requestFocus();
                return;
            }
            case 11: {
                Object pendingData;
                // The pending value is taken and replaced under lock a, so a value posted at the
                // same time is not lost between the read and the reset.
                synchronized (((androidx.lifecycle.v_2) this.target).a) {
                    pendingData = ((androidx.lifecycle.v_2) this.target).d;
                    ((androidx.lifecycle.v_2) this.target).d = androidx.lifecycle.v_2.i;
                }
                androidx.lifecycle.v_2 liveData = (androidx.lifecycle.v_2) this.target;
                liveData.getClass();
                m.a_2.G().e.getClass();
                // Delivery must happen on the main thread and throws from any other thread.
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    throw new IllegalStateException(A0.e_2.m("Cannot invoke ", "setValue", " on a background thread"));
                }
                liveData.e++;
                liveData.c = pendingData;
                // While a dispatch is already running, setting g makes that loop restart with the
                // new value instead of recursing.
                if (liveData.f) {
                    liveData.g = true;
                    return;
                }
                liveData.f = true;
                do {
                    liveData.g = false;
                    n.f_2 observers = liveData.b;
                    observers.getClass();
                    n.d_2 observerIterator = new n.d_2(observers);
                    observers.f.put(observerIterator, Boolean.FALSE);
                    while (observerIterator.hasNext()) {
                        liveData.a((androidx.lifecycle.u_2) ((Map.Entry) observerIterator.next()).getValue());
                        // A nested update sets g, which ends this pass so delivery restarts from
                        // the first observer.
                        if (liveData.g) {
                            break;
                        }
                    }
                } while (liveData.g);
                liveData.f = false;
                return;
            }
            case 12: {
                com.bumptech.glide.m_2 requestManager = (com.bumptech.glide.m_2) this.target;
                requestManager.f.a(requestManager);
                return;
            }
            case 13: {
                // The read lock covers the checks and the transaction, and the finally below
                // releases it on every path.
                Lock readLock = ((e0.k_2) this.target).a.i.readLock();
                s2.h.d("readWriteLock.readLock()", readLock);
                readLock.lock();
                Set invalidated;
                refresh: {
                    try {
                        // compareAndSet lets only one run consume a pending refresh. A concurrent
                        // run sees false and returns without reading.
                        if (((e0.k_2) this.target).a() && ((e0.k_2) this.target).e.compareAndSet(true, false)
                                && !((e0.k_2) this.target).a.g().getWritableDatabase().P()) {
                            k0.c_2 writableDatabase = ((e0.k_2) this.target).a.g().getWritableDatabase();
                            writableDatabase.e();
                            try {
                                invalidated = readInvalidatedTableIds();
                                // The ids are read inside the transaction, and h ends it in
                                // finally even if reading throws.
                                writableDatabase.T();
                            } finally {
                                writableDatabase.h();
                            }
                            break refresh;
                        }
                    } catch (IllegalStateException ex) {
                        Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex);
                        invalidated = g2.u_2.d;
                        break refresh;
                    } catch (SQLiteException ex) {
                        Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex);
                        invalidated = g2.u_2.d;
                        break refresh;
                    } finally {
                        readLock.unlock();
                        ((e0.k_2) this.target).getClass();
                    }
                    // This is reached only when the checks above fail, meaning there is nothing to
                    // refresh.
                    return;
                }
                if (!invalidated.isEmpty()) {
                    e0.k_2 tracker = (e0.k_2) this.target;
                    // Observers are notified while holding i_2, and each one receives the full
                    // set.
                    synchronized (tracker.i_2) {
                        Iterator it = tracker.i_2.iterator();
                        while (true) {
                            n.b_2 entries = (n.b_2) it;
                            if (!entries.hasNext()) {
                                return;
                            }
                            ((e0.j_2) ((Map.Entry) entries.next()).getValue()).a(invalidated);
                        }
                    }
                }
                return;
            }
            case 14: {
                r0_2 view = (r0_2) this.target;
                view.o = null;
                view.drawableStateChanged();
                return;
            }
            case 15: {
                SearchAutoComplete searchText = (SearchAutoComplete) this.target;
                // The keyboard is shown once per request, and i is cleared afterwards.
                if (searchText.i) {
                    ((InputMethodManager) searchText.getContext().getSystemService("input_method")).showSoftInput(searchText, 0);
                    searchText.i = false;
                    return;
                }
                return;
            }
            case 16: {
                Toolbar toolbar = (Toolbar) this.target;
                ActionMenuView actionMenuView = toolbar.d;
                // If either the menu view or its presenter is absent, nothing happens.
                if (actionMenuView != null) {
                    l.k_2 menuPresenter = actionMenuView.w;
                    if (menuPresenter != null) {
                        menuPresenter.l();
                        return;
                    }
                    return;
                }
                return;
            }
            case 17: {
                E1.f_2 settleTask = (E1.f_2) this.target;
                // b is cleared first. The settle step then repeats through a while the drag helper
                // still reports f. Otherwise C is called with c, but only when L_3 is 2.
                settleTask.b = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) settleTask.e;
                Q.e_2 dragHelper = behavior.M;
                if (dragHelper != null && dragHelper.f()) {
                    settleTask.a(settleTask.c);
                    return;
                } else if (behavior.L_3 == 2) {
                    behavior.C(settleTask.c);
                    return;
                } else {
                    return;
                }
            }
            default: {
                // Any kind above 17 runs the worker. Every Throwable, not only Exception, is
                // reported through k instead of escaping run.
                Worker worker = (Worker) this.target;
                try {
                    r0.n_2 workResult = worker.f();
                    worker.h_2.j(workResult);
                    return;
                } catch (Throwable th) {
                    worker.h_2.k(th);
                    return;
                }
            }
        }
    }
}
