// Stand-in for an error of the JDK's former char-to-byte converters (sun.io, gone from the JDK); see
// CharToByteConverter.
package sun.io;

import java.io.CharConversionException;

/**
 * The input holds a character sequence that is not well formed (e.g. a lone surrogate).
 */
public class MalformedInputException extends CharConversionException {

    public MalformedInputException(String message) {
        super(message);
    }
}
