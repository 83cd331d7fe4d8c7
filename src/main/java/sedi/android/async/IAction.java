/*
 * A callback taking one value; OrderManager delivers completions through it.
 */
package sedi.android.async;

public interface IAction<T> {
    void action(T t);
}
