/*
 * Checks the launcher screen. The index list must show the three titles in order, and tapping a
 * row must start the song screen with that row's id as a string extra.
 */
package com.brisanex.annamayyakeerthanalu.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brisanex.annamayyakeerthanalu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void listsTheIndexTitlesAndOpensTheTappedSong() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    RecyclerView list = activity.findViewById(R.id.allSongsList);
    // Row i must show titles[i], and all three rows must be laid out at once for the child count
    // to match.
    String[] titles = {"Brahmam Okkate", "Adivo Alladivo", "Muddugare Yasoda"};
    assertEquals(titles.length, list.getChildCount());
    for (int i = 0; i < titles.length; i++) {
      TextView title = list.getChildAt(i).findViewById(R.id.songTitleText);
      assertEquals(titles[i], title.getText().toString());
    }

    // The click goes to the row's inner layout. The second row must send the text "2", not an int.
    list.getChildAt(1).findViewById(R.id.linearLayout).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(SongShowActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("2", started.getStringExtra("sendId"));
  }
}
