/*
 * Packs and unpacks a packet header. Byte 0 holds the type and bytes 1 to 8 hold a big-endian
 * long, which is ByteBuffer's default order. Every array passed in must be at least 9 bytes long.
 */
package app.sync.transfer;

import java.nio.ByteBuffer;

/**
 *	NON-SINCHRONIZD !!! 
 */
public abstract class ByteUtils {
	
	public static long readLong (byte[] bytes) {
		byte[] chasti = new byte[8];
		for (int i=0; i<chasti.length; i++) 
			chasti[i]=bytes[i+1];
		return ByteBuffer.wrap(chasti).getLong();
	}
	
	public static byte readType (byte[] bytes) {
		return bytes[0];
	}
	
	
	public static void writeLong (long value, byte[] bytes) { 
		byte[] ll = ByteBuffer.allocate(8).putLong( value ).array();
		for (int i=0; i<ll.length; i++) 
			bytes[i+1]=ll[i];
	}
	
	public static void writeType (byte value, byte[] bytes) { 
		bytes[0] = value;
	}
	
}
