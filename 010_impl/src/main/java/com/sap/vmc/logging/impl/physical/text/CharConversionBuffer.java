package com.sap.vmc.logging.impl.physical.text;

import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Date;

import sun.io.CharToByteConverter;
import sun.io.ConversionBufferFullException;
import sun.io.MalformedInputException;
import sun.io.UnknownCharacterException;

/**
 * A buffer for constructing the formatted line of a log or trace message to be written to a
 * textual destination. The characters in the buffer are converted to bytes.
 * <strong> This class is not thread safe. </strong> It is not intended to be used by more than
 * one thread at a time.
 */
public class CharConversionBuffer implements ResourceKeys
{
    /** The default size of the internal buffers in terms of characters. */
    public static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * This buffer's default encoding name.
     */
    public static final String DEFAULT_ENCODING = CharToByteConverter.getDefault().getCharacterEncoding();

    /**
     * The default substitute character for characters that cannot be converted in the target
     * encoding.
     */
    public static final char DEFAULT_UNKNOWN_SUBSTITUTE_CHARACTER = '?';

    /**
     * A multiplier specifying how much more chars should be managed in comparison to the used
     * string buffer.
     */
    private static final int CHAR_BUFFER_SIZE_MULTIPLIER = 2;

    /**
     * The converter used by this instance.
     */
    private CharToByteConverter converter;

    /**
     * The buffer for message text.
     * @see #getStringBuffer()
     * @see #getPrintWriter()
     */
    private StringBuffer stringBuffer;

    /**
     * The stringWriter being set as the print writer's destination.
     */
    private StringWriter stringWriter;

    /**
     * The print writer used for building exception traces.
     * 
     * @see #getPrintWriter()
     */
    private PrintWriter printWriter;

    /**
     * This buffer's internal character buffer here for convenience only,
     * in order to prevent from requesting buffer per convert call.
     */
    private char[] charBuffer;

    /**
     * The internal byte buffer.
     */
    private byte[] byteBuffer;

    /**
     * Length of the bytes resulting from last conversion.
     * 
     * @see #getConversionResultLength()
     * @see #convert(String)
     */
    private int convLength;

    /**
     * The formatter reused for formatting the message.
     */
    private MessageFormat formatter;

    /**
     * The reused field position.
     */
    private FieldPosition fieldPosition;

    /**
     * This buffer is used to store the string representations of object arguments.
     */
    private String[] formattedObjects;

   
    /**
     * Constructor using the default encoding and other default values.
     * 
     * @see #DEFAULT_BUFFER_SIZE
     * @see #DEFAULT_ENCODING
     * @see #DEFAULT_UNKNOWN_SUBSTITUTE_CHARACTER
     */
    public CharConversionBuffer()
    {
        try
        {
            // The default encoding comes from the platform converter, so a failure here is only
            // printed; the instance then lacks its buffers and converter.
            initialize(DEFAULT_ENCODING, DEFAULT_BUFFER_SIZE, DEFAULT_UNKNOWN_SUBSTITUTE_CHARACTER);
        }
        catch (UnsupportedEncodingException uex)
        {
            uex.printStackTrace();
        }
    }
   
    /**
     * Constructor taking the encoding name to be used.
     * 
     * @param encodingName the name of the encoding that this instance should use
     * @throws UnsupportedEncodingException if the specified encoding is not supported
     * @see #CharConversionBuffer(String, int, char)
     */
    public CharConversionBuffer(String encodingName) throws UnsupportedEncodingException
    {
        initialize(encodingName, DEFAULT_BUFFER_SIZE, DEFAULT_UNKNOWN_SUBSTITUTE_CHARACTER);
    }
   
    /**
     * Constructor taking the encoding name to be used, the initial buffer size in chars and the
     * substitute character for characters that cannot be converted by the specified encoding.
     * 
     * @param encodingName - the name of the encoding that this instance should use
     * @param initialBufferSize - the initial size in chars of the internal buffers
     * @param unknownSubstituteCharacter - the character used for substituting characters that
     *            cannot be converted by the specified encoding
     * @throws UnsupportedEncodingException - if the specified encoding is not supported
     */
    public CharConversionBuffer(String encodingName, int initialBufferSize, char unknownSubstituteCharacter)
            throws UnsupportedEncodingException
    {
        initialize(encodingName, initialBufferSize, unknownSubstituteCharacter);
    }

