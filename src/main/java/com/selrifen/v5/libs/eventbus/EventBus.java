/*
 * Keeps a flat list of subscriptions, one per annotated one-parameter method found on a registered
 * object and its superclasses, and matches each posted event against that list. post copies the
 * matches while holding the lock and calls them after releasing it. It calls them directly when
 * already on the main thread and otherwise through a main-looper Handler. register, unregister and
 * the matching all synchronize on the bus, so they may be called from any thread.
 */
package com.selrifen.v5.libs.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers posted events to the @Subscriber methods of registered objects whose tag equals the
 * post's tag and whose parameter type accepts the event (primitive parameters take their boxed
 * type). Delivery runs on the main thread, in registration order. Receivers are held weakly, so
 * a screen that never unregisters can still be collected.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus defaultInstance = new EventBus();
    /**
     * Used by accepts: a primitive parameter cannot be checked with isInstance, so its wrapper
     * class is checked instead, and an int parameter accepts an Integer event.
     */
    private static final Map<Class<?>, Class<?>> BOXED = new HashMap<>();

    static {
        BOXED.put(boolean.class, Boolean.class);
        BOXED.put(byte.class, Byte.class);
        BOXED.put(char.class, Character.class);
        BOXED.put(short.class, Short.class);
        BOXED.put(int.class, Integer.class);
        BOXED.put(long.class, Long.class);
        BOXED.put(float.class, Float.class);
        BOXED.put(double.class, Double.class);
    }

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * Registering an object that is already registered changes nothing.
     */
    public synchronized void register(Object receiver) {
        for (Subscription s : subscriptions) {
            // Compared by identity against subscriptions already found, so a second register of
            // the same object adds no duplicates.
            if (s.receiver.get() == receiver) return;
        }
        // Walks up to but not including Object, so a private subscriber method declared in a
        // superclass is found too; setAccessible below lets it be invoked.
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber subscriber = method.getAnnotation(Subscriber.class);
                if (subscriber == null || method.getParameterTypes().length != 1) continue;
                method.setAccessible(true);
                subscriptions.add(new Subscription(receiver, method, subscriber.tag()));
            }
        }
    }

    public synchronized void unregister(Object receiver) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            Object r = subscriptions.get(i).receiver.get();
            // Also drops subscriptions whose receiver has been collected, which register never
            // does.
            if (r == null || r == receiver) subscriptions.remove(i);
        }
    }

    public void post(final Object event, String tag) {
        List<Subscription> matches = new ArrayList<>();
        // Matching works on a copy taken under the lock, so a subscriber may register or
        // unregister during delivery without a concurrent-modification error. A null tag matches
        // nothing, since annotation tags are never null.
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.accepts(event)) matches.add(s);
            }
        }
        for (final Subscription s : matches) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                s.invoke(event);
            } else {
                // Each match is queued separately, and the main looper runs them in posting order;
                // a receiver collected before its turn is skipped in invoke.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        s.invoke(event);
                    }
                });
            }
        }
    }

    private static class Subscription {
        final WeakReference<Object> receiver;
        final Method method;
        final String tag;

        Subscription(Object receiver, Method method, String tag) {
            this.receiver = new WeakReference<>(receiver);
            this.method = method;
            this.tag = tag;
        }

        boolean accepts(Object event) {
            Class<?> type = method.getParameterTypes()[0];
            if (type.isPrimitive()) {
                return BOXED.get(type).isInstance(event);
            }
            // A null event goes to any object-typed parameter but never to a primitive one, where
            // isInstance(null) is false.
            return event == null || type.isInstance(event);
        }

        /**
         * A receiver that throws is logged, so the poster and the other receivers go on.
         */
        void invoke(Object event) {
            Object target = receiver.get();
            if (target == null) return;
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Subscriber " + method.getName() + " failed on \"" + tag + "\"", e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Subscriber " + method.getName() + " not accessible", e);
            }
        }
    }
}
