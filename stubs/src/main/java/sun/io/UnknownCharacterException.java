// Stand-in for an error of the JDK's former char-to-byte converters (sun.io, gone from the JDK); see
// CharToByteConverter.
package sun.io;

import java.io.CharConversionException;

/**
 * The input holds a character that the encoding cannot represent.
 */
public class UnknownCharacterException extends CharConversionException {

    public UnknownCharacterException(String message) {
        super(message);
    }
}
