/*
 * Reads an index JSON document through CommonCode, turns its "index" array into IndexData entries,
 * and shows them as a vertical RecyclerView list. The adapter gets the parsed list and this
 * activity, which it uses to inflate rows and to start the song screen when a row is tapped.
 */
package com.brisanex.annamayyakeerthanalu.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brisanex.annamayyakeerthanalu.R;
import com.brisanex.annamayyakeerthanalu.bean.IndexData;
import com.brisanex.annamayyakeerthanalu.commons.CommonCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {



  public static final String TAG="MainAc";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // This path and the activity are handed to CommonCode.wholeJsonData, which returns the whole
    // document as one string.
    String assetFileName = "Ramadasu/index.json";
    CommonCode commonCode = new CommonCode();
    String jsonString=commonCode.wholeJsonData(MainActivity.this,assetFileName);
    RecyclerView recyclerView = findViewById(R.id.allSongsList);
    // Item changes do not alter the RecyclerView's own size, so it can skip relayout of itself
    // when rows change.
    recyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(new RecycleViewAdapter(this, parseJson(jsonString)));

  }

  /**
   * Expects {"index":[{"id":int,"title":string},...]}. On the first JSONException, parsing stops
   * and the entries added so far are kept. For example, if the third entry lacks "title", two
   * entries are returned. An empty array gives an empty list.
   */
  private ArrayList<IndexData> parseJson(String jsonString) {
    ArrayList<IndexData> indexDatas=new ArrayList<>();
    try {
      JSONObject jsonObject=new JSONObject(jsonString);
      JSONArray jsonArray=jsonObject.getJSONArray("index");
      for(int i=0;i<jsonArray.length();i++) {
        JSONObject indexEntry=(JSONObject)jsonArray.get(i);
        int idNumSong=indexEntry.getInt("id");
        String titleString=indexEntry.getString("title");
        IndexData index=new IndexData();
        index.setId(idNumSong);
        index.setTitile(titleString);
        indexDatas.add(index);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return indexDatas;
  }
}
