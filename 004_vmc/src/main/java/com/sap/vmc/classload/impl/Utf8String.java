/*
 * Represents a UTF-8 byte string as a chain of nodes, where each node adds its suffix bytes after
 * everything its prefix chain holds, so strings built from sorted names share their common leading
 * bytes. mHash packs the total byte length into its upper 16 bits and a 16-bit running hash into
 * the lower bits. The running hash carries on across the chain, so equal contents give equal
 * hashes however they are split. toUtf8(String[], String) sorts the inputs and builds each string
 * on the previous one, splitting shared nodes in place. Splitting changes only the chain's shape,
 * never its content.
 */
package com.sap.vmc.classload.impl;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * UTF-8 string. This string can be constructed from another string by setting
 * a <i>prefix</i>, the string contained in the prefix is seen as a prefix of this string.
 */
public class Utf8String implements Comparable, Serializable
{
    protected Utf8String mPrefix;
    protected byte[] mSuffix;
    /**
     * Can stay final even though split reshapes chains, because reshaping never changes the bytes
     * the hash was built from.
     */
    protected final int mHash;

    public Utf8String(Utf8String pPrefix, byte[] pSuffix)
    {
        mPrefix = pPrefix;
        mSuffix = pSuffix;
        mHash = hashCode(pPrefix == null ? 0 : pPrefix.mHash, pSuffix);
    }

    public Utf8String(Utf8String pPrefix, String pSuffix)
    {
        this(pPrefix, toUtf8(pSuffix));
    }

    public int hashCode()
    {
        return mHash;
    }

    public boolean equals(Object pObject)
    {
        if (pObject == this)
        {
            return true;
        }
        if (pObject instanceof Utf8String)
        {
            return compare(this, (Utf8String)pObject) == 0;
        }
        return false;
    }

    public String toString()
    {
        // Copies suffixes backward from the end of the buffer while walking toward the root, since
        // the outermost node holds the last bytes; for ab+cde, cde fills positions 2..4 and ab
        // fills 0..1.
        int pos = getLength();
        byte[] bytes = new byte[pos];
        Utf8String ps = this;
        do
        {
            final int len = ps.mSuffix.length;
            pos -= len;
            System.arraycopy(ps.mSuffix, 0, bytes, pos, len);
        } while ((ps = ps.mPrefix) != null);
        try
        {
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException exc)
        {
            throw new RuntimeException(exc);
        }
    }

    public int compareTo(Object pObject)
    {
        return compare(this, (Utf8String)pObject);
    }

    public Utf8String getPrefix()
    {
        return mPrefix;
    }

    public byte[] getSuffix()
    {
        return mSuffix;
    }

    /**
     * For the lone byte 97, mHash is 65633, so this yields 1.
     */
    public int getLength()
    {
        return mHash >> 16;
    }

    /**
     * Splits this string at the given position and returns the part of the
     * prefix chain in which the split took place.
     *
     * @param   pPos  position to split at
     *
     * @return  the split utf8str
     */
    public Utf8String split(int pPos)
    {
        // Walks toward the root, with len becoming the offset where ps's suffix starts, until it
        // reaches the node that holds pPos. For pPos below the length, that node's prefix
        // afterwards holds exactly the first pPos bytes. Example: ab+cde with split(3) cuts cde
        // into c and de, returning the node whose prefix is now ab+c.
        int len = getLength();

        if ((pPos < 0) || (pPos > len))
        {
            throw new IllegalArgumentException();
        }
        Utf8String ps = this;
        for (;;)
        {
            len -= ps.mSuffix.length;
            int suffixPos = pPos - len;
            if (suffixPos >= 0)
            {
                ps.splitSuffix(suffixPos);
                return ps;
            }
            ps = ps.mPrefix;
        }
    }

    /**
     * Splits the suffix of this string at the specified position
     *
     * @param   pPos  the position to split this string
     */
    public void splitSuffix(int pPos)
    {
        if ((pPos < 0) || (pPos > mSuffix.length))
        {
            throw new IllegalArgumentException();
        }
        // Splits only strictly inside the suffix, because at 0 or the full length the boundary
        // already exists.
        if ((pPos > 0) && (pPos < mSuffix.length))
        {
            byte[] suffix1 = new byte[pPos];
            System.arraycopy(getSuffix(), 0, suffix1, 0, suffix1.length);
            byte[] suffix2 = new byte[mSuffix.length - pPos];
            System.arraycopy(getSuffix(), pPos, suffix2, 0, suffix2.length);
            mPrefix = new Utf8String(mPrefix, suffix1);
            mSuffix = suffix2;
        }
    }

