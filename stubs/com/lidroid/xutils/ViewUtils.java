/** Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): injects @ViewInject fields and @OnClick handlers of an Activity by reflection. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick oc = method.getAnnotation(OnClick.class);
                Class<?>[] types = method.getParameterTypes();
                if (oc == null || types.length != 1 || !types[0].isAssignableFrom(View.class)) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : oc.value()) {
                    View view = activity.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, activity, v));
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object target, View v) {
        try {
            method.invoke(target, v);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
