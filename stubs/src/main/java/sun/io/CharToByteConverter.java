// Stand-in for the JDK's former char-to-byte converters (sun.io, gone from the JDK): hands on to a
// java.nio.charset.CharsetEncoder.
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Converts chars to the bytes of one encoding, in pieces: convert() may keep a pending surrogate that
 * flush() writes. In substitution mode characters the encoding cannot represent become the
 * substitution bytes.
 */
public class CharToByteConverter {

    private final CharsetEncoder encoder;
    private int nextByte;

    private CharToByteConverter(Charset charset) {
        encoder = charset.newEncoder();
        setSubstitutionMode(false);
    }

    public static CharToByteConverter getDefault() {
        return new CharToByteConverter(Charset.defaultCharset());
    }

    public static CharToByteConverter getConverter(String encoding) throws UnsupportedEncodingException {
        try {
            return new CharToByteConverter(Charset.forName(encoding));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    public String getCharacterEncoding() {
        return encoder.charset().name();
    }

    public void reset() {
        encoder.reset();
        nextByte = 0;
    }

    /** The index in the output after the last byte written. */
    public int nextByteIndex() {
        return nextByte;
    }

    public int getMaxBytesPerChar() {
        return (int) Math.ceil(encoder.maxBytesPerChar());
    }

    public void setSubstitutionBytes(byte[] bytes) {
        encoder.replaceWith(bytes);
    }

    public void setSubstitutionMode(boolean on) {
        CodingErrorAction action = on ? CodingErrorAction.REPLACE : CodingErrorAction.REPORT;
        encoder.onUnmappableCharacter(action);
        encoder.onMalformedInput(CodingErrorAction.REPORT);
    }

    /** Converts in[inStart..inEnd) into out[outStart..outEnd); returns the number of bytes written. */
    public int convert(char[] in, int inStart, int inEnd, byte[] out, int outStart, int outEnd)
            throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        ByteBuffer bb = ByteBuffer.wrap(out, outStart, outEnd - outStart);
        // check() throws before nextByte moves, so after a full buffer or bad input
        // nextByteIndex() keeps the previous call's value, though bytes of this call may already
        // be in out; the JDK's sun.io converters set their indices before throwing, so callers
        // could resume.
        check(encoder.encode(CharBuffer.wrap(in, inStart, inEnd - inStart), bb, false));
        nextByte = bb.position();
        return nextByte - outStart;
    }

    /** Writes what convert() kept back and resets; returns the number of bytes written. */
    public int flush(byte[] out, int outStart, int outEnd)
            throws MalformedInputException, ConversionBufferFullException {
        ByteBuffer bb = ByteBuffer.wrap(out, outStart, outEnd - outStart);
        try {
            check(encoder.encode(CharBuffer.allocate(0), bb, true));
            check(encoder.flush(bb));
        } catch (UnknownCharacterException e) {
            throw new MalformedInputException(e.getMessage());
        }
        encoder.reset();
        nextByte = bb.position();
        return nextByte - outStart;
    }

    /** Converts all chars at once. */
    public byte[] convertAll(char[] in) throws MalformedInputException {
        try {
            ByteBuffer bb = encoder.reset().encode(CharBuffer.wrap(in));
            byte[] b = new byte[bb.remaining()];
            bb.get(b);
            return b;
        } catch (CharacterCodingException e) {
            throw new MalformedInputException(e.toString());
        } finally {
            encoder.reset();
        }
    }

    private void check(CoderResult r)
            throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        if (r.isOverflow()) {
            throw new ConversionBufferFullException("output buffer full");
        }
        if (r.isMalformed()) {
            throw new MalformedInputException("malformed input of length " + r.length());
        }
        if (r.isUnmappable()) {
            throw new UnknownCharacterException("unmappable character for " + getCharacterEncoding());
        }
    }
}
