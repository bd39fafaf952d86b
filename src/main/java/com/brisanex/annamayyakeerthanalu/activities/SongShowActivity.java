/*
 * Shows one song's pallavi and charanams from a per-id JSON file and plays its audio from
 * Downloads/<title>.mp3, fetching that file with DownloadManager when it is absent. onCreate
 * requests storage permission, shows ads and fills the text. Each tap on the play button goes
 * through buttonClickFunction, which either toggles playback or starts a download. The receiver
 * registered in onResume sets downlodedStatusVar once the file appears. A 100 ms Handler loop
 * moves the seek bar for as long as player is non-null.
 */
package com.brisanex.annamayyakeerthanalu.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisanex.annamayyakeerthanalu.R;
import com.brisanex.annamayyakeerthanalu.bean.SongData;
import com.brisanex.annamayyakeerthanalu.commons.CommonCode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongShowActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private MediaPlayer player;
    private Handler handler = new Handler();
    private SeekBar seekBar;
    private ImageView playPauseImg;
    private ProgressBar progressBar;
    /**
     * Each run re-posts itself through updateSeekBar. The loop therefore continues every 100 ms
     * until player becomes null on completion, or until onDestroy removes the callback.
     */
    Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                seekBar.setProgress(player.getCurrentPosition());
                updateSeekBar();
            }
        }
    };
    private TextView textViewCharanam, textViewPallavi;
    private String songUrlToDownload;
    private Long did;
    /**
     * Any DOWNLOAD_COMPLETE broadcast triggers this receiver. Whether this song is ready is
     * decided by its file existing under the title, not by the enqueued id.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fileDownloadedOrNot(title + ".mp3")) {
                downlodedStatusVar = true;
                playPauseImg.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // In this class btn_pause is the icon shown while nothing is playing, and btn_play
                // while audio runs (see prepareMediaPlayerObject).
                playPauseImg.setImageResource(R.drawable.btn_pause);

            }
        }
    };
    private DownloadManager downloadManager;
    /**
     * Set to true once the file is known to be on disk. It lets buttonClickFunction go straight to
     * playback and stops onResume from registering the receiver.
     */
    private boolean downlodedStatusVar;
    private long downloadReference;
    private String title;

    /**
     * Asks only when WRITE_EXTERNAL_STORAGE is not granted. When a rationale for
     * READ_EXTERNAL_STORAGE should be shown, a dialog comes first that can only be closed with
     * "yes"; either way both permissions are requested under code 101.
     */
    public void pleaseProvidePermmisin() {
        int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle("Please Provide Permission");
                alertBuilder.setMessage("External storage permission is necessary to play audio file");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(SongShowActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.setCancelable(false);
                alert.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }

        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first permission
                // requested. On denial the same request is issued again straight away, unless
                // "never ask again" was chosen, which would deny it again at once without end.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(SongShowActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                }
                break;
            }
            default:
                // Request codes other than 101 go to the superclass handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The result comes only from the public Downloads directory. The second File check below just
     * writes a log line.
     */
    public boolean fileDownloadedOrNot(String file) {
        File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file);
        Log.d("DOWNLOAD", "fileDownloadedOrNot: " + downloadedFile);
      File sdCardFile = new File("sdcard/downloads/" + title + ".mp3");
      if(sdCardFile.exists()){
        Log.d("TAG123", "fileDownloadedOrNot: I am thinking Right ");

      }
        return downloadedFile.exists();
    }

  /**
   * Online, a new banner AdView is added to the adView container and an ad is requested. Offline,
   * the container is set to GONE so it takes no space. Each call adds another AdView; onCreate
   * calls it once.
   */
  public void loadBannerAd() {
    if(isOnline()) {
      RelativeLayout adContainer=findViewById(R.id.adView);

      AdView mAdView = new AdView(this);
      mAdView.setAdSize(AdSize.BANNER);
      mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
      adContainer.addView(mAdView);

      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }else{
      RelativeLayout adContainer=findViewById(R.id.adView);
      adContainer.setVisibility(View.GONE);
    }
  }
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_show_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pleaseProvidePermmisin();
      ((MyApplication) getApplicationContext()).showInterstitial();
      loadBannerAd();
        progressBar = findViewById(R.id.progressBar);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        textViewPallavi = findViewById(R.id.pallavi);
        textViewCharanam = findViewById(R.id.charanam);
        playPauseImg = findViewById(R.id.playPauseImg);
      // The extra comes from RecycleViewAdapter. If it is missing, fileNum is null and the path
      // becomes "Annamayya/null.json".
      String fileNum = getIntent().getStringExtra("sendId");
      CommonCode commonCode=new CommonCode();
      String jsonData=commonCode.wholeJsonData(this,"Annamayya"+File.separator+fileNum+".json");
        SongData songData = parseJsonData(jsonData);
        title = songData.getSongTitle();
        songUrlToDownload = songData.getSongUrl();
      // The title also names the audio file, so one title always maps to Downloads/<title>.mp3.
      getSupportActionBar().setTitle(title);
        String songPallavi = songData.getSongPallavi();
        textViewPallavi.setText(songPallavi);
        ArrayList<String> strings = songData.getCharanas();
        // Each charanam is appended on its own line, so the text ends with a trailing newline.
        for (String singleCharanam : strings) {
            textViewCharanam.append(singleCharanam + "\n");
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Once a download has finished, or when the file already exists, a tap toggles playback.
     * Otherwise, when online, the spinner replaces the controls and a download starts. Offline,
     * only a Snackbar is shown.
     */
    public void buttonClickFunction(View view) {
        if (downlodedStatusVar) {
            Log.d("DOWNLOAD", "buttonClickFunction: ");
            settingPlaypauseFun();

        } else {
            if (isOnline()) {
                // The file may already exist from an earlier visit. In that case the download is
                // skipped, and the flag is set so later taps go straight to the toggle.
                if (fileDownloadedOrNot(title + ".mp3")) {
                    downlodedStatusVar = true;
                    settingPlaypauseFun();

                } else {
                    // The spinner replaces the controls until downloadReceiver finds the file and
                    // swaps them back.
                    progressBar.setVisibility(View.VISIBLE);
                    playPauseImg.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.INVISIBLE);
                    downloadFile();
                }
            } else {
                Snackbar.make(progressBar, "Please Connect to internet", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing if the file is no longer on disk.
     */
    private void settingPlaypauseFun() {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), title + ".mp3");
        if (f.exists()) {
            prepareMediaPlayerObject(f.getAbsolutePath());
        }
    }

    /**
     * Only logs each entry. listFiles returns null for a path that is not a readable directory, so
     * that case and an empty directory both log nothing.
     */
    public void getFilesFromDir(File filesFromSD) {
        File[] listAllFiles = filesFromSD.listFiles();
        if (listAllFiles != null && listAllFiles.length > 0) {
            for (File currentFile : listAllFiles) {
                Log.d("TAGS", "getFilesFromDir: " + currentFile);
            }

        }

    }


    /**
     * Posts seekBarUpdater once after 100 ms; the Runnable re-arms itself.
     */
    public void updateSeekBar() {
        handler.postDelayed(seekBarUpdater, 100);
    }

    /**
     * Handles three states. Playing: pause and show btn_pause. Existing but paused: start and show
     * btn_play. Null: build a player, prepare it synchronously, set the seek bar maximum to the
     * duration in milliseconds, start, and begin the seek loop. songUrl is used only in the null
     * case.
     */
    public void prepareMediaPlayerObject(String songUrl) {
        try {
            if (player != null && player.isPlaying()) {
                Log.d("TAG123", "prepareMediaPlayerObject: " + "pause");
                playPauseImg.setImageResource(R.drawable.btn_pause);
                player.pause();
            } else if (player != null && !player.isPlaying()) {
                Log.d("TAG123", "prepareMediaPlayerObject: " + "play");
                playPauseImg.setImageResource(R.drawable.btn_play);
                player.start();
            }
            // Only reached with a null player when player was null on entry, because the first two
            // branches leave it set.
            if (player == null) {
                Log.d("TAG123", "prepareMediaPlayerObject: " + "Song URL" + songUrl);
                playPauseImg.setImageResource(R.drawable.btn_play);
                player = new MediaPlayer();
                // Completion releases the player and nulls it, so the next tap builds a fresh one
                // from the start. The null also ends the seek-bar loop.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playPauseImg.setImageResource(R.drawable.btn_pause);
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        player = null;
                    }
                });
                try {
                    player.setDataSource(songUrl);
                    player.prepare();
                    seekBar.setMax(player.getDuration());
                    player.start();
                    updateSeekBar();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    player = null;
                }
            }

        } catch (Exception e) {


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen; the item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean touched) {
        // touched is true only for user drags. Progress set by seekBarUpdater therefore never
        // feeds back into seekTo.
        if (touched && player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Expects keys id, title, pallavi, charanams (an array of strings) and url. The first missing
     * or mistyped key throws JSONException, and the object is returned with only the fields set
     * before it. For example, a missing "url" leaves every other field set.
     */
    public SongData parseJsonData(String jsonData) {
        SongData songData = new SongData();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            songData.setId(jsonObject.getInt("id"));
            songData.setSongTitle(jsonObject.getString("title"));
            songData.setSongPallavi(jsonObject.getString("pallavi"));
            JSONArray jsonArray = jsonObject.getJSONArray("charanams");
            ArrayList<String> stringsCharanas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);
                Log.d("Charanam", "parseJsonData: " + s);
                stringsCharanas.add(s);
            }
            songData.setCharanas(stringsCharanas);
            songData.setSongUrl(jsonObject.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return songData;
    }

    /**
     * Queues the song URL for download. The system notification stays visible after completion,
     * and completion is noticed through downloadReceiver.
     */
    public void downloadFile() {
        Log.d("TAG", "onClick: 1234");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(songUrlToDownload));
        request.setTitle(title);
        request.setDescription("downloading...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // This name must match the one fileDownloadedOrNot and settingPlaypauseFun look for, or
        // the finished file is never found.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".mp3");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        did = downloadManager.enqueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The callback is removed before release, so seekBarUpdater cannot query a released
            // player; player itself is not nulled here.
            handler.removeCallbacks(seekBarUpdater);
            player.reset();
            player.release();
        }
        try {
            // The receiver is unregistered only when onResume registered it. Otherwise
            // unregisterReceiver throws IllegalArgumentException, which is caught here.
            unregisterReceiver(downloadReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the file is not yet known to be present.
        if (!downlodedStatusVar) {
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, intentFilter);

        }
    }
}
