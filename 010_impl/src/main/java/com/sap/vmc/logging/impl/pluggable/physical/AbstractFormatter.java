package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.config.FormatterConfiguration;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.util.Utility;

/**
 * Abstract class, implementing the {@link Formatter} interface with functions
 * shared by the concrete formatters.
 */
public abstract class AbstractFormatter
    implements
      Formatter
{

    /**
     * The string used to separate lines in log messages. It is normally the
     * system dependend "line.separator" property.
     */
    protected String lineSeparator;

    /**
     * String used to mark line wrapping in log messages.
     */
    protected String lineWrapSeparator;

    /**
     * Length of the {@link #lineWrapSeparator lineWrapSeparator} string.
     */
    protected int wrapSepLength;

    /**
     * Length of a text line in the output file. A value of zero or less turns
     * the line wrapping off.
     */
    protected int lineWrapLength;

    /**
     * The full configuration.
     */
    protected FormatterConfiguration formatterConfiguration;

    public void configure(FormatterConfiguration configuration)
            throws WrongConfigException
    {
        this.lineSeparator = (configuration.getLineSeparator());
        this.lineWrapSeparator = (configuration.getLineWrapSeparator());
        // The wrap separator must not be null here, otherwise length() throws; a length of 0
        // disables wrapping in applyLineWrapping().
        this.wrapSepLength = this.lineWrapSeparator.length();
        this.lineWrapLength = (configuration.getLineWrapLength());
        this.formatterConfiguration = configuration;
    }

    /**
     * Inserts the String <code>text</code> into the StringBuffer
     * <code>sb</code>, and appends spaces to the buffer until the full length
     * of said buffer equals <code>length</code>.
     * 
     * @param sb
     *          the String buffer the using methode wanted to append text with a
     *          pad effect.
     * @param text
     *          the text to be inserted into the StringBuffer.
     * @param length
     *          the desired length of the StringBuffer after inserting the
     *          text.
     */
    protected void appendPaddedText(StringBuffer sb, String text, int length)
    {
        sb.append(text);
        // Text longer than length is kept whole, and pad() then adds nothing because the count is
        // negative.
        pad(sb, length - text.length());
    }

    /**
     * Insert number space characters into the string buffer.
     * 
     * @param sb
     *          the string buffer to be padded.
     * @param number
     *          the number of characters used to pad the StringBuffer. If the
     *          number used is less than or equal to zero, the string buffer is
     *          returned unchanged.
     */
    protected static void pad(StringBuffer sb, int number)
    {
        for (int i = number; i > 0; i--)
        {
            sb.append(" ");
        }
    }

    /**
     * Appends a substring of the given String to the StringBuffer. The method
     * has slightly more performance than calling
     * 
     * <pre>
     * StringBuffer.append(String.substring(startIndex));
     * </pre>
     * 
     * @param sb
     *          the appendable StringBuffer
     * @param text
     *          the text to be appended in substring form
     * @param startIndex
     *          the String index from which to take the substring. The first
     *          character of said substring has this index.
     */
    protected static void appendSubstring(StringBuffer sb, String text,
            int startIndex)
    {
        int length = text.length();
        while (startIndex < length)
        {
            // do not call substring method...
            sb.append(text.charAt(startIndex++));
        }
    }

    /**
     * Append the hexadecimal representation of the complete specified byte
     * array to the specified string buffer. Each line will contain a fixed
     * number of bytes.
     * 
     * @param sb
     *          the string buffer whereto the hexadecimal representation of the
     *          byte array is appended.
     * @param ba
     *          the byte array whose hexadecimal representation is appended.
     * @param width
     *          the number of bytes displayed on each line.
     * @param lineSeparator
     *          the separator inserted after every <code>width</code> bytes.
     */
    protected static void appendByteArray(StringBuffer sb, byte[] ba,
            int width, String lineSeparator)
    {
        // Each line starts with the offset of its first byte as eight hex digits; for example,
        // with width 32 the third line shows offset 64 as 00000040.
        for (int i = 0; i < ba.length; i += width)
        {
            // write address
            sb.append("\t").append(Utility.getHexRepresentation((byte) (i >> 24)))
                    .append(Utility.getHexRepresentation((byte) ((i & 0xFF0000)>> 16)))
                    .append(Utility.getHexRepresentation((byte) ((i & 0x00FF00) >> 8)))
                    .append(Utility.getHexRepresentation((byte) (i & 0x0000FF))).append(" :");
            // write data
            for (int j = 0; j < width; j++)
            {
                // Positions past the end of the array are filled with two spaces, so the last line
                // keeps the column layout.
                sb.append(" ").append(
                        j + i < ba.length ? Utility.getHexRepresentation(ba[j+i])
                                : "  ");
            }
            // write line separator
            sb.append(lineSeparator);
        }
    }

    /**
     * Reformats the StringBuffer <code>sb</code> to match the length
     * restrictions.
     * 
     * @param sb
     *          StringBuffer to be checked for maximum line length and, if
     *          necessary, reformatted to match the length restriction. If the
     *          longest line has only the lineWrapLength of characters, the
     *          StringBuffer is returned unchanged.
     */
    protected void applyLineWrapping(StringBuffer sb)
    {
        // Nothing to do when wrapping is off, a separator is empty, or the whole buffer already
        // fits into one line.
        if (this.lineWrapLength <= 0 || this.wrapSepLength <= 0
                || this.lineSeparator.length() == 0
                || sb.length() <= this.lineWrapLength)
        {
            return;
        }

        // strategy for line wrapping:
        int lineStart = 0;
        // Only the lineSeparator counts as a line end, and lines are measured between separators.
        int lineBreakPos = sb.indexOf(this.lineSeparator);
        if (lineBreakPos < 0)
        {
            lineBreakPos = sb.length();
        }

        int lineLength = lineBreakPos;

        while (lineStart < sb.length())
        {
            while (lineLength > this.lineWrapLength)
            {
                // Inserts a separator after every lineWrapLength characters; for example, with
                // length 10 a 25-character line gets separators after characters 10 and 20.
                lineStart += this.lineWrapLength;
                sb.insert(lineStart, this.lineWrapSeparator);
                lineStart += this.wrapSepLength;
                lineLength -= this.lineWrapLength;
            }
            // lineStart is now index of last sub string, continue behind its line separator:
            lineStart += lineLength + this.lineSeparator.length();
            lineBreakPos = sb.indexOf(this.lineSeparator, lineStart);
            if (lineBreakPos < 0)
            {
                lineBreakPos = sb.length();
            }
            lineLength = lineBreakPos - lineStart;
        }

    }

    public String getLineSeparator()
    {
        return this.lineSeparator;
    }

    /**
     * Returns the formatter's configuration.
     * 
     * @return the FormatterConfiguration of this formatter
     */
    public FormatterConfiguration getConfiguration()
    {
        return this.formatterConfiguration;
    }
}
