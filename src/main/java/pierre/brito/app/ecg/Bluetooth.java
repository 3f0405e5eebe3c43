/*
 * Bluetooth serves two roles: started by the system as a ListActivity, it lists bonded devices and
 * returns the tapped row's address as its result; built with a host Activity's context, it asks to
 * enable the adapter, launches that picker, and opens the link. The host must pass its
 * onActivityResult calls to activityResult, which handles both request codes. On connection,
 * ConnectedThread reads the socket, and its Handler rebuilds carriage-return-ended lines and hands
 * numeric ones to Main.getDataBluetooth. The connection flag is static, so it is shared by every
 * instance.
 */
package pierre.brito.app.ecg;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("deprecation")

public class Bluetooth extends ListActivity {
	/**
	 * Set true only once the reader thread has started, and false in disconnectBluetooth.
	 */
	private static boolean CONNECTION_STATUS = false;
	/**
	 * Request codes come back unchanged through the host's onActivityResult into activityResult.
	 */
	private final int REQUEST_ACTIVATION = 1;
	private final int REQUEST_CONNECTION = 2;
	/**
	 * Stays null for the picker instance the system creates; the helper methods cast it to
	 * Activity, so they need the instance built with an Activity context.
	 */
	private Context mContext = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothSocket mBluetoothSocket = null;
	/**
	 * The picker writes the address under this key and activityResult reads it back with the same
	 * key.
	 */
	private String ID_MAC = null;

	public Bluetooth() { }
	public Bluetooth(final Context context) { mContext = context; }
		