    /**
     * Return the buffer for message text.
     * 
     * @return the string buffer
     * @see StringBuffer
     */
    public StringBuffer getStringBuffer()
    {
        return stringBuffer;
    }

    /**
     * Returns the print writer used for conversion in the situation that a trace or a message
     * with a throwable shall be converted. The text constructed by this writer may contain line
     * separator strings. These are converted by {@link #convert(String)} using the given line
     * terminator.
     * 
     * @return the print writer
     * @see #convert(String)
     * @see #toString()
     */
    public PrintWriter getPrintWriter()
    {
       
        return printWriter;
    }

    /**
     * Converts the characters in the buffer to bytes using the encoding of this buffer.
     * Characters that cannot be converted are replaced with the substitution character.
     * 
     * @param lineTerminator - the string to use as line terminator
     * @return the length of bytes resulting from the convert operation
     * @throws ConversionException - if the conversion fails due to an internal problem
     * @see #getStringBuffer()
     * @see #getPrintWriter()
     * @see #getUsedEncodingName()
     * @see #getConversionResultLength()
     * @see #reset()
     */
    public int convert(String lineTerminator)
            throws ConversionException
    {
        convLength = 0; // response length

        // An empty buffer returns 0 without touching the converter, so the byte buffer keeps its
        // old bytes but the result length reads 0.
        if (0 == stringBuffer.length()){ 
            return 0;

        }
        // The char buffer must stay at twice the string buffer capacity, because line terminator
        // expansion can grow the text; e.g. capacity 1024 needs 2048 chars.
        if (stringBuffer.capacity() * CHAR_BUFFER_SIZE_MULTIPLIER > charBuffer.length)
        {
            installNewInternalBuffers(stringBuffer.capacity());
        }

        // The converter is reset so no state from a previous conversion carries into this one.
        converter.reset();

        int length = 0;
        // if line terminator is set, transfer the string buffer to the char buffer,
        // replacing CR, LF or CR/LF with the line terminator
        if (0 < lineTerminator.length())
        {
            // An empty terminator copies the text unchanged; any other terminator replaces CR, LF,
            // CR/LF and LF/CR with it.
            length = transferAndConvertCRLF(charBuffer, stringBuffer, lineTerminator);
        }
        else
        {
            length = stringBuffer.length();
            stringBuffer.getChars(0, length, charBuffer, 0);
        }

        Exception ex = null;
        try
        {
            // Convert the content of the charBuffer and if there are some bytes left over flush
            // them from the converter
            convLength = converter.convert(charBuffer, 0, length, byteBuffer, 0, byteBuffer.length);

            // Bytes still held by the converter are written after those from convert, starting at
            // its next byte index.
            convLength += converter.flush(byteBuffer, converter.nextByteIndex(), byteBuffer.length);

        }

        catch (MalformedInputException mex)
        {
            ex = mex;
        }
        catch (UnknownCharacterException uex)
        {
            ex = uex;
        }
        catch (ConversionBufferFullException fex)
        {
            ex = fex;
        }
        if (ex != null)
        {
            // On any conversion failure the result length is set to 0 so callers never read a
            // partial result.
            convLength = 0; // response length
            throw new ConversionException("EX01", ex);
        }
        return convLength;
    }

    /**
     * Return the length of the conversion result by the previously executed
     * operation.
     * 
     * @return the length of the conversion result
     */
    public int getConversionResultLength()
    {
        return convLength;
    }

    /**
     * Return the result build by executing the <code>convert()</code> method.
     * <br>
     * <br>
     * <b>Note:</b>
     * <br>
     * the response bytes in the wrapped byte buffer are being
     * overwritten after each invocation of the <code>convert()</code> method
     * 
     * @return the conversion result
     * @see #getConversionResultLength()
     */
    public byte[] getConversionResult()
    {
        return byteBuffer;
    }

