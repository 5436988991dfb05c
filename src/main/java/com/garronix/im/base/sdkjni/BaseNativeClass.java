/*
 * Exposes the public methods of a given class to React Native by name. Construction reflects over
 * the class and wraps each method in a NativeMethod keyed by its name. invoke looks up that name,
 * converts each bridge array element to the Java type of the parameter at the same position, and
 * calls the method with no receiver. A parameter of type IRequestCallback is not read from the
 * array; it is filled with a callback that resolves the promise with result, errCode and errMsg.
 */
package com.garronix.im.base.sdkjni;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.evsafen.sdk.utils.HandlerProvider;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * T only types the reflected Class. No instance of T is ever created, since every call passes null
 * as the receiver.
 */
public class BaseNativeClass<T> implements NativeClass {

    private static final String TAG = "BaseNativeClass";

    private Class<T> mTClass;

    private Map<String, NativeMethod> mMethodMap = new HashMap<>();

    public static <T> BaseNativeClass<T> of(Class<T> tClass) {
        return new BaseNativeClass<T>(tClass);
    }

    private BaseNativeClass(Class<T> tClass) {
        this.mTClass = tClass;
        init();
    }

    @Override
    public void init() {
        // getMethods returns every public method, inherited ones included, such as those of
        // Object, so names like toString and wait also get entries.
        Method[] methods = mTClass.getMethods();
        for (Method method : methods) {
            NativeMethod nativeMethod = new NativeMethod(method);
            // A name seen twice, whether an overload or one of the three forms of wait, is only
            // logged; the put below then replaces the earlier entry, so one method per name
            // survives.
            if (mMethodMap.containsKey(nativeMethod.getSign())) {
                Log.d(TAG, "已经存在该方法:"+nativeMethod.getSign());
            }
            mMethodMap.put(nativeMethod.getSign(), nativeMethod);
        }
    }

    @Override
    public void invoke(String sign, ReadableArray args, Promise promise) {
        NativeMethod nativeMethod = mMethodMap.get(sign);
        if (nativeMethod==null){
            throw new RuntimeException(String.format("sign:%s 找不到对应的方法", sign));
        }
        nativeMethod.invoke(args, promise);
    }

    public Set<String> getAllMethodSign(){
        // Returns the map's live key view rather than a copy, so removing a key from it removes
        // that method from the map.
        return mMethodMap.keySet();
    }

    interface BaseNativeMethod{

        String getSign();

        void invoke(ReadableArray readableArray, final Promise promise);

    }

    class NativeMethod implements BaseNativeMethod{


        private Method mMethod;

        private BaseArgumentExtractor[] mBaseArgumentExtractors;

        /**
         * One argument array per method, sized to the parameter count and refilled on every
         * invoke.
         */
        private Object[] mArguments;

        public NativeMethod(Method method){
            this.mMethod = method;
            mBaseArgumentExtractors = buildArgumentExtractors(method.getParameterTypes());
        }

        private BaseArgumentExtractor[] buildArgumentExtractors(Class<?>[] parameterTypes) {

            mArguments = new Object[parameterTypes.length];
            BaseArgumentExtractor[] baseArgumentExtractors = new BaseArgumentExtractor[parameterTypes.length];
            for (int i = 0, size = parameterTypes.length; i < size; i++) {
                Class<?> parameterType = parameterTypes[i];
                // Picks an extractor by declared type, treating primitive and boxed forms alike.
                // String and IRequestCallback must match exactly, and any other type gets no
                // extractor, which leaves that slot null.
                if (parameterType == Boolean.class || parameterType == boolean.class){
                    baseArgumentExtractors[i] = ARGUMENT_EXTRACTOR_BOOLEAN;
                } else if (parameterType == Integer.class || parameterType == int.class){
                    baseArgumentExtractors[i] = ARGUMENT_EXTRACTOR_INTEGER;
                } else if (parameterType == Double.class || parameterType == double.class){
                    baseArgumentExtractors[i] = ARGUMENT_EXTRACTOR_DOUBLE;
                } else if (parameterType == Float.class || parameterType == float.class){
                    baseArgumentExtractors[i] = ARGUMENT_EXTRACTOR_FLOAT;
                } else if (parameterType == String.class){
                    baseArgumentExtractors[i] = ARGUMENT_EXTRACTOR_STRING;
                } else if (parameterType == IRequestCallback.class) {
                    baseArgumentExtractors[i] = ARGUMENT_EXTRACTOR_CALLBACK;
                }
            }

            return baseArgumentExtractors;

        }

