/*
 * Rotates banners on each timer tick. The last index is read from shared preferences under
 * bannerNumber, advanced by one with wrap-around and saved back. The chosen Banner is then sent to
 * the handler as a serializable bundle entry in a message whose what is 1.
 */
package pl.com.tt.msport.task;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.TimerTask;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.ws.model.Banner;

public class BannerTimerTask extends TimerTask {
	private static String TAG = "BannerTimerTask";

	private ArrayList<Banner> banners;
	private Handler handler;

	public BannerTimerTask(ArrayList<Banner> banners, Handler handler) {
		this.banners = banners;
		this.handler = handler;

	}

	@Override
	public void run() {

		Banner banner;

		SharedPreferences preferences = MSportsApplication.getPreferences();
		int bannerNumber = preferences.getInt("bannerNumber", 0);
		bannerNumber++;

		// With 3 banners, a stored 2 becomes 3 and wraps to 0. With nothing stored, the default 0
		// becomes 1, so the first tick shows the second banner.
		if (bannerNumber >= banners.size())
			bannerNumber = 0;

		banner = banners.get(bannerNumber);

		// Zapis do preferencji nowego indeksu banera
		preferences.edit().putInt("bannerNumber", bannerNumber).commit();

		// Przekazanie bannera przez Handler
		Bundle bundle = new Bundle();
		bundle.putSerializable("BANNER", banner);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);

		// The handler processes the message on its own thread, not on the timer thread that runs
		// this task.
		handler.sendMessage(msg);
	}
}
