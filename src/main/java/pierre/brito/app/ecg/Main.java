/*
 * Shows a live signal plot and keeps the received samples for spreadsheet export. Text samples
 * passed to the static getDataBluetooth are parsed, recorded in the shared Vt/t buffer and
 * appended to the graph series while play is on. The options menu toggles play, clears the buffer,
 * switches scroll lock, steps the zoom, connects or disconnects the Bluetooth helper and opens
 * other screens. saveExcelFile writes any buffer it is given to an .xls file after checking the
 * storage state. Most state is static, so the Save activity shares it, and menu handling needs
 * onCreateOptionsMenu to have stored mMenu first.
 */
package pierre.brito.app.ecg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Main extends Activity
{
	/**
	 * Holds the play, lock, auto-scroll and window-width (xMax) settings read on every sample;
	 * static so the static getDataBluetooth can reach it.
	 */
	private static Graphic mGraphic = new Graphic();
	private static GraphView mGraphView;
	private static GraphViewSeries mSeries;
	private static LinearLayout mLinearLayout;
	/**
	 * x is where the next point is plotted; y is the last parsed sample.
	 */
	private static double x = 0;
	private static double y = 0;
	
	/**
	 * Capacity of Vt; samples past this count are still plotted but no longer recorded.
	 */
	private static int MAX = 100000;
	/**
	 * t counts recorded samples and is how many Vt entries an export writes; both are public so
	 * Save can read them.
	 */
	public static int t = 0;
	public static double[] Vt = new double[MAX];
		
	/**
	 * Stored in onCreateOptionsMenu; the item indices 0 to 5 used below follow the item order of
	 * menu_main.
	 */
	private static Menu mMenu;

	private Bluetooth mBluetooth = new Bluetooth(Main.this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_solid_red));

		mLinearLayout = findViewById(R.id.mLinearLayout);
		mGraphView = mGraphic.setGraphic(this, mGraphView, "", R.color.Green, 300, 0, 1123, -100);
		mSeries = mGraphic.setSeries(this, mSeries, "Sinal", R.color.Red, mGraphView);	
		mBluetooth.enableBluetooth();
		mLinearLayout.addView(mGraphView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		mMenu = menu;
		// The menu starts with items 0 to 4 disabled and item 5 enabled, the same state as after a
		// disconnect.
		disableButtons();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = true;

		int id = item.getItemId();
		if (id == R.id.Play)
		{
			// Toggling play swaps the icon and keeps item 5 disabled while plotting, enabling it
			// again on pause.
			if (mGraphic.getPlay())
			{
				mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_play));
				mMenu.getItem(5).setEnabled(true);
				mGraphic.setPlay(false);
			}
			else
			{
				mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_pause));
				mMenu.getItem(5).setEnabled(false);
				mGraphic.setPlay(true);
			}
		}
		else if (id == R.id.cleanUp)
		{
		    	// Clearing empties both the plot and the recorded buffer, so a later save exports
		    	// only samples received afterwards.
		    	mSeries.resetData(new GraphView.GraphViewData[] {});
			x = 0;
			Arrays.fill(Vt, 0);
			t = 0;
		}
		else if (id == R.id.scrollLock)
		{
			mGraphic.setLock(!mGraphic.getLock());
		}
		else if (id == R.id.zoomMin)
		{
			// Zoom steps xMax by 20 between 20 and 300; from 280 zoomMin gives 300 and a further
			// press does nothing, and from 40 zoomMax gives 20 and then stops.
			if (mGraphic.getxMax() < 300)
			{
				mGraphic.setxMax(mGraphic.getxMax() + 20);
			}
		}
		else if (id == R.id.zoomMax)
		{
			if (mGraphic.getxMax() > 20)
			{
				mGraphic.setxMax(mGraphic.getxMax() - 20);
			}
		}
		else if (id == R.id.Salvar)
		{
			Intent OPEN_SAVE = new Intent(Main.this, Save.class);
			startActivity(OPEN_SAVE);
		}
		else if (id == R.id.Conectar)
		{
			// Data controls are enabled as soon as connectBluetooth returns.
			mBluetooth.connectBluetooth();
			enableButtons();
		}
		else if (id == R.id.Desconectar)
		{
			if (mBluetooth.getConnectionStatus())
			{
				mBluetooth.disconnectBluetooth();
				disableButtons();
				Toast.makeText(getApplicationContext(), "Bluetooth foi desconectado.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Bluetooth não está conectado.", Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == R.id.Contato)
		{
			Intent GMAIL = new Intent(Intent.ACTION_SEND);
			GMAIL.setType("message/rfc822");
			GMAIL.putExtra(Intent.EXTRA_EMAIL, new String[] { "contato@mail.example" });
			GMAIL.putExtra(Intent.EXTRA_SUBJECT, "Assunto...");
			GMAIL.putExtra(Intent.EXTRA_TEXT, "Mensagem...");
			try
			{
				// The chooser lets the user pick a mail app; the catch covers devices that have
				// none.
				startActivity(Intent.createChooser(GMAIL, "Enviar e-mail com:"));
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(getApplication(), "Não há cliente de e-mail instalado.", Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == R.id.Sobre)
		{
			Intent OPEN_INFO = new Intent(Main.this, Sobre.class);
			startActivity(OPEN_INFO);
		}
		else
		{
			// Unhandled items return the superclass result instead of true.
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards every activity result, whatever its request code, to the Bluetooth helper.
		mBluetooth.activityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen drops the connection and resets the menu and play state, so coming
		// back needs a new connect.
		mBluetooth.disconnectBluetooth();
		disableButtons();
	}

	/**
	 * Handles one text sample and does nothing unless play is on. A non-numeric string or any
	 * other exception is only logged, and the sample is dropped. Because it changes views, it must
	 * run on the UI thread.
	 */
	public static void getDataBluetooth(String data)
	{
		try
		{
			if (mGraphic.getPlay())
			{
				y = Double.parseDouble(data);
				// Recording stops at MAX without notice, while plotting continues.
				if(t < MAX)
				{
					Vt[t] = y;		
					t++;
				}
				mSeries.appendData(new GraphView.GraphViewData(x, y), mGraphic.getAutoScroll());
				// With lock on, the plot restarts once x passes xMax: with xMax 100, the point at
				// x 101 is drawn, then the series is cleared and the next point goes to 0.
				if ((x > mGraphic.getxMax()) && (mGraphic.getLock()))
				{
					mSeries.resetData(new GraphView.GraphViewData[] {});
					x = 0;
				}
				else
				{
					x = x + 1;
				}

				// Locked, the view shows a fixed window from 0 of width xMax; unlocked, the window
				// trails the newest x, so x 250 and xMax 100 show 150 to 250.
				if (mGraphic.getLock())
				{
					mGraphView.setViewPort(0, mGraphic.getxMax());
				}
				else
				{
					mGraphView.setViewPort(x - mGraphic.getxMax(), mGraphic.getxMax());
				}
				mLinearLayout.removeView(mGraphView);
				mLinearLayout.addView(mGraphView);
			}
		}
		catch (Exception e)
		{
			Log.e("Error", "Erro ao plotar valor no gráfico.");
		}
	}

	/**
	 * Item 5 runs opposite to items 0 to 4: off while connected, on otherwise.
	 */
	private void enableButtons()
	{
		mMenu.getItem(0).setEnabled(true);
		mMenu.getItem(1).setEnabled(true);
		mMenu.getItem(2).setEnabled(true);
		mMenu.getItem(3).setEnabled(true);
		mMenu.getItem(4).setEnabled(true);
		mMenu.getItem(5).setEnabled(false);
	}

	/**
	 * Also resets the play icon and stops plotting, so samples that arrive later are ignored until
	 * play is pressed again.
	 */
	private void disableButtons()
	{
		mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_play));
		mMenu.getItem(0).setEnabled(false);
		mMenu.getItem(1).setEnabled(false);
		mMenu.getItem(2).setEnabled(false);
		mMenu.getItem(3).setEnabled(false);
		mMenu.getItem(4).setEnabled(false);
		mMenu.getItem(5).setEnabled(true);
		mGraphic.setPlay(false);
	}
	/**
	 * Returns the index of the largest value in Vetor from Min up to Max exclusive, keeping the
	 * first on ties; Vetor[Min] must exist. {3,7,7} with 0 and 3 gives 1.
	 */
	private int getMaxValue(int[] Vetor, int Min, int Max)
	{
		int i=Min, x=Vetor[Min];
		for(int k=Min; k<Max; k++)
		{
			if(Vetor[k] > x)
			{
				x=Vetor[k];
				i=k;
			}
		}
		return i;
	}
	
	/**
	 * Same scan for the smallest value: {5,2,2,9} with 0 and 4 gives 1.
	 */
	private int getMinValue(int[] Vetor, int Min, int Max)
	{
		int i=Min, x=Vetor[Min];
		for(int k=Min; k<Max; k++)
		{
			if(Vetor[k] < x)
			{
				x=Vetor[k];
				i=k;
			}
		}
		return i;
	}
	
	/**
	 * Writes a one-sheet workbook holding a single text cell at A1 to a fixed file in the Excel
	 * ECG folder, using the jxl library; exceptions are only printed.
	 */
	private void exportToExcel()
	{
		String DIR = Environment.getExternalStorageDirectory() + "/Excel ECG/";
		File mFile = new File(DIR, "Testeo1.xls");
		
		WritableWorkbook mWritableWorkbook = null;
		try
		{
			mWritableWorkbook = Workbook.createWorkbook(mFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		mWritableWorkbook.createSheet("Planilha ECG", 0);
		WritableSheet Planilha = mWritableWorkbook.getSheet(0);
		
		Label mLabel = new Label(0, 0, "Primeira célula");
		
		try
		{
			Planilha.addCell(mLabel);
		}
		catch (RowsExceededException e)
		{
			e.printStackTrace();
		}
		catch (WriteException e)
		{
			e.printStackTrace();
		}
		
		try
        {
            mWritableWorkbook.write();
            mWritableWorkbook.close();
        }
        catch (IOException e)
        {
			e.printStackTrace();
		}
        catch (WriteException e)
        {
			e.printStackTrace();
		}
	}

    /**
     * Returns true only when the workbook has been written out; unmounted or read-only storage, an
     * I/O error or any other exception in writing gives false. Row 0 holds the headers t and V(t),
     * and row i+1 holds i+1 and Vt[i] for each i below t, so t = 2 gives two data rows numbered 1
     * and 2. t must not exceed Vt.length. fileName is relative to the external storage root, and
     * an existing file is overwritten.
     */
    public static boolean saveExcelFile(String fileName, double[] Vt, int t)
    {
        boolean status = false;

        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) 
        {
            Log.w("FileUtils", "Storage not available or read only");
            return false;
        }
 
        //New Workbook
        org.apache.poi.ss.usermodel.Workbook mWorkbook = new HSSFWorkbook();
 
        Cell c = null;
 
        //Cell style for header row
        CellStyle mCellStyleHeader = mWorkbook.createCellStyle();
        mCellStyleHeader.setAlignment(CellStyle.ALIGN_CENTER);
        mCellStyleHeader.setBorderTop(CellStyle.BORDER_MEDIUM);
        mCellStyleHeader.setBorderBottom(CellStyle.BORDER_MEDIUM);
        mCellStyleHeader.setBorderLeft(CellStyle.BORDER_MEDIUM);
        mCellStyleHeader.setBorderRight(CellStyle.BORDER_MEDIUM);
        mCellStyleHeader.setFillForegroundColor(IndexedColors.RED.getIndex());
        mCellStyleHeader.setFillPattern(CellStyle.SOLID_FOREGROUND);
        
        //Cell style for cells
        CellStyle mCellStyleData = mWorkbook.createCellStyle();
        mCellStyleData.setAlignment(CellStyle.ALIGN_CENTER);
        mCellStyleData.setBorderTop(CellStyle.BORDER_MEDIUM);
        mCellStyleData.setBorderBottom(CellStyle.BORDER_MEDIUM);
        mCellStyleData.setBorderLeft(CellStyle.BORDER_MEDIUM);
        mCellStyleData.setBorderRight(CellStyle.BORDER_MEDIUM);
        mCellStyleData.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        mCellStyleData.setFillPattern(CellStyle.SOLID_FOREGROUND);
 
        //New Sheet
        Sheet mSheet = mWorkbook.createSheet("Planilha ECG");
 
        //Generate row of headers
        Row mRow = mSheet.createRow(0);
        c = mRow.createCell(0);
        c.setCellValue("t");
        c.setCellStyle(mCellStyleHeader);
 
        c = mRow.createCell(1);
        c.setCellValue("V(t)");
        c.setCellStyle(mCellStyleHeader);
 
        //Generate Data
        for (int i = 0; i < t; i++) 
        {
            mRow = mSheet.createRow(i+1);
            c = mRow.createCell(0);
            c.setCellValue(i+1);
            c.setCellStyle(mCellStyleData);
 
            c = mRow.createCell(1);
            c.setCellValue(Vt[i]);
            c.setCellStyle(mCellStyleData);
        }
 
        // Widths are in 1/256 of a character, so 3000 is about 11 characters.
        mSheet.setColumnWidth(0, 3000);
        mSheet.setColumnWidth(1, 3000);
 
        //Write to memory card
        File mFile = new File(Environment.getExternalStorageDirectory(), fileName);
        FileOutputStream mFileOutputStream = null;
        
        try 
        {
            mFileOutputStream = new FileOutputStream(mFile);
            mWorkbook.write(mFileOutputStream);
            Log.w("FileUtils", "Writing file" + mFile);
            status = true;
        } 
        catch (IOException e)
        {
            Log.w("FileUtils", "Error writing " + mFile, e);
            status = false;
        } 
        catch (Exception e) 
        {
            Log.w("FileUtils", "Failed to save file", e);
            status = false;
        } 
        finally 
        {
            // Close failures are ignored, so they cannot change the returned status.
            try 
            {
                if (null != mFileOutputStream)
                {
                    mFileOutputStream.close();
                }
            } 
            catch (Exception e)
            {}
        }

        return status;            
    }
 
    //Check if external memory is read-only
    public static boolean isExternalStorageReadOnly() 
    {
        boolean exReadOnly = false;
        
        String exStorageState = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(exStorageState))
        {
            exReadOnly = true;
        }

        return exReadOnly;
    }
 
    //Check if external memory is available
    public static boolean isExternalStorageAvailable() 
    {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount gives false here.
        boolean exAvailable = false;

        String exStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(exStorageState))
        {
            exAvailable = true;
        }

        return exAvailable;
    }
}
