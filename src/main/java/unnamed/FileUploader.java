/*
 * Uploads a file to an HTTP endpoint as a multipart/form-data POST, either in one request or split
 * into numbered chunk files sent one after another. splitFile writes inputFile.1, inputFile.2 and
 * so on. uploadInParts then sends each chunk through uploadMultipart, renaming every chunk except
 * the last with a "part" suffix. Progress goes to the shared ProgressListener in the range 30 to
 * 70 for each request. Failures are caught and returned as the response text instead of being
 * thrown.
 */
package unnamed;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class FileUploader
{
	ProgressListener listener;
	
	public FileUploader(ProgressListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Splits inputFile into inputFile.1, inputFile.2 and so on, and returns the number of parts,
	 * or 0 after an I/O error. A part stops once it reaches length bytes after a whole read, so it
	 * can run up to one buffer over. For example, with a length of 2500 and full 1024-byte reads,
	 * a part ends at 3072 bytes. An empty input still yields one empty part.
	 */
	int splitFile(String inputFile, long length)
	{
		int fileIndex = 0;
		FileInputStream reader = null;
		FileOutputStream writer = null;
		
		try
		{
			int fileCount = 1;
			
			reader = new FileInputStream(inputFile);
			byte[] buffer = new byte[1024];
			
			while (true)
			{
				String outputFile = inputFile + "." + fileCount;
								
				writer = new FileOutputStream(outputFile);
				int partSize = 0;
				long fileSize = 0;
				do
				{
					partSize = reader.read(buffer);
					if (partSize > 0)
					{
						writer.write(buffer, 0, partSize);
						fileSize += partSize;
						
						if (fileSize >= length)
							break;
					}
				} while (partSize > 0);
				
				writer.close();
				// Cleared so the finally block does not close the finished part's stream a second
				// time.
				writer = null;
				// When the input size lands exactly on a part boundary, the next part is created
				// empty, so it is deleted and not counted. For example, 3072 bytes with a length
				// of 3072 gives 1 part.
				if (fileSize == 0 && fileCount > 1)
				{
					new File(outputFile).delete();
					fileCount--;
					break;
				}
				if (partSize <= 0)
					break;
				fileCount++;
			}
						
			reader.close();
			// Set only after the whole input has been read, so any exception leaves the return
			// value at 0.
			fileIndex = fileCount;
		} catch (FileNotFoundException fexc)
		{
			fexc.printStackTrace();
			
		} catch (IOException exc)
		{
			exc.printStackTrace();
		} finally
		{
			closeQuietly(writer);
			closeQuietly(reader);
		}
		
		return fileIndex;
	}
	
	private static void closeQuietly(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			} catch (IOException exc)
			{
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends one multipart POST containing a part for each form element, then the file part named
	 * fieldName with targetName as its filename, and returns the response body. On an exception it
	 * returns the exception's message instead.
	 */
	public String uploadMultipart(String uploadFile, String targetName, HashMap formElements, String postURL, 
			String uploadPath, String fieldName, String user, String password)
	{
		String boundary = "*****";
		
		String response = "";
		FileInputStream fileInputStream = null;
		int bytesRead, bufferSize;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;
		RandomAccessFile rafile = null;
		
		try 
		{
			File sourceFile = new File(uploadFile);
			fileInputStream = new FileInputStream(sourceFile);

			URL url = new URL(postURL);
			connection = (HttpURLConnection) url.openConnection();

			StringBuilder header = new StringBuilder();
			String name;
			// Keys and values of formElements must be Strings. Anything else throws
			// ClassCastException, which the general catch turns into the returned message.
			for (Iterator it = formElements.keySet().iterator(); it.hasNext(); )
			{
				name = (String)it.next();
				header.append("--" + boundary + "\r\n");
				header.append("Content-Disposition: form-data; name=\"" + name + "\"");
				header.append("\r\n");
				header.append("\r\n");
				header.append((String)formElements.get(name));
				header.append("\r\n");
			}
			header.append("--" + boundary + "\r\n");

			header.append("Content-Disposition: form-data; name=\"" + fieldName + "\";" + " filename=\"" + 
					targetName + "\"" + "\r\n");	
			header.append("\r\n");
			
			StringBuilder footer = new StringBuilder();
			footer.append("\r\n");
	        footer.append("--" + boundary + "--" + "\r\n");

			rafile = new RandomAccessFile(uploadFile, "r");
			long remainingSize = rafile.length();
			long totalSize = remainingSize;
		
			int contentLength = header.length() + (int)remainingSize + footer.length();
	        
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			// Basic authentication is added only when both user and password are non-null; it is
			// the Base64 of the UTF-8 bytes of "user:password".
			if (user != null && password != null)
			{
				String credentials = user + ":" + password;
				byte[] bytes = credentials.getBytes("UTF-8");
				
				connection.setRequestProperty("Authorization", "Basic " + 
						Base64.encode(bytes));
			}
			
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// The body is streamed as the header bytes, then the raw file bytes, then the closing
			// boundary.
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.write(header.toString().getBytes("UTF-8"));

			remainingSize = 0;
			bufferSize = 4 * 1024;
			byte[] buffer = new byte[bufferSize];
			while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) > 0)
			{
				outputStream.write(buffer, 0, bytesRead);
				remainingSize += bytesRead;

				// upload progress is reported in the range 30..70
				int value = (int)(40 * remainingSize / totalSize) + 30;
				listener.setProgress(value);
			}
			// writeBytes keeps only the low byte of each char, which is enough here because the
			// footer is ASCII.
			outputStream.writeBytes(footer.toString());
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
			outputStream = null;

			// bytesRead now holds the HTTP status code.
			bytesRead = connection.getResponseCode();
			// Codes above 400 read the error stream and HTML-unescape it; other codes read the
			// normal input stream. Line breaks are dropped in both cases because the lines are
			// joined directly.
			if (bytesRead > 400)
			{
				StringBuilder responseText = new StringBuilder();
				inputStream = new DataInputStream(connection.getErrorStream());				
				for (String str; (str = inputStream.readLine()) != null; )
					responseText.append(str);
				
				inputStream.close();
				inputStream = null;
				response = responseText.toString();
				response = UnitFormat.unescapeHtml(response);
			} else
			{
				StringBuilder responseText = new StringBuilder();
				inputStream = new DataInputStream(connection.getInputStream());			

				for (String str; (str = inputStream.readLine()) != null; )
					responseText.append(str);
				
				inputStream.close();
				inputStream = null;
				response = responseText.toString();			
			}
		}
		catch (MalformedURLException exc) 
		{
			exc.printStackTrace();
			response = exc.getMessage();
		} catch (Exception exc) 
		{
			exc.printStackTrace();
			response = exc.getMessage();
		} finally
		{
			closeQuietly(rafile);
			closeQuietly(fileInputStream);
			closeQuietly(outputStream);
			closeQuietly(inputStream);
		}
		
		return response;
	}
	
	/**
	 * Returns only the last part's response; the responses of earlier parts are overwritten. When
	 * splitting fails, it returns a fixed error text.
	 */
	public String uploadInParts(String filename, String target, HashMap formData, String postURL, 
			String postPath, String paramName, String user, String password, long partSize)
	{
		int fileCount = splitFile(filename, partSize);
		String response = "";
		
		if (fileCount > 0)
		{
			for (int partIndex = 1; partIndex <= fileCount; partIndex++)
			{
				String partName;
				// Parts before the last drop the target's final 3 characters and add "part" plus
				// the index. For example, "run.zip" gives "run.part1", while the last part keeps
				// "run.zip". With more than one part, target must therefore be at least 3
				// characters long.
				if (partIndex < fileCount)
					partName = target.substring(0, target.length() - 3) + "part" + partIndex;
				else
					partName = target;
				response = uploadMultipart(filename + '.' + partIndex, partName, 
						formData, postURL, postPath, paramName, user, password);
			}
		} else
			response = "ERROR: Cannot split file for upload";
		
		return response;
	}
	
	
}
