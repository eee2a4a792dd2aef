package com.sap.vmc.profiling.memory.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

/**
 * Enable class statistic trace response
 */
public final class EnableClassStatResponsePacket extends ResponsePacket
{
	/** the serialVersionUID */
	private static final long serialVersionUID = -8881864337184995611L;

	/** See {@link #getAgeRangeFrom(int) } */
	private final int[] ageRangesFrom;

	/** See {@link #getAgeRangeTo(int) } */
	private final int[] ageRangesTo;

	/**
	 * public constructor
	 * 
	 * @param byteConverter the input from where the data is read
	 */
	public EnableClassStatResponsePacket(ByteConverter byteConverter)
	{
		super(byteConverter);
		// The count sets both array sizes; a negative value would make the allocation throw.
		final int nrOfAgeRanges = byteConverter.readInt32();
		assert nrOfAgeRanges > 0;
		ageRangesFrom = new int[nrOfAgeRanges];
		ageRangesTo = new int[nrOfAgeRanges];
		for (int i = 0; i < nrOfAgeRanges; i++)
		{
			// Each range is read as a from/to pair, so the two arrays stay index-aligned.
			ageRangesFrom[i] = byteConverter.readInt32();
			ageRangesTo[i] = byteConverter.readInt32();
		}
	}

	@Override
	public int getType()
	{
		return 1005;
	}

	/** @return the number of age ranges */
	public int getNrOfAgeRanges()
	{
		return ageRangesFrom.length;
	}

	/**
	 * index must be below getNrOfAgeRanges(), or the array access throws.
	 */
	public int getAgeRangeFrom(int index)
	{
		return ageRangesFrom[index];
	}

	public int getAgeRangeTo(int index)
	{
		return ageRangesTo[index];
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.print("Enabled class statistic trace: "); //$NON-NLS-1$
		for (int i = 0; i < ageRangesFrom.length; i++)
		{
			// Every range but the first is preceded by a comma, giving "[0-1], [2-5]".
			if (i != 0)
			{
				stream.print(", ["); //$NON-NLS-1$
			}
			else
			{
				stream.print('[');
			}

			stream.print(ageRangesFrom[i]);
			stream.print('-');
			stream.print(ageRangesTo[i]);

			stream.print("]"); //$NON-NLS-1$
		}

		if (!isSuccess())
		{
			stream.print(": ERROR: "); //$NON-NLS-1$
			stream.print(getErrorMessage());
		}

	}

}
