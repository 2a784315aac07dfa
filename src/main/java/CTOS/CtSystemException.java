package CTOS;

/**
 * Thrown by CtSystem when the system service fails or reports an error; the message is the error
 * code in decimal (513 when the service could not be reached).
 */
public class CtSystemException extends Exception {
    public CtSystemException(int code) {
        super(Integer.toString(code));
    }
}