    public static byte[] toUtf8(String pString)
    {
        try
        {
            // Every Java platform must support UTF-8, so the catch is not expected to run.
            return pString.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException exc)
        {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Converts a string array to UTF-8 strings that share common prefixes
     *
     * @param   pArray       input string array
     * @param   pSeparators  possible separators or null, string will be split on these characters
	 */
	public static Utf8String[] toUtf8(String[] pArray, String pSeparators)
	{
        // Sorts the encoded strings, then builds each one on its sorted predecessor, where shared
        // starts are longest; BIHelper.mIndex puts each result back at its input position.
        int size = pArray.length;
        Utf8String[] utf8Array = new Utf8String[size];
        BIHelper[] biArray = new BIHelper[size];

		for (int i = 0; i < size; i ++)
		{
            biArray[i] = new BIHelper(toUtf8(pArray[i]), i);
        }
        Arrays.sort(biArray);
        Utf8String us = null;
        byte[] bs = null;
        for (int i = 0; i < size; i ++)
        {
            BIHelper bi = biArray[i];
            utf8Array[bi.mIndex] = us = makePrefix(us, bs, bi.mBytes, pSeparators);
            bs = bi.mBytes;
        }
		return utf8Array;
	}

    /**
     * Continues the prefix's 16-bit hash over the suffix; since & binds looser than +, each step
     * masks the whole sum. It adds the suffix length to the prefix length. Example: no prefix and
     * byte 97 give h = 97 and 65536 + 97 = 65633.
     */
    protected static int hashCode(int pHash, byte[] pBytes)
    {
        int h = pHash & 0xffff;
        int len = pBytes.length;
        for (int i = 0; i < len; i++)
        {
            h = 31 * h + pBytes[i] & 0xffff;
        }
        return ((pHash >> 16) + len << 16) + h;
    }

    /**
     * Compares from the last byte toward the first, stepping to a prefix when a suffix runs out,
     * so the order is that of the reversed byte sequences with signed bytes. Example: for "ab" vs
     * "cb", b matches and a - c gives -2; "b" vs "ab" gives -1 because "b" runs out first.
     */
    protected static int compare(Utf8String pUtf8Str1, Utf8String pUtf8Str2)
    {
        Utf8String ps1 = pUtf8Str1;
        Utf8String ps2 = pUtf8Str2;
        int l1 = ps1.mSuffix.length;
        int l2 = ps2.mSuffix.length;

        for (;;)
        {
            if (l1 < l2)
            {
                while (l1 > 0)
                {
                    int r;
                    if ((r = ps1.mSuffix[--l1] - ps2.mSuffix[--l2]) != 0)
                    {
                        return r;
                    }
                }
                if ((ps1 = ps1.mPrefix) == null)
                {
                    return -1;
                }
                l1 = ps1.mSuffix.length;
            }
            else if (l1 > l2)
            {
                while (l2 > 0)
                {
                    int r;
                    if ((r = ps1.mSuffix[--l1] - ps2.mSuffix[--l2]) != 0)
                    {
                        return r;
                    }
                }
                if ((ps2 = ps2.mPrefix) == null)
                {
                    return 1;
                }
                l2 = ps2.mSuffix.length;
            }
            else
            {
                while (l1 > 0)
                {
                    int r;
                    if ((r = ps1.mSuffix[--l1] - ps2.mSuffix[--l2]) != 0)
                    {
                        return r;
                    }
                }
                if ((ps1 = ps1.mPrefix) == null)
                {
                    return (ps2 = ps2.mPrefix) != null ? -1 : 0;
                }
                if ((ps2 = ps2.mPrefix) == null)
                {
                    return 1;
                }
                l1 = ps1.mSuffix.length;
                l2 = ps2.mSuffix.length;
            }
        }
    }

    /**
     * Measures the leading bytes shared with the previous string. With separators, it backs off to
     * just after the last separator in that run, or to 0 if there is none. It splits the previous
     * chain there and adds the rest of pBytes2 as a new suffix. Example: a/b/c then a/b/d with "/"
     * share a/b/; without separators, abc then abd share ab.
     */
    protected static Utf8String makePrefix(Utf8String pUtf8String, byte[] pBytes1, byte[] pBytes2,
                                           String pSeparators)
    {
        if (pUtf8String != null)
        {
            int l1 = pBytes1.length;
            int l2 = pBytes2.length;
            int i, len = l1 < l2 ? l1 : l2;
            for (i = 0; i < len; i++)
            {
                if (pBytes1[i] != pBytes2[i])
                {
                    break;
                }
            }
            if (pSeparators != null)
            {
                for (; i > 0; i--)
                {
                    if (pSeparators.indexOf(pBytes1[i - 1]) >= 0)
                    {
                        break;
                    }
                }
            }
            if (i > 0)
            {
                if (i < l1)
                {
                    pUtf8String = pUtf8String.split(i).getPrefix();
                }
                // Since the inputs arrive sorted, this holds only for equal inputs, which then
                // share the existing node.
                if (i >= l2)
                {
                    return pUtf8String;
                }
                byte[] suffix = new byte[l2 - i];
                System.arraycopy(pBytes2, i, suffix, 0, suffix.length);
                return new Utf8String(pUtf8String, suffix);
            }
        }
        // First string, or nothing shared: a new root whose suffix is pBytes2 itself, not a copy.
        return new Utf8String(null, pBytes2);
    }

	private static class BIHelper implements Comparable
	{
		final byte[] mBytes;
		final int mIndex;

		BIHelper(byte[] pBytes, int pIndex)
		{
			mBytes = pBytes;
            mIndex = pIndex;
		}

		/**
		 * Plain lexicographic order from the first byte, with signed bytes and a shorter string
		 * before any longer one it begins; this order places strings with long common starts next
		 * to each other.
		 */
		public int compareTo(Object pObject)
		{
			byte[] bytes = ((BIHelper)pObject).mBytes;
            int l = mBytes.length;
            int m;

			if (l <= bytes.length)
			{
                for (int i = 0; i < l; i++)
                {
				    if ((m = mBytes[i] - bytes[i]) != 0)
					{
					    return m;
					}
				}
				return l < bytes.length ? -1 : 0;
			}
			else
			{
                l = bytes.length;
                for (int i = 0; i < l; i++)
                {
				    if ((m = mBytes[i] - bytes[i]) != 0)
					{
					    return m;
					}
				}
				return 1;
			}
		}
	}
}
