// Stand-in for an error of the JDK's former char-to-byte converters (sun.io, gone from the JDK); see
// CharToByteConverter.
package sun.io;

import java.io.CharConversionException;

/**
 * The output buffer is too small for the converted input.
 */
public class ConversionBufferFullException extends CharConversionException {

    public ConversionBufferFullException(String message) {
        super(message);
    }
}
