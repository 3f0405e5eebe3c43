package pierre.brito.app.ecg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

public class SplashScreen extends Activity
{
	private CountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		splash_screen();
	}

	public void splash_screen()
	{
		// Waits 4 seconds. The 10 ms ticks do nothing. Finishing the splash afterwards keeps Back
		// from returning to it; leaving it earlier with Back cancels the wait.
		mCountDownTimer = new CountDownTimer(4000, 10)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				//Sem nada correspondente
			}
			@Override
			public void onFinish()
			{
				Intent OPEN_MAIN = new Intent(SplashScreen.this, Main.class);
				startActivity(OPEN_MAIN);
				finish();
			}
		}.start();		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mCountDownTimer.cancel();
	}
}
