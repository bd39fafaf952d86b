/*
 * Binds each IndexData title into an inflated song_item row. Tapping a row starts SongShowActivity
 * with that entry's id as the string extra "sendId". The list is held by reference, and its size
 * is the row count.
 */
package com.brisanex.annamayyakeerthanalu.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisanex.annamayyakeerthanalu.R;
import com.brisanex.annamayyakeerthanalu.bean.IndexData;

import java.util.ArrayList;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyviewHolder> {
  private ArrayList<IndexData> indexDatas;
    private MainActivity mainActivity ;
  public RecycleViewAdapter(MainActivity mainActivity,ArrayList<IndexData> indexDatas){
    this.indexDatas=indexDatas;
    this.mainActivity=mainActivity;
  }

  @Override
  public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing the parent with attachToRoot false applies the parent's layout params, while
    // RecyclerView attaches the row itself.
    View view =  mainActivity.getLayoutInflater().inflate(R.layout.song_item,parent,false);
    return new MyviewHolder(view);
  }

  @Override
  public void onBindViewHolder(MyviewHolder holder, int position) {
    holder.textView.setText(indexDatas.get(position).getTitile());
  }

  @Override
  public int getItemCount() {
    return indexDatas.size();
  }


  /**
   * The holder is an inner class so its click listener can reach the adapter's list and activity.
   */
  class MyviewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    LinearLayout linearLayout;
    public MyviewHolder(View itemView) {
      super(itemView);
      linearLayout=itemView.findViewById(R.id.linearLayout);
      textView = itemView.findViewById(R.id.songTitleText);
      linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent=new Intent(mainActivity,SongShowActivity.class);
          // getLayoutPosition is read at click time, so the entry matches the row as currently
          // laid out. The id goes as a string because SongShowActivity reads it with
          // getStringExtra: id 7 becomes "7", which opens "Annamayya/7.json".
          intent.putExtra("sendId",""+indexDatas.get(getLayoutPosition()).getId());
          mainActivity.startActivity(intent);
        }
      });



    }
  }
}
