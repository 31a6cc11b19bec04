// Stand-in for the host platform's RefObject: a holder that a callee fills in for its caller.
package kd.bos.dataentity;

public class RefObject<T> {
    public T argvalue;

    public RefObject(T value) {
        this.argvalue = value;
    }
}