	/**
	 * Each bonded device becomes one "name\naddress" row; with none, a single message row is shown
	 * instead.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> ArrayBluetooth = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> PairedDevice = mBluetoothAdapter.getBondedDevices();
		if (PairedDevice.size() > 0) {
			for (BluetoothDevice Device : PairedDevice) {
				String NAME_DEVICE = Device.getName();
				String ID_DEVICE = Device.getAddress();
				// The address goes last so onListItemClick can cut it from the end of the row.
				ArrayBluetooth.add(NAME_DEVICE + "\n" + ID_DEVICE);
			}
		}
		else ArrayBluetooth.add("Não há nenhum dispositivo pareado.");
		setListAdapter(ArrayBluetooth);	
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    String INFO = ((TextView) v).getText().toString();
	    // A colon-separated Bluetooth address is 17 characters, e.g. "00:11:22:33:44:55", so the
	    // row's last 17 characters are the address. A row without one returns no result.
	    String ID = INFO.substring(INFO.length()-17);	
        Intent RETURN_ID = new Intent(); 
        RETURN_ID.putExtra(ID_MAC, ID);
	    // Without a valid address no result is set, so the caller receives RESULT_CANCELED and
	    // activityResult reports the failure.
	    if (BluetoothAdapter.checkBluetoothAddress(ID)) setResult(RESULT_OK, RETURN_ID);
	    finish();
	}
	
	/**
	 * The user's answer to the enable request arrives as REQUEST_ACTIVATION through
	 * activityResult.
	 */
	public void enableBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter == null)
			Toast.makeText(mContext,"Este dispositivo não possui Bluetooth.", Toast.LENGTH_SHORT).show();
		else if (mBluetoothAdapter.isEnabled())
			Toast.makeText(mContext,"Bluetooth já está ativado.", Toast.LENGTH_SHORT).show();
		else if (!mBluetoothAdapter.isEnabled())
		{
            Intent Activate = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) mContext).startActivityForResult(Activate, REQUEST_ACTIVATION);
		}
		else Toast.makeText(mContext,"Erro desconhecido.", Toast.LENGTH_SHORT).show();
	}
	
	public void connectBluetooth() {
		// A socket that was never created or is no longer connected opens the picker; its answer
		// returns as REQUEST_CONNECTION.
		if((mBluetoothSocket == null) || !(mBluetoothSocket.isConnected()))
		{
			Intent OpenList = new Intent(mContext, Bluetooth.class);
			((Activity) mContext).startActivityForResult(OpenList, REQUEST_CONNECTION);
		}
		else Toast.makeText(mContext,"Bluetooth já está conectado.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Closing the socket makes the reader's blocking read fail, which ends its loop.
	 */
	public void disconnectBluetooth() {
		if(getConnectionStatus())
		{
			try { mBluetoothSocket.close(); } 
			catch (IOException e) { e.printStackTrace(); }
			setConnectionStatus(false);
		}
	}
	
	public boolean getConnectionStatus() { return CONNECTION_STATUS; }
	
	public void setConnectionStatus(boolean ConnectionStatus) { CONNECTION_STATUS = ConnectionStatus; }
	    	
	public void activityResult(int requestCode, int resultCode, final Intent data) {
		final UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		switch(requestCode)
		{
			case REQUEST_ACTIVATION:
				if (resultCode == RESULT_OK)
					Toast.makeText(mContext,"Bluetooth foi ativado.", Toast.LENGTH_SHORT).show();
				else {
					// Declining to enable Bluetooth closes the host activity.
					Toast.makeText(mContext,"Bluetooth não foi ativado.", Toast.LENGTH_SHORT).show();
					((Activity) mContext).finish(); 
				}
			break;
			case REQUEST_CONNECTION:
				if(resultCode == RESULT_OK) {
					// On RESULT_OK data is present, since the picker sets that code only together
					// with the address intent.
					final String MAC = data.getExtras().getString(ID_MAC);
					final BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(MAC);
					final Activity mActivity = (Activity) mContext;
					// The attempts block, so they run on a thread of their own; the reader and the
					// toasts start on the UI thread.
					new Thread() { public void run() {
						// Up to three attempts, each on a fresh socket; a failed one is closed, and
						// setting i to 4 ends the loop after a successful connect.
						for(int i=0;i<3;i++) {
							try {
								mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(mUUID);
								mBluetoothSocket.connect();
								if(mBluetoothSocket.isConnected()) {
									mActivity.runOnUiThread(new Runnable() { public void run() {
										// Built here on the UI thread so the reader's Handler
										// binds to the main looper and handleMessage runs on it.
										ConnectedThread mConnectedThread = new ConnectedThread(mBluetoothSocket);
										mConnectedThread.start();
										setConnectionStatus(true);
									}});
								}
							} catch (IOException e) { 
								    e.printStackTrace(); 
								    try { mBluetoothSocket.close(); } catch (IOException e2) { }
								    mActivity.runOnUiThread(new Runnable() { public void run() {
								    	Toast.makeText(mContext,"Tentando novamente...", Toast.LENGTH_LONG).show();
								    }});
							}
							// For example, if the first attempt fails and the second connects, i
							// becomes 4 and the third attempt is skipped.
							if(mBluetoothSocket.isConnected()) i = 4;
						}
						// The final socket state decides which toast is shown.
						mActivity.runOnUiThread(new Runnable() { public void run() {
							if(mBluetoothSocket.isConnected())
							{
									Toast.makeText(mContext,"Bluetooth está conectado.",Toast.LENGTH_SHORT).show();
									Toast.makeText(mContext,"Endereço MAC: " + MAC,Toast.LENGTH_LONG).show();
							}
							else Toast.makeText(mContext,"Erro durante a conexão.",Toast.LENGTH_SHORT).show();
						}});
					}}.start();
			     } else Toast.makeText(mContext,"Falha ao obter o endereço MAC.",Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Owns the socket streams: run blocks on reads and posts each chunk to mHandler, which
	 * assembles lines on the UI thread.
	 */
	private class ConnectedThread extends Thread {
		private final int MESSAGE_WRITE = 1;
		private final int MESSAGE_READ = 2;
	    private StringBuilder recDataString = new StringBuilder();
		private final InputStream mInputStream;
		private final OutputStream mOutputStream;
		/**
		 * Each reader gets its own Main instance, and all parsed lines go to it.
		 */
		private Main mMain = new Main();
		private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_READ: // Quando uma mensagem for lida.
						String readMessage = (String) msg.obj;
	                    recDataString.append(readMessage); 
	                    // Chunks are joined until a carriage return; each line up to one is taken
	                    // in turn, without the newline that may follow the carriage return.
	                    int endOfLineIndex;
	                    // For example, chunks "12" then "3\r\n45" give "123\r\n45"; "123" is
	                    // forwarded and "\n45" remains, its newline later removed by trim.
	                    while ((endOfLineIndex = recDataString.indexOf("\r")) >= 0)
	                    {
	                        String dataInPrint = recDataString.substring(0, endOfLineIndex).trim();
                            // Only lines starting with a digit are forwarded. Bytes after the
                            // carriage return stay for the next line.
                            if (!dataInPrint.isEmpty() && Character.isDigit(dataInPrint.charAt(0)))
                            	mMain.getDataBluetooth(dataInPrint);
                            recDataString.delete(0, endOfLineIndex + 1);   
	                    } 
					break;
			}
		}
	};
	
    public ConnectedThread(BluetoothSocket socket) {
		// Assigns the outer class's socket field, so cancel closes the same socket.
		mBluetoothSocket = socket;
		InputStream mInputStream = null;
		OutputStream mOutputStream = null;
		try {
			mInputStream = socket.getInputStream();
			mOutputStream = socket.getOutputStream();
		} catch (IOException e) { }
		this.mInputStream = mInputStream;	
		this.mOutputStream = mOutputStream;
	}
	
	public void run() {
		// At most 10 bytes per read, so one line usually spans several messages.
		byte[] buffer = new byte [10];
		int bytes;
		while(true) {
			try {
				bytes = mInputStream.read(buffer);        
				// End of stream.
				if (bytes < 0) break;
				String readMessage = new String(buffer, 0, bytes);
				// The byte count goes in arg1, but handleMessage uses only the string in obj.
				mHandler.obtainMessage(MESSAGE_READ, bytes, -1, readMessage).sendToTarget();
			} catch (IOException e) { 
				    Log.e("ConnectedThread","Erro ao ler o dado.");
					break; 
			}
		}
	}
	
	public void write(String input) {
		// Encoded with the platform default charset; a failed write is only logged.
		byte[] buffer = input.getBytes();
		try { mOutputStream.write(buffer); } 
		catch (IOException e) { Log.e("ConnectedThread","Erro ao enviar o dado."); }
	}
	
	public void cancel() {
		try { mBluetoothSocket.close(); } 
		catch (IOException e) { }
	}
}
	
}
