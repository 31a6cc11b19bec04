// Stand-in for the host platform's ORMDesignException: a fault in how an entity is designed.
package kd.bos.dataentity.exception;

public class ORMDesignException extends RuntimeException {
    public ORMDesignException(String code, String message) {
        super(message);
    }
}
