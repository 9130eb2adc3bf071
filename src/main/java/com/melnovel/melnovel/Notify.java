/*
 * Delivers NotifyResp messages to listeners registered per NotifyType. onNext may be called from
 * any thread: it enqueues the message and makes sure a drain task is pending on a dedicated
 * background HandlerThread. The drain takes messages in FIFO order and posts each one's listener
 * calls to the main looper, so listeners run on the main thread in queue order. The scheduled flag
 * stops each onNext from posting its own drain while one is already pending.
 */
package com.melnovel.melnovel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notify {

  public static final Notify instance = new Notify();

  public static Notify getSingle() {
    return instance;
  }

  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final Handler queueHandler;
  public final ConcurrentLinkedQueue<NotifyResp<?>> queue = new ConcurrentLinkedQueue<>();

  public final ConcurrentHashMap<NotifyType, CopyOnWriteArrayList<NotifyInterface>> listeners = new ConcurrentHashMap<>();
  public volatile boolean scheduled = false;

  public Notify() {
    HandlerThread thread = new HandlerThread("NotifyQueueThread");
    thread.start();
    queueHandler = new Handler(thread.getLooper());
  }

  public void listen(NotifyInterface mListener) {

    if (!Melnovel.getSingle().verifyOk()) {
      return;
    }

    // Listeners of one type live in a CopyOnWriteArrayList, so a delivery loop iterating it is not
    // disturbed by a concurrent listen or remove. Registering the same listener twice makes it
    // receive each message twice.
    listeners.computeIfAbsent(mListener.getType(), type -> new CopyOnWriteArrayList<>()).add(mListener);
  }

  public void remove(NotifyInterface mListener) {
    List<NotifyInterface> listener = listeners.get(mListener.getType());
    if (listener != null) {
      listener.remove(mListener);
      // An emptied list is dropped, so drainQueue finds no entry for a type without listeners.
      if (listener.isEmpty()) {
        listeners.remove(mListener.getType());
      }
    }
  }

  public void clear() {
    listeners.clear();
    queue.clear();
  }

  public void onNext(NotifyResp<?> resp) {
    queue.offer(resp);
    schedule();
  }

  public final void schedule() {
    if (scheduled) return;
    scheduled = true;
    queueHandler.post(this::drainQueue);
  }

  public final void drainQueue() {
    // Deliver a bounded batch per pass, then re-post if more are waiting.
    int maxPerFlush = 50;
    int count = 0;

    NotifyResp<?> resp;
    // With maxPerFlush 50 and 120 queued messages, the first pass delivers 50 and re-posts itself,
    // the second delivers 50, and the third delivers 20 and clears scheduled. A message whose type
    // has no listeners is still consumed and counts toward the batch.
    while (count < maxPerFlush && (resp = queue.poll()) != null) {
      final NotifyResp<?> item = resp;
      // Listeners are looked up at drain time, not at onNext time, so a listener added after
      // onNext but before the drain still gets the message.
      List<NotifyInterface> subs = listeners.get(item.notifyType);
      if (subs != null && !subs.isEmpty()) {
        mainHandler.post(() -> {
          for (NotifyInterface s : subs) {
            s.message(item);
          }
        });
      }
      count++;
    }

    if (!queue.isEmpty()) {
      queueHandler.post(this::drainQueue);
    } else {
      scheduled = false;
      // An onNext between the check above and the reset found a drain still pending: drain it.
      if (!queue.isEmpty()) schedule();
    }
  }
}
