/*
 * Boots the packaged app under Robolectric with native graphics. It finds the launcher activity
 * through the manifest's launch intent rather than naming a class, prints the song titles the list
 * rendered, and draws the decor view into a PNG.
 */
package com.brisanex.annamayyakeerthanalu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: launches the app's launcher activity as the launcher would,
 * prints the titles that its list shows and saves the window as target/main-activity.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The manifest must declare a launcher activity, or this intent is null.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start, resume and visible, so the list is laid
    // out and the window is sized before either is read.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

    RecyclerView list = activity.findViewById(R.id.allSongsList);
    // getChildCount counts only the rows that are laid out, so a long index prints just the
    // visible titles.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView title = list.getChildAt(i).findViewById(R.id.songTitleText);
      System.out.println(title.getText());
    }

    View window = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // The target directory must already exist, because FileOutputStream does not create it.
    try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved target/main-activity.png");
  }
}
