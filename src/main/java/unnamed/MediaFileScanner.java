/*
 * Recursively collects the paths of image files, plus audio and video files when includeAudio is
 * set, whose modification time falls within an inclusive range. Each directory is listed twice:
 * first for matching files, then for subdirectories, which are searched into the same vector.
 * Hidden names, the run file path and the app's data directory are skipped. Errors are printed and
 * the walk goes on. cancel() sets a flag that is checked before each file and each subdirectory.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

public class MediaFileScanner
{	
	/**
	 * Built with the platform separator, which gives /sdcard/run.gps on Android.
	 */
	static String runFilePath = File.separatorChar+"sdcard"+File.separatorChar+"run.gps";
	String appDirectory;
	public MediaFileScanner()
	{
		appDirectory = AppContext.getInstance().getDataDir();
	}
	
	/** Adds the paths of matching image and media files below the given directory to the vector and returns it. */
	public Vector findMediaFiles(Vector items,String photoDir, long timestamp, long timestampTo, boolean includeAudio)
	{
		
		if (photoDir != null  && photoDir.length() != 0)
		{			 
		 // Doubled separators are collapsed once: "a//b" becomes "a/b", but "a///b" only becomes
		 // "a//b".
		 photoDir = photoDir.replace("//","/");
		 photoDir = photoDir.replace("\\\\","\\");
		 
     	 // The trailing separator is dropped so that child paths joined below don't get two.
     	 if (photoDir.endsWith(File.separator))
	        photoDir = photoDir.substring(0,photoDir.length()-1);
					
		  // The path is lower-cased only for the runFilePath check; the app directory match is
		  // case-sensitive.
		  if (photoDir.toLowerCase().startsWith(runFilePath)||photoDir.startsWith(appDirectory))
		  {
			  return items;
		  }		  
		  try
		  {
			  File dir = new File(photoDir);
			  String[] dirContents = dir.list();
			  if (dirContents != null)
			  {
		        for (int i=0;i<dirContents.length;i++)
		        {
			      String item = dirContents[i];
			      if (item == null) continue;
			      String fpath = photoDir + File.separatorChar + item;
			      
			      File itemFile = new File(fpath);
			      if (itemFile.isFile())
			      {			        
			        if (cancelled) break;
			        if (!item.startsWith("."))			        
			        {
			      	  // Extensions match regardless of case, while the stored path keeps its
			      	  // original case.
			      	  item = item.toLowerCase();
			      	  if (item.endsWith(".jpg") || item.endsWith(".png") || (includeAudio && ( 
			      	      item.endsWith(".wav")                          ||
			      	    item.endsWith(".mp3")  ||
			      	      item.endsWith(".mp4")                          ||
			      	      item.endsWith(".mov")                          ||
			      	      item.endsWith(".mpg")                          ||
			      	      item.endsWith(".mpeg")                         ||
			      	      item.endsWith(".avi")                          ||
			      	      item.endsWith(".3gp")                          ||
			      	      item.endsWith(".wmv")
			      	      )))
			      	  {
			      	    String photoFile = fpath;
			      	    try
			      	    {
			      	      long lastModified = itemFile.lastModified();			      	      
			      	      // Both ends are inclusive and are compared with File.lastModified in
			      	      // milliseconds.
			      	      if ((lastModified>=timestamp&&lastModified<=timestampTo))
			      	      {			      	      
			      	        // A path already in the vector is not added a second time.
			      	        if (!items.contains(photoFile))
			      	          items.add(photoFile);
			      	      }
			      	    }
			      	    catch (Exception x)
			      	    {
			    	      x.printStackTrace();
			    	    }			      	    
			          }
			        }
			      }		        
		        }
			  }
		      }
		      catch (Exception x)
		      {
		    	x.printStackTrace();
		      }
		
		      try
		      {
		    	File dir = new File(photoDir);
			    String[] dirContents = dir.list();
			    if (dirContents != null)
			    {
			      for (int i=0;i<dirContents.length;i++)
			      {
			    	String fileName = dirContents[i];
			    	if (fileName.startsWith(".")) continue;
			    	String fullPath = photoDir + File.separatorChar + fileName;
				      File itemFile = new File(fullPath);
				      if (itemFile.isDirectory())
				      {
				    	if (cancelled) return items;
					    if (fileName != null) findMediaFiles(items,fullPath,timestamp,timestampTo,includeAudio);
				      }
			      }
			    }
		      }
		      catch (Exception x)
		      {
		    	x.printStackTrace();
		      }		      
		  
		}
		return items;
	}

	/**
	 * Only ever set to true, so a cancelled scanner stays cancelled for later calls.
	 */
	boolean cancelled = false;
	
	public void cancel()
	{
		cancelled = true;
	}	

}