    /**
     * Clears the string buffer, so that the next text can be used.
     */
    public void reset()
    {
        // Clearing the shared string buffer also clears the text written through the print writer,
        // because both use the same buffer.
        stringBuffer.delete(0, stringBuffer.length());
        convLength = 0;
    }

    /**
     * Return the name of the encoding actually used.
     * 
     * @return the name of the encoding actually used
     */
    public String getUsedEncodingName()
    {
        return converter.getCharacterEncoding();
    }

    /**
     * Appends the given message to the string buffer. If the message is null, a
     * substitute character followed by the arguments is appended instead.
     * 
     * @param msg the message text
     * @param args the message arguments
     */
    public void formatAndAppendMessage(String msg, Object[] args)
    {
        
        // A null message appends a question mark and the arguments; a non-null message is appended
        // as is and its arguments are not used.
        if (msg == null)
        {
            stringBuffer.append('?');
            appendArgs(stringBuffer, args); 
        }
        else
        {
            stringBuffer.append(msg);
        }
    }

    /**
     * Returns the reused field position.
     * 
     * @return the reused field position
     */
    public FieldPosition getFieldPosition()
    {
        return fieldPosition;
    }

    /**
     * Get the content of this buffer as string.
     * 
     * @return the content of this buffer as string
     */
    public String toString()
    {
        char[] ca = new char[stringBuffer.length()];
        stringBuffer.getChars(0, stringBuffer.length(), ca, 0);
        return new String(ca);
    }

    /**
     * Installs new internal buffers, byte buffer, char buffer (temporary for conversion), string
     * buffer and print writer, if their length does not suffice for the given size. Buffers
     * that are already large enough are reused.
     * 
     * <strong>Note: The byte buffer is sized as the char buffer length times the maximum number
     * of bytes per char of the converter.</strong> This is to make sure that enough bytes are
     * available for converting the characters.
     * 
     * @param size
     */
    private void installNewInternalBuffers(int size)
    {

        if (stringBuffer == null)
        {
            // first time initialization
            stringWriter = new StringWriter(size);
            // The string buffer is the string writer's own buffer, so text printed through the
            // print writer lands in the same buffer that convert reads.
            stringBuffer = stringWriter.getBuffer();
            printWriter = new PrintWriter(stringWriter);

        }
        else if (stringBuffer.capacity() < size)
        {
            stringBuffer.ensureCapacity(size);
        }
        if ((charBuffer == null) || (charBuffer.length < CHAR_BUFFER_SIZE_MULTIPLIER * size)){
            // Example: size 1024 gives a char buffer of 2048 chars.
            charBuffer = new char[CHAR_BUFFER_SIZE_MULTIPLIER * size];
        }    

        // The byte buffer is sized for the worst case so convert cannot run out of room; e.g. 2048
        // chars at 3 bytes per char gives 6144 bytes.
        int bbSize = charBuffer.length * converter.getMaxBytesPerChar();
        if ((byteBuffer == null) || (byteBuffer.length < bbSize))
        {
            byteBuffer = new byte[bbSize];
            convLength = 0;
        }
    }

    private void initialize(String encodingName, int initialBufferSize, char unknownSubstituteCharacter)
            throws UnsupportedEncodingException
    {
        // install defaults and internal buffers
        converter = CharToByteConverter.getConverter(encodingName);
        try
        {
            // The substitute character is encoded in the target encoding first; if it cannot be
            // encoded the encoding is reported as unsupported.
            converter.setSubstitutionBytes(converter.convertAll(new char[] { unknownSubstituteCharacter }));
        }
        catch (MalformedInputException mex)
        {
            throw new UnsupportedEncodingException("Cannot encode substitute character '" + unknownSubstituteCharacter + "'");
        }
        // With substitution on, unconvertible characters become the substitute bytes instead of
        // failing the conversion.
        converter.setSubstitutionMode(true);
        formatter = new MessageFormat(""); // leave locale to default
        installNewInternalBuffers(initialBufferSize);
        fieldPosition = new FieldPosition(1);
        
        
        // At most ten arguments are formatted; formatArgs clears exactly indexes 0 to 9, so this
        // size must stay 10.
        formattedObjects = new String[10];
    }

