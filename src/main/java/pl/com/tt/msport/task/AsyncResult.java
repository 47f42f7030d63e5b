/*
 * Carries the outcome of an asynchronous operation as data or as an exception. isSuccess is true
 * exactly when no error has been set, whether or not the data is null.
 */
package pl.com.tt.msport.task;

/**
 * Obiekt wynikowy operacji asynchronicznych.
 */
public class AsyncResult<T> {

    /**
     * Dane do zwrócenia.
     */
    private T data;

    /**
     * Błąd zwrócony przez operację.
     */
    private Exception error;

    public AsyncResult() {}

    public T getData() {
        return data;
    }

    public void setData(final T result) {
        this.data = result;
    }

    public boolean isSuccess() {
        return (error == null);
    }

    public void setError(final Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
