/*
 * Hands out blocks of IDs per table name and persists each table's latest block as a fixed-length
 * record in the ID_ALLOC file. createRange looks the table up through findObject, places the new
 * block right after the stored one, writes it back through storeObject and caches the IDRange. All
 * record I/O goes through one shared byte buffer and the scratch fields table, startValue and
 * countValues, which toBuffer and fromBuffer fill or read; the synchronized public methods keep
 * that state consistent. initialize must run before instance returns a non-null allocator.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class IDAllocator
{
	public final static String TABLE = "ID_ALLOC";

	// 2 + 64 + 4 + 4 = 74 bytes per record.
	final static int RECORD_LEN =
		2 + 2*32 + 4 + 4; // length(2bytes) + name(32x2bytes) + start_value(4bytes) + count_value(4bytes)
		static final FileColumn[] COLUMNS = new FileColumn[]
		{
			new FileColumn("ID_OBJECT", 3, 32), 
			new FileColumn("START_VALUE", 0),
			new FileColumn("COUNT_VALUES", 0)
		};

	private int id_origin;

	private CPTFile store;

	private HashMap tableIndex;

	// Caches one IDRange per table name so repeated createRange calls return the same range.
	private Map ranges = Collections.synchronizedMap(new WeakHashMap());

	private byte [] buffer = new byte[RECORD_LEN];
// temporary values used for fromBuffer()/toBuffer()
	private String table;

	private int startValue;

	private int countValues;

	private static IDAllocator instance;

	public IDAllocator(CPTFile store, int id_origin) throws IOException
	{
		this.store = store;
		this.id_origin = id_origin;
	}

	// A cached range is returned as is; otherwise the block starts after the stored one, e.g.
	// stored start 101 and count 100 with max_count 50 gives the block 201 to 250, and with no
	// stored row it is 1 to max_count.
	public synchronized IDRange createRange(String table, int max_count) throws CPTIOException, IOException
	{
		IDRange range = (IDRange)ranges.get(table);
		if (range != null)
			return range;

		range = new IDRange(this, table, max_count);

		if (findObject(table))
		{
			// findObject has just loaded the stored row into startValue and countValues.
			startValue += countValues; //last id_value where id_values interval ends
			countValues = max_count;
		}
		else
		{
			startValue = 1;
			countValues = max_count;
		}
			
		storeObject(table, startValue, countValues);
			
		// The range's next ID is set to the first value of the new block.
		range.init(startValue, startValue + countValues - 1, startValue);
		ranges.put(table, range);
				
		return range;
	}

	public synchronized void allocate(String table, int start, int count) throws CPTIOException, IOException
	{
		storeObject(table, start, count);
	}

	// Overwrites the shared buffer and scratch fields, so it holds the allocator's lock.
	public synchronized void selectAll(Collection all) throws CPTIOException, IOException
	{
		// Only committed records are listed, each as a String array of table name, start value and
		// count.
		int count = store.getCommitedRecordCount();
 
		for (int i = 0; i < count; i ++)
		{
			store.read(i, buffer);
			fromBuffer();
				
			String [] line = new String[3];
			line[0] = table;
			line[1] = String.valueOf(startValue);
			line[2] = String.valueOf(countValues);
			
			all.add(line);
		}
		
		
	}

	private boolean findObject(String name) throws CPTIOException, IOException
	{
		// The index of table name to record position is built lazily on the first lookup; if a
		// name occurs twice, the later position wins.
		if (tableIndex == null)
		{
			tableIndex = new HashMap();
			int count = store.getCommitedRecordCount();
			for (int i = 0; i < count; i++)
			{
				store.read(i, buffer);
				fromBuffer();
				tableIndex.put(table, new Integer(i));
			}
		}
 			
		Integer idx = (Integer)tableIndex.get(name);
		boolean result = idx != null;
		
		if (result)
		{
			// Loads the found record into the scratch fields for the caller.
			store.read(idx, buffer);
			fromBuffer();
		}
		else
		{
			// On a miss the scratch fields are reset so no stale values reach the caller.
			table = null;
			startValue = countValues = 0;
		}
		
		return result;

	}

// stores key and args in the permanent storage
	private void storeObject(String table, int start, int count) throws CPTIOException, IOException
	{
		this.table = table;
		startValue = start;
		countValues = count;

		toBuffer();

		Integer idx = (Integer)tableIndex.get(table);
		int position = 0;
		if (idx == null)
		{
			// A new table is appended at the position after the last committed record.
			position = store.getCommitedRecordCount();
			idx = new Integer(position);
		}
		else
			position = idx.intValue(); 

		store.write(position, buffer);
		tableIndex.put(table, idx);

		IDRange range = (IDRange)ranges.get(table);
		// Keeps an already cached range in step with the bounds just stored.
		if (range != null)
			range.init(start, start + count - 1);
	}
 
// not synchronized...
	private void toBuffer() throws IOException
	{
		// Each call wraps the buffer in a fresh stream that writes from byte 0.
		DataOutputStream dos = new DataOutputStream(
			new OutputStream()
			{
				int pos = 0;
			
				public void write(int value)
				{
					buffer[pos++] = (byte)(value & 0xFF);
				}
			});
			
		// The name is written as a 2-byte length followed by 2 bytes per char.
		dos.writeShort(table.length());
		dos.writeChars(table);
			
		// Zero padding after the name puts the start value at the same offset for every record,
		// whatever the name length.
		for (int i = 2 + 2*table.length(); i < COLUMNS[0].length; i++) //2(nvarchar length) + 2*length(nvarchar data), set remaining bytes for column 1 to 0
			dos.write(0);

		dos.writeInt(startValue);
		dos.writeInt(countValues);
		dos.flush();
		dos.close();
	}
   
// not synchronized...
	private void fromBuffer() throws IOException
	{
		DataInputStream din = new DataInputStream(
			new InputStream()
			{
				int pos = 0;
				
				public int read()
				{
					// Past RECORD_LEN the stream reports end of input, so reading beyond the
					// record makes DataInputStream throw an EOFException.
					return pos < RECORD_LEN ? (buffer[pos++] & 0xFF) : -1;
				}
			});

		int len = din.readShort();
		StringBuffer buff = new StringBuffer(len);
		for (int i = 0; i < len; i++)
			buff.append(din.readChar());
		
		table = buff.toString();
					
		// Skips the padding that toBuffer wrote, so the next read starts at the start value.
		for (int i = 2 + 2*len; i < COLUMNS[0].length; i++) //set reader position to beginning of start_value
			din.read();
			
		startValue = din.readInt();
		countValues = din.readInt();
		din.close();
	}

	// Null until initialize has been called.
	public static IDAllocator instance()
	{
		return instance;
	}

	public static void initialize(String dir, int origin) throws CPTIOException, IOException
	{
		// The allocator file is named ID_ALLOC inside the given directory, and its header is set
		// from COLUMNS before use.
		CPTFile file = new CPTFile(new File(new File(dir), TABLE).getAbsolutePath());
		file.initHeader(COLUMNS);
		instance = new IDAllocator(file, origin);
	}
}