    /**
     * Appends the given arguments to the given string buffer, separated by commas.
     * Trailing null arguments are omitted.
     * 
     * @param sb
     * @param args
     */
    private void appendArgs(StringBuffer sb, Object[] args)
    {
        if (args != null)
        {
            int length = args.length;
            // Arguments beyond the tenth are dropped.
            if (length > formattedObjects.length)
            {
                length = formattedObjects.length;
            }
            // Trailing null arguments are dropped, so nothing at all is appended when every
            // argument is null.
            while (length > 0 && args[length - 1] == null)
            {
                --length;
            }
            if (length > 0)
            {
                sb.append(" : ");
                formatArgs(args, formattedObjects);
                for (int i = 0; i < length; i++)
                {
                    if (i > 0)
                    {
                        sb.append(',');
                    }
                    sb.append(formattedObjects[i] == null ? "null" : formattedObjects[i]);
                }
            }
        }
    }

    /**
     * Fills the given string array with the string arguments built from the object using
     * <code>formatArg(..)</code> with the same index.
     * 
     * @param oargs - array of objects to be formatted
     * @param sargs - array to be filled with the associated string arguments
     * @return the filled string array <code>sargs</code>
     */
    private static String[] formatArgs(Object[] oargs, String[] sargs)
    {
        sargs[9] = null;
        sargs[8] = null;
        sargs[7] = null;
        sargs[6] = null;
        sargs[5] = null;
        sargs[4] = null;
        sargs[3] = null;
        sargs[2] = null;
        sargs[1] = null;
        sargs[0] = null;

        for (int i = 0; i < oargs.length && i < sargs.length; i++)
        {
            sargs[i] = formatArg(oargs[i]);
        }
        return sargs;
    }

    /**
     * Returns a string resulting from converting an argument in the way it is done by
     * {@link MessageFormat#format(java.lang.Object[])}.
     * 
     * @param arg
     * @return the string representation of the argument
     */
    private static String formatArg(Object arg)
    {
        String result = null;
        if (arg == null)
        {
            result = "null";
        }

        else if (arg.getClass() == Date.class)
        {
            result = Utility.formatDate((Date) arg); // use VMC local date format
        }
        else
        {
            result = arg.toString();
        }
        return result;
    }

    /**
     * Get all characters out of the string buffer, condense the line delimiters CR, LF and
     * CR/LF or LF/CR and replace each of them with the line separator string.
     * 
     * @param cb - the buffer that receives the converted characters
     * @param sb - the string buffer supplying the characters to be transferred to the character
     *            buffer
     * @param lineTerminator - the string to be used as line separator
     * @return the number of characters written to the character buffer
     */
    private static int transferAndConvertCRLF(char[] cb, StringBuffer sb, String lineTerminator)
    {
        final int length = sb.length();
        final int lt_length = lineTerminator.length();

        char c;
        int i = 0; // index for string buffer
        int j = 0; // index for char buffer
        // Copying stops once the char buffer is full, so overlong text is silently truncated.
        while (i < length && j < cb.length)
        {
            c = sb.charAt(i);
            if (c == '\n')
            { // Line feed \n

                // check if we have a lf cr sequence
                if (i + 1 < length && sb.charAt(i + 1) == '\r')
                {
                    i++; // skip the \r part of the line terminator
                }

                // place the line separator string in the char buffer
                for (int k = 0; k < lt_length && j + lt_length < cb.length; k++, j++)
                {
                    cb[j] = lineTerminator.charAt(k);
                }
            }
            else if (c == '\r')
            { // carriage return \r

                // check if we have a cr lf (windows linefeed)
                if (i + 1 < length && sb.charAt(i + 1) == '\n')
                {
                    i++; // skip the \n part of the line terminator
                }

                // place the line separator string in the char buffer
                for (int k = 0; k < lt_length && j + lt_length < cb.length; k++, j++)
                {
                    cb[j] = lineTerminator.charAt(k);
                }
            }
            else
            {
                cb[j++] = c;
            }

            i++; // increase string buffer index
        }

        // The result counts chars written, which can differ from the string buffer length when
        // terminators are replaced.
        return j;
    }
}
