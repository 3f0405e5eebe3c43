/*
 * Shows an information screen that closes when the user taps anywhere on its root layout,
 * returning to the screen that opened it.
 */
package pierre.brito.app.ecg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class Sobre extends Activity
{
	private RelativeLayout Sobre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);
		
		Sobre = findViewById(R.id.Sobre);
		Sobre.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
