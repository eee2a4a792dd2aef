/*
 * Keeps the last n added elements in a fixed array and overwrites the oldest once the array is
 * full. pos is the next slot to write, and wrapped records that every slot has been written at
 * least once; together they give size and the oldest-first order of getElems.
 */
package com.sap.vmc.util.collection;

public class RingBuffer<E>
{
	private Object[] elems;
	private int pos;
    private boolean wrapped; // each entry filled?

    private RingBuffer()
    {
    }

	public RingBuffer(int size)
	{
		init(size);
	}

	public void init(int size)
	{
		assert size > 0;

		elems = new Object[size];
		pos = 0;
        wrapped = false;
	}

	public void clear()
	{
        init(elems.length);
	}

	public int size()
	{
		if (wrapped)
			return elems.length;
		return pos;
	}

	public void add(E elem)
	{
		elems[pos] = elem;

		pos++;
		if (pos == elems.length)
		{
			pos = 0;
            wrapped = true;
		}
	}

	public Object[] getElems() // new array, oldest element first
	{
	    Object[] result;
        if (wrapped)
        {
            result = new Object[elems.length];
            int j = 0;
			// When wrapped, the oldest element sits at pos, so the copy takes pos to the end, then
			// 0 to pos-1. With capacity 3, after adding a, b, c, d, pos is 1 and the result is b,
			// c, d.
			for (int i = pos; i < elems.length; i++)
			{
				result[j] = elems[i];
				j++;
			}
			for (int i = 0; i < pos; i++)
			{
				result[j] = elems[i];
				j++;
			}
        }
        else
        {
        	result = new Object[pos];
			for (int i = 0; i < pos; i++)
			{
				result[i] = elems[i];
			}
        }

        return result;
	}

	public String toString()
	{
		Object[] content = getElems();
		String s = "";
		for (Object e : content)
		{
			s += e.toString();
			s += "\n";
		}
		return s;
	}


}
