package com.brisanex.annamayyakeerthanalu.bean;

import java.util.ArrayList;

/**
 * One song: its id, title, pallavi, charanams and the address of its mp3. The charanams start as
 * an empty list, so a song file without them still shows.
 */
public class SongData {
  private int id;
  private String songTitle;
  private String songPallavi;
  private ArrayList<String> charanas = new ArrayList<>();
  private String songUrl;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getSongTitle() {
    return songTitle;
  }

  public void setSongTitle(String songTitle) {
    this.songTitle = songTitle;
  }

  public String getSongPallavi() {
    return songPallavi;
  }

  public void setSongPallavi(String songPallavi) {
    this.songPallavi = songPallavi;
  }

  public ArrayList<String> getCharanas() {
    return charanas;
  }

  public void setCharanas(ArrayList<String> charanas) {
    this.charanas = charanas;
  }

  public String getSongUrl() {
    return songUrl;
  }

  public void setSongUrl(String songUrl) {
    this.songUrl = songUrl;
  }
}
