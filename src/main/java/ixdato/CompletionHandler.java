package ixdato;

/**
 * JS callback interface
 *
 * @param <T> Type to pass to the callback function. If you don't need any type
 * please use {@link CompletionHandler#complete()}.
 */
public interface CompletionHandler<T> {
    /**
     * set return data and run js callback
     *
     * @param retValue data, Type of object or primitive type, See {@link CompletionHandler}
     */
    void complete(T retValue);

    /**
     * complete the callback without a return value
     */
    void complete();

    /**
     * set progress data and run js callback
     *
     * @param progressValue data, Type of object or primitive type, See {@link CompletionHandler}
     */
    void setProgressData(T progressValue);
}
