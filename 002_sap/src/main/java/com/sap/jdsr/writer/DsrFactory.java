/*
 * Creates a DsrIPassport backed by a raw byte array that setByNetPassport supplies. Every getter
 * decodes fixed offsets of that array, and the setters write into it in place. The array is held
 * by reference, so writes from setTraceFlag, setConnectionCounter and setConnectionIdBytes change
 * the caller's buffer and show up in getNetPassport. Fields from offset 181 on are used only when
 * the version byte at index 4 is 3 or higher; below that, those accessors return null or 0, or do
 * nothing.
 */
package com.sap.jdsr.writer;

/**
 * Helper class
 */
public class DsrFactory
{

	/**
	 * Builds a passport instance; its content is set later from the net.
	 * 
	 * @return an instance of DsrIPassport
	 */
	static public DsrIPassport makeDsrPassport()
	{
		// The only state is the array reference, and a new instance reports invalid until
		// setByNetPassport receives a non-null array.
		return new DsrIPassport() {
			private byte[] passport = null;

			private int getVersion()
			{
				// The version is read from index 4 on each call, so the version-3 checks below
				// follow whichever array is currently set.
				return passport[4];
			}

			public boolean setByNetPassport(byte[] netPassport)
			{
				// Keeps the reference itself rather than a copy, and passing null makes the
				// passport invalid again.
				passport = netPassport;
				return passport != null;
			}

			public byte[] getNetPassport()
			{
				return passport;
			}

			public boolean isValid()
			{
				return passport != null;
			}

			public String getTransId()
			{
				// Text fields are fixed-width slices decoded with the platform default charset and
				// then trimmed; for example, the transaction id is 32 bytes from offset 149.
				return new String(passport, 149, 32).trim();
			}

			public String getCompName()
			{
				return new String(passport, 9, 32).trim();
			}

			public String getPrevCompName()
			{
				return new String(passport, 117, 32).trim();
			}

			public String getUserId()
			{
				return new String(passport, 43, 32).trim();
			}

			public void setTraceFlag(int flag)
			{
				// The flag is stored big-endian in bytes 7 and 8, and bits above 16 are dropped:
				// 1025 (0x0401) gives byte 7 = 0x04 and byte 8 = 0x01.
				passport[8] = (byte)(flag & 0xFF);
				passport[7] = (byte)(flag >> 8 & 0xFF);
			}
			

			public int getTraceFlag()
			{
				int retVal;
				// Masking with 0xFF undoes sign extension, so a byte of 0x80 contributes 128, not
				// -128.
				retVal = ((int)(passport[7]) & 0xFF) << 8;
				retVal |= (int)(passport[8]) & 0xFF;
				return retVal;
			}
			
			
		    public boolean isSATSetInTraceFlag() {
		        // Bit 0x04 of byte 7 is bit 10 of the 16-bit flag, which has the value 1024.
		        return (passport[7] & 0x04) != 0;
		    }
			

			public String getAction()
			{
				return new String(passport, 75, 40).trim();
			}

			public int getActionType()
			{
				// Action type and service are unsigned 16-bit big-endian pairs, at bytes 115-116
				// and 41-42.
				return ((int)passport[115] & 0x0FF) << 8 | (int)passport[116] & 0x0FF;
			}

			public int getService()
			{
				return ((int)passport[41] & 0x0FF) << 8 | (int)passport[42] & 0x0FF;
			}

			public void clear()
			{
			}

			/** Connection data exists from passport version 3 on.
			 * @param connectionCounter
			 */
			public void setConnectionCounter(int connectionCounter)
			{
				// The counter fills bytes 218-221, most significant byte first; for example, 258
				// writes 0, 0, 1, 2.
				if (getVersion() >= 3)
				{
					passport[221] = (byte)(connectionCounter & 0xFF);
					passport[220] = (byte)(connectionCounter >> 8 & 0xFF);
					passport[219] = (byte)(connectionCounter >> 16 & 0xFF);
					passport[218] = (byte)(connectionCounter >> 24 & 0xFF);
				}
			}

			public int getConnectionCounter()
			{
				if (getVersion() >= 3)
				{
					int retVal;
					retVal =
						((int)(passport[218]) & 0xFF) << 24
							| ((int)(passport[219]) & 0xFF) << 16
							| ((int)(passport[220]) & 0xFF) << 8
							| (int)(passport[221]) & 0xFF;
					return retVal;
				}
				return 0;
			}

			public void setConnectionIdBytes(byte[] connectionId)
			{
				if (getVersion() >= 3)
				{
					// Copies connectionId.length bytes to offset 202, while both connection id
					// getters read back exactly 16.
					System.arraycopy(connectionId, 0, passport, 202, connectionId.length);
				}
			}

			public byte[] getConnectionIdBytes()
			{
				if (getVersion() >= 3)
				{
					// Returns a fresh 16-byte copy, so changing it does not alter the passport.
					byte[] retVal = new byte[16];
					System.arraycopy(passport, 202, retVal, 0, 16);
					return retVal;
				}
				return null;
			}

			public String getClientNumber()
			{
				if (getVersion() >= 3)
				{
					// The client number is 3 bytes at offset 181 and, unlike the other text
					// fields, is not trimmed.
					return new String(passport, 181, 3);
				}
				return null;
			}

			public String toString()
			{
				// An unset passport yields the fixed invalid text, and the id, counter and client
				// lines are added only for version 3 or higher.
				if (isValid())
				{
					String retVal = "";
					retVal += "SAP-PASSPORT Ver. " + getVersion() + "\n";
					retVal += "TransId = \"" + getTransId() + "\"";
					if (getVersion() >= 3)
					{
						retVal += "\nRootContextId = 0x" + getRootContextIdHex();
						retVal += "\nConnId = 0x" + getConnectionIdHex();
						retVal += "\nConnCounter = " + getConnectionCounter();
						retVal += "\nClient = \"" + getClientNumber() + "\"";
					}
					retVal += "\nTraceFlag = " + getTraceFlag();
					retVal += "\nCompName = \"" + getCompName() + "\"" + "\nPrevCompName = \"" + getPrevCompName() + "\"" + "\nUserId = \"" + getUserId() + "\"" + "\nAction = \"" + getAction()
						+ "\"" + "\nActionType = " + getActionType() + "\nService = " + getService();
					return retVal;
				}
				return "Invalid Passport !";
			}

			public String getConnectionIdHex()
			{
				if (getVersion() >= 3)
				{
					byte[] connectionIdByte = new byte[16];
					System.arraycopy(passport, 202, connectionIdByte, 0, 16);
					String connectionIdHex = byteArrayToHex(connectionIdByte);
					return connectionIdHex;
				}
				return null;
			}

			public String getRootContextIdHex()
			{
				if (getVersion() >= 3)
				{
					byte[] rootContextIdByte = new byte[16];
					System.arraycopy(passport, 186, rootContextIdByte, 0, 16);
					String rootContextIdHex = byteArrayToHex(rootContextIdByte);
					return rootContextIdHex;
				}
				return null;
			}

			public byte[] getRootContextIdBytes()
			{
				if (getVersion() >= 3)
				{
					byte[] retVal = new byte[16];
					System.arraycopy(passport, 186, retVal, 0, 16);
					return retVal;
				}
				return null;
			}

			/** @param byteArray
			 * @return upper-case hex string, or null for a null array
			 */
			public String byteArrayToHex(byte[] byteArray)
			{
				// Each byte becomes two characters, high nibble first, so 16 id bytes give 32 hex
				// digits.
				char[] HEXCHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };
				String hex = null;
				if (byteArray != null)
				{
					char[] charArray = new char[byteArray.length * 2];

					int b;

					for (int i = 0; i < byteArray.length; i++)
					{
						int j = i * 2;

						// Masking before the shift keeps negative bytes in the range 0-15:
						// (byte)0xAB gives indices 10 and 11, which produce "AB".
						b = (byteArray[i] & 0xf0) >> 4;
						charArray[j] = HEXCHARS[b];
						b = byteArray[i] & 0x0f;
						charArray[j + 1] = HEXCHARS[b];
					}
					
					hex = new String(charArray);
				}
				return hex;
			}
		};
	}

}