        @Override
        public void invoke(ReadableArray readableArray, final Promise promise) {
            for (int i = 0; i < mBaseArgumentExtractors.length; i++) {
                BaseArgumentExtractor argumentExtractor = mBaseArgumentExtractors[i];
                // The callback extractor serves only as a marker compared by identity. Its slot is
                // never read from the array; it gets a fresh callback bound to this call's
                // promise.
                if (argumentExtractor == ARGUMENT_EXTRACTOR_CALLBACK) {

                    mArguments[i] = new IRequestCallback() {

                        @Override
                        public void handleCallback(final String result, final int errCode, final String errMsg) {
                            Log.d(TAG, String.format("method:%s  ===  result:%s  ===   errCode:%s  ===  %s",
                                    getSign(), result, String.valueOf(errCode), errMsg));
                            // The raw reply is logged first. The promise is then resolved through
                            // HandlerProvider's main handler with a map of result, errCode and
                            // errMsg, and a non-zero errCode still resolves rather than rejects.
                            HandlerProvider.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    WritableMap map = Arguments.createMap();
                                    map.putString("result", result);
                                    map.putInt("errCode", errCode);
                                    map.putString("errMsg", errMsg);
                                    promise.resolve(map);
                                }
                            });
                        }
                    };
                }
                else {
                    // Element i feeds parameter i, and the callback's index is never read, so an
                    // argument after a callback parameter must still sit at its own parameter
                    // index.
                    Object argument = argumentExtractor.extractArgument(mMethod, readableArray, i);
                    mArguments[i] = argument;
                }
            }

            try {
                // The receiver is null, so only static methods succeed. An instance method, a
                // wrong argument type or an exception thrown by the target lands in the catch,
                // which logs it and resolves the promise with null instead of rejecting.
                mMethod.invoke(null, (Object[]) mArguments);
            } catch (Exception e) {
                Log.d(TAG, String.format("方法:%s  error:%s", mMethod.getName(), e.toString()));
                promise.resolve(null);
            }
        }

        @Override
        public String getSign() {
            return mMethod.getName();
        }
    }

    private static final BaseArgumentExtractor<Boolean> ARGUMENT_EXTRACTOR_BOOLEAN = new BaseArgumentExtractor<Boolean>() {

        @Override
        public Boolean extractArgument(Method method, ReadableArray readableArray, int index) {
            return readableArray.getBoolean(index);
        }
    };




    private static final BaseArgumentExtractor<Double> ARGUMENT_EXTRACTOR_DOUBLE = new BaseArgumentExtractor<Double>() {

        @Override
        public Double extractArgument(Method method, ReadableArray readableArray, int index) {
            return readableArray.getDouble(index);
        }
    };

    private static final BaseArgumentExtractor<Float> ARGUMENT_EXTRACTOR_FLOAT = new BaseArgumentExtractor<Float>() {

        @Override
        public Float extractArgument(Method method, ReadableArray readableArray, int index) {
            // The double is narrowed to float, so 0.1 becomes the nearest float,
            // 0.10000000149011612 when widened back.
            return (float) readableArray.getDouble(index);
        }
    };


    private static final BaseArgumentExtractor<Integer> ARGUMENT_EXTRACTOR_INTEGER = new BaseArgumentExtractor<Integer>() {

        @Override
        public Integer extractArgument(Method method, ReadableArray readableArray, int index) {
            return readableArray.getInt(index);
        }
    };


    private static final BaseArgumentExtractor<String> ARGUMENT_EXTRACTOR_STRING = new BaseArgumentExtractor<String>() {

        @Override
        public String extractArgument(Method method, ReadableArray readableArray, int index) {
            return readableArray.getString(index);
        }
    };


    /**
     * Its value is never used: invoke checks for this instance by identity and builds the callback
     * itself, so the null it returns is never read.
     */
    private static final BaseArgumentExtractor<Callback> ARGUMENT_EXTRACTOR_CALLBACK = new BaseArgumentExtractor<Callback>() {

        @Override
        public Callback extractArgument(Method method, ReadableArray readableArray, int index) {
            return null;
        }
    };

    private static abstract class BaseArgumentExtractor<T> {

        public abstract T extractArgument(Method method, ReadableArray readableArray, int index);
    }

}
