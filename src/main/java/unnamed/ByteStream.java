/*
 * Opens an RFCOMM serial socket to a paired Bluetooth device whose name starts with deviceName,
 * and exposes its input as raw bytes (read) or text lines (readLine). setActivity and
 * setDeviceName must be called before connect. A non-null inputStream is the connected state:
 * connect sets it on success and disconnect clears it.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public class ByteStream
{

	InputStream inputStream;
	LineNumberReader reader;
	String deviceName;
	final int retryCount = 3;
	boolean connecting = false;
	/**
	 * Shared by every instance; connect uses it to ask the user to turn Bluetooth on, so it must
	 * be set before connect runs with the adapter off.
	 */
	static Activity activity;
	String status = "";

	public ByteStream()
	{
	}

	public static void setActivity(Activity activity)
	{
		ByteStream.activity = activity;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public boolean connect()
	{
		try
		{
			// Returns false on a platform without the Bluetooth classes.
			Class.forName("android.bluetooth.BluetoothAdapter");
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}

		if (deviceName == null) return false;

		connecting = true;
		status = "";

		BluetoothAdapter manager = BluetoothAdapter.getDefaultAdapter();
		if (manager == null)
		{
			connecting = false;
			return false;
		}

		// The enable request is only started; connect does not wait for its result and searches
		// bonded devices straight away.
		if (!manager.isEnabled())
		{
			Intent activateBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(activateBt, 2);
		}

		inputStream = null;

		for (BluetoothDevice dev : manager.getBondedDevices())
		{
			// A prefix match, so several bonded devices can match; they are tried in
			// getBondedDevices order until one connects.
			if (dev.getName() != null && dev.getName().startsWith(this.deviceName))
			{
				String devClass = dev.getBluetoothClass().toString() + " ";
				if (inputStream == null)
					try
					{
						// The UUID is the standard Serial Port Profile service UUID.
						BluetoothSocket connection = dev
								.createRfcommSocketToServiceRecord(UUID
										.fromString("00001101-0000-1000-8000-00805F9B34FB"));
						try
						{
							connection.connect();
							inputStream = connection.getInputStream();
							reader = new LineNumberReader(new InputStreamReader(inputStream));
						}
						catch (IOException e)
						{
							// A failed connect closes the socket and rethrows, so the outer catch
							// logs it and the loop moves on to the next matching device.
							try
							{
								connection.close();
							}
							catch (IOException closeError)
							{
								Log.e("Run.GPS", "Cannot close BT socket", closeError);
							}
							throw e;
						}
					}
					catch (IOException e)
					{
						Log.e("Run.GPS", "Cannot connect to BT device", e);
					}
				if (inputStream != null) break;
			}
		}

		connecting = false;
		return (inputStream != null);
	}

	/**
	 * Fills inputBuffer[0..bytesToRead-1]; false on an error or at the end of the stream.
	 */
	public boolean read(byte[] inputBuffer, int bytesToRead)
	{
		try
		{
			// Read data from input stream until bytesToRead bytes have come
			for (int n = 0, r; n < bytesToRead; n += r)
				if ((r = inputStream.read(inputBuffer, n, bytesToRead - n)) < 0) return false;
		}
		catch (Exception e)
		{
			Log.d("Run.GPS", "SerialConnector - Error reading data: " + e.getMessage(), e);
			return false;
		}
		return true;
	}

	public boolean isConnected()
	{
		return inputStream != null;
	}

	public void disconnect()
	{
		try
		{
			if (reader != null) reader.close();
			if (inputStream != null)
				inputStream.close();
		}
		catch (Exception e)
		{
			Log.e("Run.GPS", "Error disconnecting serial port", e);
		}
		finally
		{
			// Cleared in finally, so isConnected reports false even when close throws.
			inputStream = null;
		}
	}

	public String readLine()
	{
		try
		{
			// Yields null both at end of stream and when reading fails, including before connect
			// has created the reader.
			return reader.readLine();
		}
		catch (Exception e)
		{
			Log.e("Run.GPS", "Error reading line", e);
		}
		return null;
	}
}
