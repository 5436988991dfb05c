package com.evsafen.standardwormpex.annotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ProvideHelper {

    /**
     * Loaded by name, like AssignAcceptProp, so this must match the generated class.
     */
    public static final String PROVIDE_METHOD_PATH = "com.evsafen.standardwormpex.generated.ProvideMethod";

    /**
     * The methods carrying the annotation, in the generated order; null when none does.
     */
    @SuppressWarnings("unchecked")
    public static List<ProvideMethodWrapper> getProvideMethod(Class<?> annotation) {
        try {
            Class<?> cls = Class.forName(PROVIDE_METHOD_PATH);
            Method method = cls.getMethod("getProvideList", Class.class);
            return (List<ProvideMethodWrapper>) method.invoke(null, annotation);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("请确定应用了standardWormpex插件！");
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException("代码逻辑错误", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("代码逻辑错误", e.getCause());
        }
    }
}
