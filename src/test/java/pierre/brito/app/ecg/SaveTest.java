/*
 * Checks Save, the screen that Main's Salvar item opens, which writes the stored samples to an
 * .xls file on external storage. openSave plays two samples, stops playing and builds Save from
 * the intent Main started; each test then types a name or taps a button. The first test reads the
 * file back with Apache POI, the second expects failure without mounted storage, and the third
 * expects cancelling to show no toast.
 */
package pierre.brito.app.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SaveTest extends Phone {
	/** Plots two samples, then opens Save from Main's menu. */
	private static Save openSave() {
		Main main = startMain(true);
		shadowOf(main).clickMenuItem(R.id.Play);
		Main.getDataBluetooth("512");
		// A negative, fractional value checks that the sign and the fraction reach the sheet
		// unchanged.
		Main.getDataBluetooth("-3.5");
		shadowOf(main).clickMenuItem(R.id.Play);
		shadowOf(main).clickMenuItem(R.id.Salvar);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Save.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(Save.class, open).setup().get();
	}

	@Test
	public void saveWritesTheStoredSamplesAsXls() throws Exception {
		// Only this test mounts storage; the next one keeps Robolectric's default state, in which
		// saving is expected to fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Save save = openSave();
		((EditText) save.findViewById(R.id.editTextSave)).setText("exame");
		save.findViewById(R.id.btnSave).performClick();
		assertEquals("Arquivo salvo com sucesso.", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());

		File file = new File(Environment.getExternalStorageDirectory(), "exame.xls");
		try (FileInputStream in = new FileInputStream(file)) {
			Sheet sheet = new HSSFWorkbook(in).getSheet("Planilha ECG");
			assertEquals("t", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("V(t)", sheet.getRow(0).getCell(1).getStringCellValue());
			// Row 0 is the header, so row 2 holds the second sample, t = 2 and V = -3.5. A last
			// row number of 2 means exactly the header plus two samples.
			assertEquals(2, sheet.getRow(2).getCell(0).getNumericCellValue(), 0);
			assertEquals(-3.5, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);
			assertEquals(2, sheet.getLastRowNum());
		}
	}

	@Test
	public void saveWithoutStorageFailsAndCloses() {
		Save save = openSave();
		((EditText) save.findViewById(R.id.editTextSave)).setText("exame");
		save.findViewById(R.id.btnSave).performClick();
		assertEquals("Erro ao salvar o arquivo.", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "exame.xls").exists());
	}

	@Test
	public void cancelClosesWithoutSaving() {
		Save save = openSave();
		// The toast count is taken before the tap, so an unchanged count afterwards shows that
		// cancelling showed no toast.
		int toasts = ShadowToast.shownToastCount();
		save.findViewById(R.id.btnCancel).performClick();
		assertTrue(save.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
