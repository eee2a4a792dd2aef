/*
 * Hands out named referents, each holding one object in a slot of a static table that grows as
 * needed. A referent remembers its slot index and the slot's id at allocation, and every access
 * compares that id with the slot's current one. So once destroy frees the slot and a new referent
 * reuses it under a new id, old referents get 0, null or false instead of the new owner's data.
 * Freed slots are linked from msHead and reused before the table grows.
 */
package com.sap.vmc.core.impl.generic.internal.sharing.ref;

import java.io.Serializable;

public class SharedReferent extends com.sap.vmc.core.internal.sharing.ref.SharedReferent implements Serializable
{
	private static final long serialVersionUID = -5297016982651781345L;
	/**
	 * The table starts with 256 entries and doubles when full; msNextIndex is the first index not
	 * yet used.
	 */
	private static Slot[] msSlots = new Slot[256];
	private static Slot msHead;
	private static int msLastId;
	private static int msNextIndex;

	private final int mId;
	private int mIndex;

	SharedReferent(int pId, int pIndex)
	{
		mId = pId;
		mIndex = pIndex;
	}
	
	public long id()
	{
		int tIndex = mIndex;
		
		if(tIndex < 0) return 0;
		
		Slot tSlot = getSlot(tIndex);
		
		return tSlot == null ? 0 : tSlot.id( mId );
	}


	public String name()
	{
		int tIndex = mIndex;
		
		if (tIndex < 0) return null;
		
		Slot tSlot = getSlot(tIndex);
		
		return tSlot == null ? null : tSlot.name(mId);
	}


	public Object get()
	{
		int tIndex = mIndex;
		
		if (tIndex < 0) return null;
		
		Slot tSlot = getSlot(tIndex);
		
		return tSlot == null ? null : tSlot.get(mId);
	}


	public Object set(Object pObject)
	{
		int tIndex = mIndex;
		
		if (tIndex < 0) return null;
		
		Slot tSlot = getSlot(tIndex);
		
		return tSlot == null ? null : tSlot.set(mId, pObject);
	}


	public boolean destroy()
	{
		int tIndex = mIndex;
		
		if (tIndex < 0) return false;

		// The index is cleared before the slot is freed, so a second destroy on the same referent
		// returns false at once.
		mIndex = -1;
		
		return freeSlot(mId, tIndex);
	}


	
	private synchronized static Slot getSlot(int pIndex)
	{
		return pIndex < msSlots.length ? msSlots[pIndex] : null;
	}


	private synchronized static Slot allocSlot(String pName)
	{
		Slot tSlot = msHead;
		
		if (tSlot != null)
		{
			msHead = tSlot.mNext;
			tSlot.mNext = null;
		}
		else
		{
			int tSize = msSlots.length;
			
			if ( msNextIndex >= tSize )
			{
				// Doubling keeps every existing index valid: the 257th new slot turns 256 entries
				// into 512 and takes index 256.
				Slot[] tSlots = new Slot [tSize << 1];
				System.arraycopy(msSlots, 0, tSlots, 0, tSize);
				msSlots = tSlots;
			}

			int tIndex = msNextIndex++;
			
			msSlots[tIndex] = tSlot = new Slot(tIndex);
		}
		
		// Fresh and reused slots both take the next id from a counter that starts at 1, so a
		// reused slot no longer matches referents made under its earlier id.
		tSlot.init( ++msLastId, pName );
		
		return tSlot;
	}


	private synchronized static boolean freeSlot(int pId, int pIndex)
	{
		if ( pIndex < msSlots.length )
		{
			Slot tSlot = msSlots[pIndex];
			
			if ( tSlot != null && tSlot.mId == pId )
			{
				// The freed slot is pushed onto the front of the free list, so the slot freed most
				// recently is the next one allocated.
				tSlot.clear(msHead);
				msHead = tSlot;
				
				return true;
			}
		}
		
		return false;
	}
	
	
	
	private static final class Slot
	{
		final int mIndex;
		
		int mId;
		String mName;
		Object mObject;
		
		Slot mNext;
		
		Slot(int pIndex)
		{
			mIndex = pIndex;
		}
		
		
		void init(int pId, String pName)
		{
			mId = pId;
			mName = pName;
			mObject = null;
			mNext = null;
		}
		
		
		synchronized int id(int pId)
		{
			if ( mId != pId ) return 0;
			
			return mId;
		}
		
		
		synchronized String name(int pId)
		{
			if ( mId != pId ) return null;
			
			return mName;
		}


		synchronized Object get(int pId)
		{
			if ( mId != pId ) return null;
			
			return mObject;
		}
		
		
		synchronized Object set(int pId, Object pObject)
		{
			if ( mId != pId ) return null;
			
			mObject = pObject;
			
			return pObject;
		}
		
		
		synchronized void clear(Slot pNext)
		{
			mId = 0;
			mName = null;
			mObject = null;
			mNext = pNext;
		}
	}
	
	
	
	public static class BuilderImpl
	extends com.sap.vmc.core.internal.sharing.ref.SharedReferent.Builder
	{
		public com.sap.vmc.core.internal.sharing.ref.SharedReferent create(String pName)
		{
			Slot tSlot = SharedReferent.allocSlot(pName);
			
			return new SharedReferent( tSlot.mId, tSlot.mIndex );
		}
	}
}
