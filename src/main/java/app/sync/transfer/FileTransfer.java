package app.sync.transfer;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Sends or receives one file at a time in packets: byte 0 is the type, bytes 1-8 a long, and the
 * payload starts at byte 9. One instance reads or writes, sharing file and position.
 */
public class FileTransfer {

	InputStream input = null;
	OutputStream output = null;
	File file = null;
	long position = -1;
	long totalSize = -1;
	
	
	
	/**
	 * zapisvane na dadae file paket. 
	 * @param bytes
	 * @param size
	 * @return rezultat: 0 = oK; 5 = zapisano e vsichko; -1 = greshka pri zapis;
	 */
	public int writeChunk ( byte[] bytes, int size ) {
		synchronized (this) {
			if (file==null || output==null)
				return -1;
			
			// size counts the 9-byte header, so a 959-byte packet writes 950 data bytes.
			int l = size-9;
			try {
				output.write(bytes, 9, l);
				output.flush();
			} catch (IOException e) {return -1;}
			position = position + (long) l;
			
			// Reaching the announced size closes the output and returns 5. The stream stays
			// assigned, so later writes hit the closed stream.
			if (position >= totalSize) {
				try {
					output.close();
				} catch (IOException e) {	return -1;	}
				return 5;
			}
			
			return 0;
		}
	}


	
	
	
	/**
	 * @return absolute path of the current file
	 */
	public String getFilePath () {
		if (file==null)
			return null;
		return file.getAbsolutePath();
	}
	
	public String getFileName () {
		if (file==null)
			return null;
		return file.getName(); 
	}
	
	/**
	 * v binaren podredbas toi e poziciqta v faila, v koqto sme 
	 * @return
	 */
	public long getOffset () {
		if (file==null)
			return -1;
		return position;
	}
	
	public long getFileLength () {
		if (file==null)
			return -1;
		return file.length();
	}
	
	public long getTotalSize () {
		if (file==null)
			return -1;
		return totalSize;
	}
	

	/**
	 * header packet: [type 5][file length, 8 bytes][Base64 file name]
	 * @return null if no file is open for reading or the name is too long
	 */
	public byte[] buildHeaderPacket() {
		if (file==null || input==null)
			return null;
		byte[] byteArr = null;
		String path = getFileName();
		String encoded = encodeBase64 ( path );
		// Name payload is limited to 950 bytes, the same as a data chunk.
		if (encoded.getBytes().length>950)
			return null;
		else
			byteArr = new byte[9 + encoded.getBytes().length];
		
		ByteUtils.writeType( (byte) 5, byteArr ); // packet type
		ByteUtils.writeLong( getFileLength(), byteArr ); // file length
		for (int i=0; i<encoded.getBytes().length; i++)
			byteArr[9+i] = encoded.getBytes()[i];
		
		return byteArr;			
	}
	
	
	/**
	 * data packet: [type 6][position after this chunk, 8 bytes][up to 950 data bytes]
	 * @return null at end of file or on error
	 */
	public byte[] readChunk() {
		if (file==null || input==null)
			return null;
		byte[] maxChunk = new byte[950];
		byte[] resArr = null;
		int readed = 0;
		try {
			// A short read is taken as end of file and closes the input; the next call then fails
			// the read and returns null.
			readed = input.read(maxChunk);
		} catch (IOException e) {	return null; }			
		if (readed<=0)
			return null;
		if (readed<950)
			try {
				input.close();
			} catch (IOException e) {}
		
		resArr = new byte[9+readed];
		for (int i=0; i<readed; i++)
			resArr[9+i] = maxChunk[i];
		
		// The long holds the position after this chunk. For a 2000-byte file the three packets
		// carry 950, 950 and 100 bytes, with positions 950, 1900 and 2000.
		position = position + (long) readed;
		ByteUtils.writeType( (byte) 6, resArr ); // packet type
		ByteUtils.writeLong( position, resArr ); // position in file
		return resArr;
	}


	
	/**
	 * @return absolute paths of the readable files in dir, without names starting with "t<digits>_"
	 */
	public ArrayList listTransferableFiles( String dir) {
	 	ArrayList result = new ArrayList();
	 	if (dir==null || dir.length()==0)
	 		return result;
	 	
	 	File file = new File(dir);
	 	if (!file.isDirectory())
	 		return result;
	 	File[] files = file.listFiles();
	 	if (files==null)
	 		return result;

		for (File fil : files) {

			if (!fil.canRead())
				continue;
			// Skips names such as "t12_a" and also "t_a", since the digits are optional.
			if (fil.getName().matches("^t[0-9]*_.*"))
				continue;
			
			result.add(fil.getAbsolutePath());

		}    
		
		return result;
	}


	/**
	 * Returns true when the file is gone or its length differs from point_size; a null path counts
	 * as unchanged.
	 */
	public boolean isFileChanged(String point_path, long point_size) {
		if (point_path == null)
			return false;
		File file = new File ( point_path );
		if (!file.exists() || file.length()!=point_size) 
			return true;
		return false;
	}
	
	/**
	 * Returns 1 when opened, -1 otherwise. A missing, unreadable or empty file is refused, and
	 * position restarts at 0.
	 */
	public int openForReading( String path ) {
		if (input!=null)
			input = null;
		
		if ( path==null )
			return -1;

		file = new File(path);
		if (!file.exists())
			return -1;

		if (!file.canRead())
			return -1;
		if (file.length()==0) // empty files are not sent
			return -1;

		try {
			input = new FileInputStream ( file );
		}
		catch (FileNotFoundException e)	{
			file = null;
			return -1;
		}
		
		position = 0;
		return 1;
	}
	
	/**
	 * @param path full path of the file to write
	 * @param size expected file size
	 * @return 1 = ok; -1 = error
	 */
	public int openForWriting( String path, long size ) {
		if (output!=null)
			output = null;
		
		if ( path==null )
			return -1;

		file = new File(path);
		// parent directory, created if missing
		File prevDir = new File ( file.getAbsolutePath().replace(file.getName(), "") );
		if (prevDir==null) return -1;
		if (!prevDir.exists()){
			prevDir.mkdirs();
		}
		
		// A failure here is ignored; the canWrite check below decides.
		try{ file.createNewFile(); } catch(IOException e) {}
		
		if (file==null || !file.canWrite())
			return -1;
		
		// totalSize is the announced length that writeChunk counts toward. Opening the stream
		// truncates any existing content.
		totalSize = size;
		position = 0;
		try {
			output = new FileOutputStream( file );
		} catch (FileNotFoundException e) {
			file = null;
			return -1;
		}
		return 1;
	}
	

	public String encodeBase64( String text) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}
	
}
