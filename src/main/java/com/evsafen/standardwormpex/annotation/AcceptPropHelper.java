/*
 * Reaches a generated class by name through reflection: assign calls its static no-arg method and
 * assignSp writes its static sOverrideSp field. A missing class becomes a RuntimeException asking
 * for the plugin to be applied; other reflection failures are wrapped with the cause kept. The
 * application calls assignSp before assign.
 */
package com.evsafen.standardwormpex.annotation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AcceptPropHelper {

    public static final String ASSIGN_ACCEPT_PROP_PATH =
            "com.evsafen.standardwormpex.generated.AssignAcceptProp";

    public static final String METHOD_NAME = "assign";

    /**
     * Runs the generated static no-arg assign(). If the class is missing, the standardEvsafen
     * plugin was not applied.
     */
    public static void assign() {
        try {
            Class<?> cls = Class.forName(ASSIGN_ACCEPT_PROP_PATH);
            Method method = cls.getMethod(METHOD_NAME);
            // Null receiver because the method is static; any exception it throws arrives as
            // InvocationTargetException and is rethrown wrapped.
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("请确定应用了standardWormpex插件！");
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("代码逻辑错误", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("代码逻辑错误", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("代码逻辑错误", e);
        }
    }

    public static void assignSp(Object sp) {
        try {
            Class<?> cls = Class.forName(ASSIGN_ACCEPT_PROP_PATH);
            // getDeclaredField with setAccessible reaches the field even when private; if it is
            // absent, the exception asks for the build plugin to be upgraded.
            Field field = cls.getDeclaredField("sOverrideSp");
            field.setAccessible(true);
            field.set(null, sp);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("请确定应用了standardWormpex插件！");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("代码逻辑错误", e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("com.evsafen.standardwormpex:build-gradle升级到最新", e);
        }
    }

}
