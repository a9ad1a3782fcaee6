/*
 * Packs named files and directories from one directory into an uncompressed zip that also holds an
 * info.dat file with the creation time, and unpacks such a zip from a content Uri into a
 * destination directory. createBackup writes info.dat, adds each name and then info.dat through
 * the recursive addToZip, and deletes info.dat afterwards. extractZip reads the entries in order
 * and uses isWithin to skip any entry whose resolved path leaves the destination. The mode flags
 * restrict extraction to info.dat alone, or send directory entries to a plain mkdir.
 */
package app.support;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipBackup
{
	/**
	 * With MODE_INFO_ONLY, only an entry named exactly info.dat is written, and the loop stops
	 * after it. With MODE_SKIP_DIRS, directory entries go to the mkdir branch instead of the
	 * file-writing one.
	 */
	public static int MODE_INFO_ONLY = 1;
	public static int MODE_SKIP_DIRS = 2;

	/**
	 * A file becomes one entry named path/name, or just name when path is empty. A directory gets
	 * no entry of its own; its children are added with its name as a prefix, so "db" holding
	 * "a.sqlite" yields "db/a.sqlite", and an empty directory adds nothing. A missing file is
	 * skipped, and an IOException is logged.
	 */
	public static void addToZip(ZipOutputStream zoutStream, File f, String path)
	{
		try
		{
			if(f == null || !f.exists())
				return;

			String entryName = f.getName();
			if(path != null && !path.isEmpty())
				entryName = path + "/" + f.getName();

			if(!f.isDirectory())
			{
				byte[] databuffer = new byte[1024];
				int readCount;
				FileInputStream fis = null;
				fis = new FileInputStream(f);

				ZipEntry entry = new ZipEntry(entryName);
				zoutStream.putNextEntry(entry);

				while((readCount = fis.read(databuffer)) > 0)
					zoutStream.write(databuffer, 0, readCount);

				zoutStream.closeEntry();
				fis.close();
				return;
			}

			File[] files = f.listFiles();
			for(File file : files)
				addToZip(zoutStream, file, entryName);
		}
		catch(IOException e)
		{
			Log.e("", e.getMessage());
		}
	}

	/**
	 * Returns true once the entry loop ends, whether it runs out of entries or breaks, and false
	 * if any exception escapes. Entries rejected by isWithin are skipped without affecting the
	 * result.
	 */
	public static boolean extractZip(Context ctx, Uri inputUri, String destinationDirectory,int backupMode)
	{
		byte[] buffer = new byte[16 * 1024]; // 16k buffer
		boolean created = false;
		InputStream zipStreamObj = null;
		ZipInputStream zipInputStream = null;

		try
		{
			File destinationDirectoryFile = new File(destinationDirectory);
			if(!destinationDirectoryFile.exists())
				destinationDirectoryFile.mkdirs();
			String destinationCanonicalPath = destinationDirectoryFile.getCanonicalPath();

			zipStreamObj = ctx.getContentResolver().openInputStream(inputUri);
			zipInputStream = new ZipInputStream(zipStreamObj);

			ZipEntry ze = zipInputStream.getNextEntry();
			String filename = "";
			while(ze != null)
			{
				if(backupMode != MODE_SKIP_DIRS || !ze.isDirectory())
				{
					filename = ze.getName();
					if(backupMode != MODE_INFO_ONLY || filename.equals("info.dat"))
					{
						// Canonicalising collapses ".." segments and symlinks before the
						// containment check, so the check sees the real target.
						String canonicalPath = new File(destinationDirectory + File.separator + filename).getCanonicalPath();
						if(!isWithin(destinationCanonicalPath, canonicalPath))
						{
							ze = zipInputStream.getNextEntry();
							continue;
						}

						// The canonical path is split at its last "/": /x/sub/a.db gives the
						// folder /x/sub and the name a.db.
						int li = canonicalPath.lastIndexOf("/");
						filename = canonicalPath.substring(li + 1);
						String fileLocation = canonicalPath.substring(0, canonicalPath.lastIndexOf("/"));

						new File(fileLocation).mkdirs(); //mkdirs creates a dir only if not exists! MUST be before New file!!!

						File newfile = new File(fileLocation, filename);
						newfile.createNewFile();

						FileOutputStream fileOutputStream = new FileOutputStream(newfile);

						int count;
						while((count = zipInputStream.read(buffer)) > 0)
							fileOutputStream.write(buffer, 0, count);

						fileOutputStream.close();
					}
					else
					{
						ze = zipInputStream.getNextEntry();
						continue;
					}
				}
				else
				{
					File dirFile = new File(destinationDirectory + File.separator + ze.getName());
					if(isWithin(destinationCanonicalPath, dirFile.getCanonicalPath()))
						dirFile.mkdir();
				}

				// The next entry is fetched before the info-only check; filename still names the
				// entry just written, so the check fires right after info.dat.
				ze = zipInputStream.getNextEntry();

				if(backupMode == MODE_INFO_ONLY && filename.equals("info.dat"))
				{
					try
					{
						// Whether reading to the end succeeds or throws, the loop ends here.
						BufferedReader bf = new BufferedReader(new FileReader(new File(destinationDirectory + File.separator + filename)));
						String data;
						while((data = bf.readLine()) != null)
						{
							continue;
						}
						bf.close();
						break;
					}
					catch(IOException e)
					{
						break;
					}
				}
			}
			created = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(zipInputStream != null)
					zipInputStream.close();
				else if(zipStreamObj != null)
					zipStreamObj.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return created;
	}

	/**
	 * Appending the separator first keeps a sibling such as /data/app2 from matching the base
	 * /data/app.
	 */
	private static boolean isWithin(String basePath, String path)
	{
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	/**
	 * Each name in filesToZip is resolved against dir, and the zip is written to dir/outName.
	 * Exceptions are logged, and anything already written is left in place.
	 */
	public static void createBackup(String dir, String outName, String[] filesToZip)
	{
		try
		{
			String newHistoryDirInfo = "";
			String lineBreak = "\n";
			String infoFileName = dir + File.separator + "info.dat";
			FileOutputStream infoOutputStream = null;

			Date curDT = new Date();
			// The loop runs once and writes a single line: the four-digit year, then the two-digit
			// month and day, a "-", and the two-digit hour and minute.
			for(int q = 0; q < 1; q++)
				newHistoryDirInfo += String.format("%tY%tm%td-%tH%tM", curDT, curDT, curDT, curDT, curDT) + lineBreak;

			infoOutputStream = new FileOutputStream(infoFileName);
			infoOutputStream.write(newHistoryDirInfo.getBytes());
			infoOutputStream.flush();
			infoOutputStream.close();

			FileOutputStream fileOutputStream = new FileOutputStream(dir + File.separator + outName);
			ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
			zipOutputStream.setLevel(0); // 0 => store only (no compression)

			for(String fn : filesToZip)
			{
				addToZip(zipOutputStream, new File(dir + File.separator + fn), "");
			}

			File infoFile = new File(dir + File.separator + "info.dat");
			addToZip(zipOutputStream, infoFile, "");
			// info.dat is deleted only after its entry is written, because addToZip reads it from
			// disk.
			infoFile.delete();

			zipOutputStream.flush();
			zipOutputStream.close();

			fileOutputStream.flush();
			fileOutputStream.close();
		}
		catch(Exception e)
		{
			Log.e("", e.getMessage());
		}
	}
}
