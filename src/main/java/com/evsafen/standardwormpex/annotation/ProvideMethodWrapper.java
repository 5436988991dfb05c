package com.evsafen.standardwormpex.annotation;

/**
 * One annotated method as listed by the generated ProvideMethod; invoke calls it with the values.
 */
public interface ProvideMethodWrapper<T> {
    T invoke(Object... values);
}
