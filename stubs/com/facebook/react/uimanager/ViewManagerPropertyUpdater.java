// Stand-in for React Native's ViewManagerPropertyUpdater: sets props on a view through the manager's
// generated ManagerClass$$PropsSetter when the class has one, else through its @ReactProp methods.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ViewManagerPropertyUpdater {

    public interface Settable {
        void getProperties(Map<String, String> props);
    }

    public interface ViewManagerSetter<T extends ViewManager, V extends View> extends Settable {
        void setProperty(T manager, V view, String name, Object value);
    }

    private static final Map<Class<?>, ViewManagerSetter<?, ?>> SETTERS = new HashMap<>();

    public static void clear() {
        synchronized (SETTERS) {
            SETTERS.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewManager, V extends View> void updateProps(T manager, V v, ReadableMap props) {
        ViewManagerSetter<T, V> setter = (ViewManagerSetter<T, V>) findManagerSetter(manager.getClass());
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            setter.setProperty(manager, v, key, rawValue(props, key));
        }
    }

    /** The value of a prop as JavaScript sent it: null, Boolean, Double, String, ReadableMap or ReadableArray. */
    public static Object rawValue(ReadableMap props, String key) {
        switch (props.getType(key)) {
            case Null:
                return null;
            case Boolean:
                return props.getBoolean(key);
            case Number:
                return props.getDouble(key);
            case String:
                return props.getString(key);
            case Map:
                return props.getMap(key);
            case Array:
                return props.getArray(key);
            default:
                return null;
        }
    }

    public static Map<String, String> getNativeProps(Class<? extends ViewManager> viewManagerTopClass) {
        Map<String, String> props = new HashMap<>();
        findManagerSetter(viewManagerTopClass).getProperties(props);
        return props;
    }

    private static ViewManagerSetter<?, ?> findManagerSetter(Class<?> managerClass) {
        synchronized (SETTERS) {
            ViewManagerSetter<?, ?> setter = SETTERS.get(managerClass);
            if (setter == null) {
                try {
                    Class<?> generated = Class.forName(managerClass.getName() + "$$PropsSetter");
                    setter = (ViewManagerSetter<?, ?>) generated.getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    setter = new AnnotatedSetter(managerClass);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to instantiate setter of " + managerClass, e);
                }
                SETTERS.put(managerClass, setter);
            }
            return setter;
        }
    }

    /** Sets props of any manager object (also of the rn30 fork) through its @ReactProp methods. */
    public static void updatePropsByAnnotation(Object manager, View view, ReadableMap props) {
        AnnotatedSetter setter;
        synchronized (SETTERS) {
            ViewManagerSetter<?, ?> found = SETTERS.get(manager.getClass());
            if (!(found instanceof AnnotatedSetter)) {
                found = new AnnotatedSetter(manager.getClass());
                SETTERS.put(manager.getClass(), found);
            }
            setter = (AnnotatedSetter) found;
        }
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            setter.set(manager, view, key, rawValue(props, key));
        }
    }

    public static Map<String, String> getNativePropsByAnnotation(Class<?> managerClass) {
        Map<String, String> props = new HashMap<>();
        new AnnotatedSetter(managerClass).getProperties(props);
        return props;
    }

    /** A setter made from the @ReactProp methods of a manager class and its superclasses. */
    private static final class AnnotatedSetter implements ViewManagerSetter<ViewManager, View> {
        private final Map<String, Method> mMethods = new HashMap<>();

        AnnotatedSetter(Class<?> managerClass) {
            for (Class<?> c = managerClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    ReactProp prop = m.getAnnotation(ReactProp.class);
                    if (prop != null && m.getParameterTypes().length == 2 && !mMethods.containsKey(prop.name())) {
                        m.setAccessible(true);
                        mMethods.put(prop.name(), m);
                    }
                }
            }
        }

        @Override
        public void setProperty(ViewManager manager, View view, String name, Object value) {
            set(manager, view, name, value);
        }

        void set(Object manager, View view, String name, Object value) {
            Method m = mMethods.get(name);
            if (m == null) {
                return;
            }
            // an overriding method of a subclass is called through the superclass's annotated one
            try {
                m.invoke(manager, view, convert(m, value, view));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException("Error while updating prop " + name, cause);
            }
        }

        private static Object convert(Method m, Object value, View view) {
            ReactProp prop = m.getAnnotation(ReactProp.class);
            Class<?> type = m.getParameterTypes()[1];
            boolean color = "Color".equals(prop.customType());
            if (type == boolean.class) {
                return value == null ? prop.defaultBoolean() : (Boolean) value;
            } else if (type == int.class) {
                if (value == null) {
                    return prop.defaultInt();
                }
                return color ? ColorPropConverter.getColor(value, view.getContext()) : ((Number) value).intValue();
            } else if (type == float.class) {
                return value == null ? prop.defaultFloat() : ((Number) value).floatValue();
            } else if (type == double.class) {
                return value == null ? prop.defaultDouble() : ((Number) value).doubleValue();
            } else if (type == Integer.class) {
                if (value == null) {
                    return null;
                }
                return color ? ColorPropConverter.getColor(value, view.getContext()) : (Integer) ((Number) value).intValue();
            } else if (type == Float.class) {
                return value == null ? null : ((Number) value).floatValue();
            } else if (type == Double.class) {
                return value == null ? null : ((Number) value).doubleValue();
            } else if (type == Dynamic.class) {
                return new DynamicFromObject(value);
            }
            return value;
        }

        @Override
        public void getProperties(Map<String, String> props) {
            for (Map.Entry<String, Method> e : mMethods.entrySet()) {
                ReactProp prop = e.getValue().getAnnotation(ReactProp.class);
                Class<?> type = e.getValue().getParameterTypes()[1];
                String name;
                if (!ReactProp.USE_DEFAULT_TYPE.equals(prop.customType())) {
                    name = prop.customType();
                } else if (type == boolean.class || type == Boolean.class) {
                    name = "boolean";
                } else if (type == String.class) {
                    name = "String";
                } else if (ReadableMap.class.isAssignableFrom(type)) {
                    name = "Map";
                } else if (ReadableArray.class.isAssignableFrom(type)) {
                    name = "Array";
                } else if (type == Dynamic.class) {
                    name = "mixed";
                } else {
                    name = "number";
                }
                props.put(e.getKey(), name);
            }
        }
    }
}
