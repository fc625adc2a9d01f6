/*
 * Runs the advice for @Permission methods and routes the outcome back to the annotated object.
 * aProceedingJoinPoint looks up a Context for the target and proceeds at once when every
 * permission is already held. Otherwise it adds a headless RequestFragment to the activity; the
 * fragment asks the system, removes itself and hands a single granted flag to a callback. That
 * callback either proceeds with the join point or reflectively calls the target's
 * @PermissionDenied or matching @PermissionCancel methods. The method body therefore runs later,
 * after the user answers.
 */
package com.garralin.cloudquery_cqhxjs.permission.aspect;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_cqhxjs.permission.util.PermissionUtils;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 执行带 @Permission 的方法：已有权限则执行方法体，否则先申请，同意后执行；
 * 拒绝时调用目标对象上 rquestCode 相同的 @PermissionCancel 方法，拒绝且不再询问时调用 @PermissionDenied 方法。
 * 织入后的代码直接调用本类（见各处 AdviceClosure），无需编译期织入。
 */
public class PermissionAspect {

    private static final String FRAGMENT_TAG = "permission_aspect_fragment";
    private static PermissionAspect instance;

    /**
     * Lazily built single instance; synchronized so two first calls cannot build two.
     */
    public static synchronized PermissionAspect aspectOf() {
        if (instance == null) {
            instance = new PermissionAspect();
        }
        return instance;
    }

    public static boolean hasAspect() {
        return true;
    }

    public void aroundPermission(ProceedingJoinPoint joinPoint, Permission permission) {
        aProceedingJoinPoint(joinPoint, permission);
    }

    public void aProceedingJoinPoint(final ProceedingJoinPoint joinPoint, final Permission permission) {
        final Object target = joinPoint.getThis();
        Context context = getContext(target);
        // Without a Context nothing can be checked or asked, so the method simply runs, just as it
        // does when every permission is already held.
        if (context == null || PermissionUtils.hasSelfPermissions(context, permission.value())) {
            proceed(joinPoint);
            return;
        }
        final Activity activity = getActivity(context);
        // A request needs a live activity to host the fragment; without one the outcome is handled
        // as a cancel for this request code.
        if (activity == null || activity.isFinishing()) {
            invokeAnnotated(target, PermissionCancel.class, permission.requestCode());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = new RequestCallback() {
            @Override
            public void onResult(boolean granted) {
                // Granted means every permission was granted. A refusal where no permission would
                // show a rationale goes to @PermissionDenied, and any other refusal goes to
                // @PermissionCancel.
                if (granted) {
                    proceed(joinPoint);
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, permission.value())) {
                    invokeAnnotated(target, PermissionDenied.class, permission.requestCode());
                } else {
                    invokeAnnotated(target, PermissionCancel.class, permission.requestCode());
                }
            }
        };
        fragment.permissions = permission.value();
        fragment.requestCode = permission.requestCode();
        FragmentManager fm = activity.getFragmentManager();
        // The tag carries the request code, so code 5 gives permission_aspect_fragment5.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG + permission.requestCode()).commitAllowingStateLoss();
    }

    /**
     * Rethrows runtime exceptions unchanged and wraps checked throwables, since the callback
     * cannot declare them.
     */
    private static void proceed(ProceedingJoinPoint joinPoint) {
        try {
            joinPoint.proceed();
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * 调用目标对象上带注解的无参方法；PermissionCancel 只调用 rquestCode 相同的
     */
    private static void invokeAnnotated(Object target, Class<? extends java.lang.annotation.Annotation> annotation, int requestCode) {
        if (target == null) {
            return;
        }
        // Walks the class and its superclasses up to Object, so annotated methods in a base class
        // are found too. Every matching method is invoked, so several matches all run.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(annotation) || method.getParameterTypes().length != 0) {
                    continue;
                }
                if (annotation == PermissionCancel.class
                        && method.getAnnotation(PermissionCancel.class).rquestCode() != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 目标对象的 Context：本身是 Context，support Fragment 的 getActivity()，或界面管理类的 mContext 字段
     */
    private static Context getContext(Object target) {
        if (target instanceof Context) {
            return (Context) target;
        }
        if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getActivity();
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        }
        // Tries the fields mContext, context and m_Activity on each class level in turn and
        // returns the first one that holds a Context; missing fields are skipped. A null target
        // skips the loop and yields null.
        for (Class<?> cls = target == null ? null : target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (String name : new String[]{"mContext", "context", "m_Activity"}) {
                try {
                    Field field = cls.getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value instanceof Context) {
                        return (Context) value;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; an application context or any
        // context that is not a wrapper ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    interface RequestCallback {
        void onResult(boolean granted);
    }

    /**
     * 无界面的 Fragment，代为申请权限并接收结果
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        int requestCode;
        RequestCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These fields are plain members, not saved in arguments, so a fragment rebuilt by the
            // framework has none of them and just removes itself.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Only the low eight bits of the code are sent, so 300 becomes 44; the result reaches
            // the aspect through the callback, not through this code.
            requestPermissions(permissions, requestCode & 0xff);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            // An empty result array, as when the request is interrupted, counts as not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // Removal comes before the callback, so the fragment is already gone even if the
            // callback throws.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.onResult(granted);
            }
        }
    }
}
