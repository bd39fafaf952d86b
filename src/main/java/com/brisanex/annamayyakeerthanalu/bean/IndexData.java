package com.brisanex.annamayyakeerthanalu.bean;

/**
 * One entry of the song index: the song's id and its title.
 */
public class IndexData {
  private int id;
  private String titile;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getTitile() {
    return titile;
  }

  public void setTitile(String titile) {
    this.titile = titile;
  }
}
