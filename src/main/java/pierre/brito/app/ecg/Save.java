/*
 * Asks for a file name, adds .xls and has Main.saveExcelFile write the shared static buffer Vt
 * with its count t. It then shows a toast with the outcome and closes either way; Cancel closes
 * without saving.
 */
package pierre.brito.app.ecg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Save extends Activity
{
	private Button btnSave;
	private Button btnCancel;
	private EditText editTextSave;
	
	private Main mMain = new Main();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		// Touches outside the dialog do not close it; only the two buttons do.
		setFinishOnTouchOutside(false);

		btnSave = findViewById(R.id.btnSave);
		btnCancel = findViewById(R.id.btnCancel);
		editTextSave = findViewById(R.id.editTextSave);

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String FILE_NAME = editTextSave.getText().toString() + ".xls";
				// Vt and t are static, so this exports whatever Main has recorded so far.
				if(mMain.saveExcelFile(FILE_NAME, mMain.Vt, mMain.t))
				{
					Toast.makeText(getApplicationContext(), "Arquivo salvo com sucesso.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Erro ao salvar o arquivo.", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
