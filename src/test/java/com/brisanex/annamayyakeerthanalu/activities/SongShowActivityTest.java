/*
 * Tests the song screen through Robolectric, opening it each time with a "sendId" extra. The tests
 * cover the text shown for song 1, the parsing of a song's JSON, the up arrow, the banner online
 * and offline, and the storage-permission flow. They also cover the play button, which either
 * downloads the mp3 or plays a copy already in the public Downloads folder. Shadows of
 * connectivity, permissions, the download manager and the media player let each test set device
 * state and read back what the screen did.
 */
package com.brisanex.annamayyakeerthanalu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisanex.annamayyakeerthanalu.R;
import com.brisanex.annamayyakeerthanalu.bean.SongData;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SongShowActivityTest {
  /**
   * Both storage permissions, in the order in which the screen must request them.
   */
  private static final String[] STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Runs setup, so onCreate through onResume have finished before the test looks, including any
   * permission request or dialog the screen makes when it opens.
   */
  private SongShowActivity open(String id) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongShowActivity.class);
    return Robolectric.buildActivity(SongShowActivity.class, intent.putExtra("sendId", id))
        .setup().get();
  }

  /**
   * Clears the active network so the screen sees no connection. The banner test calls this between
   * two opens, so its first screen was built online.
   */
  private void goOffline() {
    Context context = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
  }

  private void assertStorageRequested(SongShowActivity activity) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // The request must use code 101 and contain exactly both permissions, in STORAGE order.
    assertEquals(101, request.requestCode);
    assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
  }

  @Test
  public void showsTheSongsTitlePallaviAndCharanams() {
    SongShowActivity activity = open("1");
    assertEquals("Brahmam Okkate", activity.getSupportActionBar().getTitle());
    assertEquals("Tandanana ahi tandanana pure\nBrahmamokkate parabrahmamokkate",
        ((TextView) activity.findViewById(R.id.pallavi)).getText().toString());
    // The expected charanam text also ends in a line break, so each line the screen appends is
    // followed by one, including the last.
    assertEquals("Kanduvagu hinadhikamu lindu levu\nAndariki srihare antaratma\n"
            + "Nindara raju niddirinchu nidrayu nokkate\nAndane bantu niddura adiyu nokkate\n",
        ((TextView) activity.findViewById(R.id.charanam)).getText().toString());
  }

  @Test
  public void songWithoutCharanamsKeepsWhatWasRead() {
    // JSON with no charanams and no url still parses. The read fields are kept, charanas stays the
    // bean's starting empty list, and the url stays null.
    SongData songData = open("1").parseJsonData("{\"id\":7,\"title\":\"T\",\"pallavi\":\"P\"}");
    assertEquals(7, songData.getId());
    assertEquals("T", songData.getSongTitle());
    assertEquals("P", songData.getSongPallavi());
    assertTrue(songData.getCharanas().isEmpty());
    assertNull(songData.getSongUrl());
  }

  @Test
  public void upArrowClosesTheScreen() {
    SongShowActivity activity = open("1");
    // Selecting the home item, which is the up arrow, must finish the activity.
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void bannerAdOnlineAndHiddenContainerOffline() {
    // Online, the container is visible and holds exactly one AdView.
    ViewGroup online = open("1").findViewById(R.id.adView);
    assertEquals(View.VISIBLE, online.getVisibility());
    assertEquals(1, online.getChildCount());
    assertTrue(online.getChildAt(0) instanceof AdView);

    goOffline();
    // Offline, the container is GONE and empty, so no banner takes up space.
    ViewGroup offline = open("1").findViewById(R.id.adView);
    assertEquals(View.GONE, offline.getVisibility());
    assertEquals(0, offline.getChildCount());
  }

  @Test
  public void dueRationaleAsksAndYesRequestsBothPermissions() {
    // With a rationale due, opening the screen must show a dialog and request nothing until the
    // user agrees.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    SongShowActivity activity = open("1");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertNull(shadowOf(activity).getLastRequestedPermission());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper lets anything the button posted run before the request is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertStorageRequested(activity);
  }

  @Test
  public void firstOpenRequestsStorageWithoutDialogAndGrantedStorageAsksNothing() {
    // With nothing granted and no rationale due, the first open requests storage directly and
    // shows no dialog.
    assertStorageRequested(open("1"));
    assertNull(ShadowDialog.getLatestDialog());

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    // Once both permissions are granted, nothing is asked even though a rationale would be due.
    // The granted state therefore wins over the rationale.
    assertNull(shadowOf(open("1")).getLastRequestedPermission());
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void deniedStorageIsRequestedAgainUnlessNeverAskAgainWasChosen() {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    SongShowActivity activity = open("1");
    int granted = PackageManager.PERMISSION_GRANTED;
    // A grant of both permissions under code 101 triggers no new request.
    activity.onRequestPermissionsResult(101, STORAGE, new int[] {granted, granted});
    assertNull(shadowOf(activity).getLastRequestedPermission());

    int denied = PackageManager.PERMISSION_DENIED;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
    // A denial with no rationale due, which is how never ask again appears, must not lead to a new
    // request.
    activity.onRequestPermissionsResult(101, STORAGE, new int[] {denied, denied});
    assertNull(shadowOf(activity).getLastRequestedPermission());

    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    // A denial with a rationale due leads to a new request for both permissions.
    activity.onRequestPermissionsResult(101, STORAGE, new int[] {denied, denied});
    assertStorageRequested(activity);
  }

  private File downloadedMp3() {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // The screen must save the mp3 under the song title plus ".mp3" in the public Downloads
    // folder.
    return new File(downloads, "Brahmam Okkate.mp3");
  }

  private void completeDownload() {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    // Idling the main looper makes the screen's receiver handle the broadcast before anything is
    // asserted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The play button and the seek bar share one visibility and the spinner has the other. The
   * hidden side must be INVISIBLE, not GONE.
   */
  private void assertControls(SongShowActivity activity, int controls, int spinner) {
    assertEquals(controls, activity.findViewById(R.id.playPauseImg).getVisibility());
    assertEquals(controls, activity.findViewById(R.id.seekBar).getVisibility());
    assertEquals(spinner, activity.findViewById(R.id.progressBar).getVisibility());
  }

  private int icon(SongShowActivity activity) {
    ImageView playPause = activity.findViewById(R.id.playPauseImg);
    // Gives the resource id that the current drawable was built from, so the play icon can be told
    // apart from the pause icon.
    return shadowOf(playPause.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void offlineTapAsksForInternet() {
    goOffline();
    SongShowActivity activity = open("1");
    activity.findViewById(R.id.playPauseImg).performClick();
    // Idling first lets the snackbar's view be added. The controls must stay in place with the
    // spinner hidden.
    shadowOf(Looper.getMainLooper()).idle();
    TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
    assertEquals("Please Connect to internet", snackbar.getText().toString());
    assertControls(activity, View.VISIBLE, View.INVISIBLE);
  }

  @Test
  public void onlineTapDownloadsTheMp3AndItsCompletionBringsTheControlsBack() throws Exception {
    SongShowActivity activity = open("1");
    activity.findViewById(R.id.playPauseImg).performClick();
    ShadowDownloadManager downloads =
        shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    // With no local file, one tap must queue exactly one download and swap the controls for the
    // spinner.
    assertEquals(1, downloads.getRequestCount());
    ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
    assertEquals("https://songs.example.org/annamayya/1.mp3", request.getUri().toString());
    assertEquals(downloadedMp3().getPath(), request.getDestination().getPath());
    assertControls(activity, View.INVISIBLE, View.VISIBLE);

    completeDownload();
    // A completion broadcast before the file exists changes nothing, so the screen checks for the
    // file rather than trusting the broadcast.
    assertControls(activity, View.INVISIBLE, View.VISIBLE);

    assertTrue(downloadedMp3().createNewFile());
    // Once the file exists, the next broadcast brings the controls back with the pause drawable.
    completeDownload();
    assertControls(activity, View.VISIBLE, View.INVISIBLE);
    assertEquals(R.drawable.btn_pause, icon(activity));
  }

  @Test
  public void earlierDownloadedSongPlaysPausesSeeksAndPlaysAgainAfterItsEnd() throws Exception {
    assertTrue(downloadedMp3().createNewFile());
    // Registers a duration of 3000 ms and no preparation delay for the file's path, so the shadow
    // player can prepare and play it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloadedMp3().getAbsolutePath()),
        new ShadowMediaPlayer.MediaInfo(3000, 0));
    List<MediaPlayer> players = new ArrayList<>();
    // Records each MediaPlayer the screen creates, in order, so the test can reach the first one
    // and count any later ones.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    SongShowActivity activity = open("1");
    View playPause = activity.findViewById(R.id.playPauseImg);
    SeekBar seekBar = activity.findViewById(R.id.seekBar);

    // With the file already present, a tap plays it at once: no download is queued, and the button
    // shows the play drawable while the song plays.
    playPause.performClick();
    assertControls(activity, View.VISIBLE, View.INVISIBLE);
    assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE))
        .getRequestCount());
    MediaPlayer player = players.get(0);
    assertTrue(player.isPlaying());
    assertEquals(R.drawable.btn_play, icon(activity));
    // The seek bar's max is the duration in ms. After 1000 ms of looper time, its progress must
    // have followed playback to 1000.
    assertEquals(3000, seekBar.getMax());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(1000, seekBar.getProgress());

    playPause.performClick();
    assertFalse(player.isPlaying());
    assertEquals(R.drawable.btn_pause, icon(activity));
    playPause.performClick();
    assertTrue(player.isPlaying());

    // A progress change that did not come from the user must not seek. The position therefore
    // stays at 1000, and the screen's own progress updates cannot loop back into the player.
    activity.onProgressChanged(seekBar, 500, false);
    assertEquals(1000, player.getCurrentPosition());
    // A change from the user seeks the player to that progress, here 2500 ms, once the looper has
    // run.
    activity.onProgressChanged(seekBar, 2500, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2500, player.getCurrentPosition());

    // Adding 600 ms to 2500 passes the 3000 ms end. The player must then be in END, which means it
    // was released, and the pause drawable must be back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    assertEquals(R.drawable.btn_pause, icon(activity));
    // After the release, a tap must create a second MediaPlayer and play it.
    playPause.performClick();
    assertEquals(2, players.size());
    assertTrue(players.get(1).isPlaying());
  }
}
